/*
 * Stand-in for the UnionPay plugin's obfuscated no-card view com.unionpay.mobile.android.nocard.views.o
 * (UPPayPlugin jar, not served by any registry). Only what ViewClickDelegate2 and NoCardViewCallback use:
 * the instance action o(), the static setter a(o, int) and the nested callback interface o.a.
 * Nothing in the tree creates the view, so its action has nothing to act on.
 */
package com.unionpay.mobile.android.nocard.views;

public class o {

    public interface a {
        void a(int tag);
    }

    private int tag;

    public void o() {
    }

    public static void a(o view, int tag) {
        view.tag = tag;
    }
}
