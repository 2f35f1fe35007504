/*
 * Forwards each click to the static b.a, passing both the held orderView and the View that was
 * clicked.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.views.order.b;

public final class OrderViewClickListener implements View.OnClickListener {

    public final com.unionpay.mobile.android.views.order.b orderView;

    public OrderViewClickListener(b orderView) {
        this.orderView = orderView;
    }

    public final void onClick(View view) {
        b.a(this.orderView,view);
    }
}
