/*
 * Stand-in for WeChat's com.tencent.mm.sdk.modelpay.PayReq (old libammsdk.jar, not served by any registry).
 * Written from its callers WechatPayLayout.fillPayReq and WechatQRPayLayout: a no-arg constructor and the
 * public String fields they fill.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /** True when every field that a WeChat pay request needs is filled. */
    public boolean checkArgs() {
        return notEmpty(appId) && notEmpty(partnerId) && notEmpty(prepayId) && notEmpty(packageValue)
                && notEmpty(nonceStr) && notEmpty(timeStamp) && notEmpty(sign);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
