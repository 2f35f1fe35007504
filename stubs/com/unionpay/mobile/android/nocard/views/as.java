/*
 * Stand-in for the UnionPay plugin's obfuscated view com.unionpay.mobile.android.nocard.views.as (UPPayPlugin
 * jar, not served by any registry). Only m(), which ViewClickDelegate calls on a click; nothing in the tree
 * creates the view, so its action has nothing to act on.
 */
package com.unionpay.mobile.android.nocard.views;

public class as {
    public void m() {
    }
}
