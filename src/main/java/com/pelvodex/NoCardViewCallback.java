/*
 * Implements o.a by forwarding the received int, together with the held view, to the static o.a.
 */
package com.pelvodex;

import com.unionpay.mobile.android.nocard.views.o;

public final class NoCardViewCallback implements o.a {

    public final com.unionpay.mobile.android.nocard.views.o view;

    public NoCardViewCallback(o view) {
        this.view = view;
    }

    public final void a(int tagValue) {
        o.a(this.view, tagValue);
    }

}
