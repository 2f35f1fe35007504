/*
 * Stand-in for Payeco's (易联支付) plugin entry activity
 * com.payeco.android.plugin.loading.PayecoPluginLoadingActivity (Payeco plugin jar, not served by any
 * registry). Written from its callers: UnionPayLayout starts it with the extras "upPay.Req" (the order as a
 * JSON message), "Broadcast" (the action to answer on) and "Environment"; MMYPayMain's receiver reads the
 * answer from the extra "upPay.Rsp" (JSON whose respCode is "0000" = paid, "W101" = cancelled by the user).
 * The user leaves the plugin without paying: the answer is "W101". A request without order id or amount
 * is answered "E001". Only a test's own call to setUserPays(true) makes it answer "0000".
 */
package com.payeco.android.plugin.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class PayecoPluginLoadingActivity extends Activity {

    private static volatile boolean userPays = false;

    /** Test hook: true = the user pays the order; false (default) = the user cancels. */
    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String action = in.getStringExtra("Broadcast");
        JSONObject rsp;
        try {
            rsp = new JSONObject(in.getStringExtra("upPay.Req"));
        } catch (Exception e) {
            rsp = new JSONObject();
        }
        try {
            rsp.put("application", "upPay.Rsp");
            if (rsp.optString("merchantOrderId").length() == 0 || rsp.optString("merchantOrderAmt").length() == 0) {
                rsp.put("respCode", "E001");
                rsp.put("respDesc", "订单信息不完整");
            } else if (userPays) {
                rsp.put("respCode", "0000");
                rsp.put("respDesc", "交易成功");
            } else {
                rsp.put("respCode", "W101");
                rsp.put("respDesc", "用户取消支付");
            }
        } catch (Exception e) {
            // org.json only throws for bad keys
        }
        if (action != null) {
            Intent out = new Intent(action);
            out.setPackage(getPackageName());
            out.putExtra("upPay.Rsp", rsp.toString());
            sendBroadcast(out);
        }
        finish();
    }
}
