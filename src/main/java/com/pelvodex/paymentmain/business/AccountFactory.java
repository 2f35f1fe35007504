package com.pelvodex.paymentmain.business;

import android.content.Context;

/**
 * 用户账户操作
 *
 */
public class AccountFactory {

    public static IAccountDao createFactory(Context context) {
        return AccountBiz.getInstance(context);
    }

}
