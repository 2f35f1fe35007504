/*
 * Stand-in for WeChat's com.tencent.mm.sdk.openapi.IWXAPI (old libammsdk.jar, not served by any registry).
 * Only the members WechatPayLayout and WechatQRPayLayout call.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();
}
