/*
 * Stand-in for the UnionPay plugin's obfuscated order view com.unionpay.mobile.android.views.order.b
 * (UPPayPlugin jar, not served by any registry). Only what OrderViewClickListener and DismissClickListener
 * call: a(b, View) for a click and b(b) for the view's open dialog (none until the view opens one; nothing
 * in the tree creates the view).
 */
package com.unionpay.mobile.android.views.order;

import android.app.Dialog;
import android.view.View;

public class b {
    private Dialog dialog;

    public static void a(b view, View clicked) {
    }

    public static Dialog b(b view) {
        return view.dialog;
    }
}
