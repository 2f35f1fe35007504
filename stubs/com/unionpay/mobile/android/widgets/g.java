/*
 * Stand-in for the UnionPay plugin's obfuscated list-dialog widget com.unionpay.mobile.android.widgets.g
 * (UPPayPlugin jar, not served by any registry). Only what its click listener in com.pelvodex calls:
 * a(g, int) records the chosen item, a(g) gives the widget's dialog (none until the widget opens one;
 * nothing in the tree creates the widget).
 */
package com.unionpay.mobile.android.widgets;

import android.app.Dialog;

public class g {
    private Dialog dialog;
    private int selected = -1;

    public static void a(g widget, int position) {
        widget.selected = position;
    }

    public static Dialog a(g widget) {
        return widget.dialog;
    }
}
