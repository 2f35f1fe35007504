/*
 * Adapts a view click into a call to the static bc.a with the held cardView reference; the clicked
 * View argument is not used.
 */
package com.pelvodex;

import android.view.View;

import com.unionpay.mobile.android.nocard.views.bc;

public final class CardViewClickListener implements View.OnClickListener {

    public final com.unionpay.mobile.android.nocard.views.bc cardView;

    public CardViewClickListener(bc cardView) {
        this.cardView = cardView;
    }

    @Override
    public final void onClick(View view) {
        bc.a(this.cardView);
    }
}
