/*
 * Stand-in for WeChat's com.tencent.mm.sdk.openapi.WXAPIFactory (old libammsdk.jar, not served by any
 * registry). Written from its callers WechatPayLayout and WechatQRPayLayout: createWXAPI(Context, String)
 * and the IWXAPI members they use.
 * WeChat counts as installed when the package "com.tencent.mm" is installed on the device (a test installs
 * it through Robolectric's package manager); its versionCode is taken as the supported API level.
 * sendReq hands the request to the WeChat app, which answers the pay result to the game's server only;
 * no user pays here, so nothing is ever paid through this stand-in. A test can read the last request
 * with lastPayReq().
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static volatile PayReq lastPayReq;

    /** Test hook: the last request that reached the (stand-in) WeChat app, or null. */
    public static PayReq lastPayReq() {
        return lastPayReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo weChat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String id) {
            if (id == null || id.length() == 0 || weChat() == null) {
                return false;
            }
            appId = id;
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            if (req == null || !req.checkArgs() || weChat() == null) {
                return false;
            }
            lastPayReq = req;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return weChat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = weChat();
            return info == null ? 0 : info.versionCode;
        }
    }
}
