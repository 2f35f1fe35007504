/*
 * Click listener that ignores the clicked view and calls o() on the held o target.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.nocard.views.o;

public final class ViewClickDelegate2 implements View.OnClickListener {
	public final o target;

	public ViewClickDelegate2(o target) {
		this.target = target;
	}


	@Override
	public final void onClick(View view) {
		target.o();
	}
}
