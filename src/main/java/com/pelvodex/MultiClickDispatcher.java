/*
 * Fans one click out to every listener in the list h.f(target) returns, calling each in list order
 * with the same view.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.upwidget.h;

import java.util.ArrayList;

public final class MultiClickDispatcher implements View.OnClickListener {
	public final h target;

	public MultiClickDispatcher(h target) {
		this.target = target;
	}


	@Override
	public final void onClick(View view) {
		for (View.OnClickListener listener : (ArrayList<View.OnClickListener>) h.f(target)) {
			listener.onClick(view);
		}
	}
}
