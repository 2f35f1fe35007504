/*
 * Stand-in for the UnionPay plugin's obfuscated list-dialog widget com.unionpay.mobile.android.widgets.a
 * (UPPayPlugin jar, not served by any registry). Only what its click listener in com.pelvodex calls:
 * a(a, int) records the chosen item, a(a) gives the widget's dialog (none until the widget opens one;
 * nothing in the tree creates the widget).
 */
package com.unionpay.mobile.android.widgets;

import android.app.Dialog;

public class a {
    private Dialog dialog;
    private int selected = -1;

    public static void a(a widget, int position) {
        widget.selected = position;
    }

    public static Dialog a(a widget) {
        return widget.dialog;
    }
}
