/*
 * Stand-in for the Mo9 open SDK's entry point (Mo9 先玩后付 SDK, not served by any registry), under the name
 * and package its callers import. Written from its callers: init(Context) in MMYPayMain and
 * PaymentCenterAccountNumberLogin; startWithCallback(Activity, Intent, ResultCallback) in Mo9PayLayout with
 * the extras "function_code" = "mo9_pay", "token", "is_screen_horizontal" and "MO9OPENSDK_PAYORDER" (the
 * pay-order url). The callback gets {"STATUS": code, "MESSAGE": text} on the main thread.
 * When the Mo9 page is left (paid or not) it answers STATUS_SUBMITTED (110008), after which the caller asks
 * its server whether the order is paid: unpaid until a test's own call marks the order paid.
 * Only a test's own call to setUserCancels(true) makes it answer STATUS_CANCELLED (110001, this stand-in's own
 * code) instead: the user backed out of the Mo9 page.
 */
package com.pelvodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class AppInitializer {

    /** the page was left; the caller polls its server for the pay status */
    public static final int STATUS_SUBMITTED = 110008;
    /** init() was not called or the request is incomplete */
    public static final int STATUS_ERROR = 110000;
    /** the user backed out of the Mo9 page */
    public static final int STATUS_CANCELLED = 110001;

    private static volatile Context appContext;
    private static volatile boolean userCancels = false;

    /** Test hook: true = the user backs out of the Mo9 page; false (default) = the page is left submitted. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    private AppInitializer() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void startWithCallback(Activity activity, Intent intent, final ResultCallback callback) {
        final int status;
        final String message;
        String order = intent == null ? null : intent.getStringExtra("MO9OPENSDK_PAYORDER");
        if (appContext == null || activity == null || order == null || order.trim().length() == 0
                || !"mo9_pay".equals(intent.getStringExtra("function_code"))) {
            status = STATUS_ERROR;
            message = "参数错误";
        } else if (userCancels) {
            status = STATUS_CANCELLED;
            message = "用户取消";
        } else {
            status = STATUS_SUBMITTED;
            message = "订单已提交";
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("STATUS", status);
                    result.put("MESSAGE", message);
                } catch (Exception e) {
                    // org.json only throws for bad keys
                }
                callback.onResult(result);
            }
        });
    }
}
