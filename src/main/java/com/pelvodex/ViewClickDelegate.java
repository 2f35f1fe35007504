/*
 * Click listener that ignores the clicked view and calls m() on the held as target.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.nocard.views.as;

public final class ViewClickDelegate implements View.OnClickListener {
	public final as target;

	public ViewClickDelegate(as asm) {
		this.target = asm;
	}


	@Override
	public final void onClick(View view) {
		this.target.m();
	}
}
