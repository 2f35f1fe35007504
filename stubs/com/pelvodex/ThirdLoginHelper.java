/*
 * Stand-in for the partner app's sign-in SDK (第三方授权登录, loginMode 2, channel "101493"),
 * which no registry serves. Written from its one caller, PaymentCenterLogin: getInstance() and
 * buildLoginIntent(Context), whose Intent would open the partner app's authorization screen
 * (result 10000 with extra "authData", 10001 when cancelled). No partner app is installed here,
 * so it answers null and the login button does nothing.
 */
package com.pelvodex;

import android.content.Context;
import android.content.Intent;

public class ThirdLoginHelper {

    private static ThirdLoginHelper instance;

    public static synchronized ThirdLoginHelper getInstance() {
        if (instance == null) {
            instance = new ThirdLoginHelper();
        }
        return instance;
    }

    /** 合作方应用未安装：没有可启动的授权界面 */
    public Intent buildLoginIntent(Context context) {
        return null;
    }
}
