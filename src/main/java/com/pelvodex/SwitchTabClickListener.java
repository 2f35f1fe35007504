/*
 * On a tab click, if h.b and h.c of the holder differ, the entry at index h.b in h.d has its
 * selection cleared with setSelection(-1) when it is a SelectableItem. The holder state is then
 * updated through h.a and h.b, and the click is passed on to every listener in h.k.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.upwidget.h;

import java.util.ArrayList;

public final class SwitchTabClickListener implements View.OnClickListener {

    public final h holder;

    public SwitchTabClickListener(h holder) {
        this.holder = holder;
    }

    public final void onClick(View view) {

        if (h.b(this.holder) != h.c(this.holder)) {
            Object object = h.d(this.holder).get(h.b(this.holder));
            if (object instanceof SelectableItem) {
                ((SelectableItem) object).setSelection(-1);
            }
        }

        h.a(this.holder, h.a(this.holder));
        h.b(this.holder, h.c(this.holder));
        for (View.OnClickListener clickListener : (ArrayList<View.OnClickListener>) h.k(this.holder)) {
            clickListener.onClick(view);
        }

    }
}
