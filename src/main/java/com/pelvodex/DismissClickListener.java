/*
 * Click listener that calls dismiss() on the result of b.b(target), and does nothing when that
 * result is null.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.views.order.b;

public final class DismissClickListener implements View.OnClickListener {
	public final b target;

	public DismissClickListener(b target) {
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		if (b.b(target) != null)
			b.b(target).dismiss();
	}
}
