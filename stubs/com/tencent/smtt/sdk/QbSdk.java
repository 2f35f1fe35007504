// Stand-in for Tencent X5's com.tencent.smtt.sdk.QbSdk: no X5 kernel is installed, so its version is 0.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public static int getTbsVersion(Context context) {
        return 0;
    }
}
