/*
 * Stand-in for the UnionPay plugin's obfuscated card view com.unionpay.mobile.android.nocard.views.bc
 * (UPPayPlugin jar, not served by any registry). Only the static a(bc) that CardViewClickListener calls;
 * nothing in the tree creates the view, so its action has nothing to act on.
 */
package com.unionpay.mobile.android.nocard.views;

public class bc {
    public static void a(bc view) {
    }
}
