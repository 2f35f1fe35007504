/*
 * Item click listener that passes the clicked position to a.a(target, position), then calls
 * dismiss() on a.a(target) if that is not null.
 */
package com.pelvodex;

import android.view.View;
import android.widget.AdapterView;

import com.unionpay.mobile.android.widgets.a;

public final class ItemClickDismissListener implements AdapterView.OnItemClickListener {
	public final a target;

	public ItemClickDismissListener(a target) {
		this.target = target;
	}


	@Override
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		a.a(target, position);
		if (a.a(target) != null)
			a.a(target).dismiss();
	}
}
