package com.pelvodex.paymentpay.ui;

import android.content.Context;

/**
 * 续充码支付：与首充码（FristMaYiCoinPayLayout）相同，码的类型 card_type 为 2
 */
public class ContinueMaYiCoinPayLayout extends FristMaYiCoinPayLayout {

    public ContinueMaYiCoinPayLayout(Context context) {
        super(context, "2", "续充码", "continue", "continue");
    }
}
