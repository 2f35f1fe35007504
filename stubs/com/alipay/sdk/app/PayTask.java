/*
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (alipaysdk-android, served only as an AAR).
 * Written from its callers: GoAlipayActivity (new PayTask(Activity)) and AlipayPaySender
 * (pay(String, boolean) -> "resultStatus={..};memo={..};result={..}", payV2(String, boolean) -> Map with
 * resultStatus / memo / result).
 * No Alipay app or cashier exists here: the user leaves the cashier without paying, so every order answers
 * 6001 (cancelled). Only a test's own call to setUserPays(true) makes the next orders answer 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayTask {

    private static volatile boolean userPays = false;

    /** Test hook: true = the user completes the payment in the cashier; false (default) = cancels. */
    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Old interface: the order string is partner="..."&...&sign="..."&sign_type="RSA". */
    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> r = payV2(orderInfo, showLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={"
                + r.get("result") + "}";
    }

    /** New interface: the order string is app_id=..&biz_content=..&..&sign=.. (URL-encoded values). */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        Map<String, String> order = parse(orderInfo);
        if (activity == null || orderInfo == null || !order.containsKey("sign")) {
            result.put("resultStatus", "4001");
            result.put("memo", "订单参数错误");
            result.put("result", "");
        } else if (!userPays) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        } else {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            if (order.containsKey("biz_content")) {
                result.put("result", paidV2(order));
            } else {
                result.put("result", orderInfo.substring(0, orderInfo.indexOf("&sign=")) + "&success=\"true\"");
            }
        }
        return result;
    }

    private static String paidV2(Map<String, String> order) {
        try {
            JSONObject biz = new JSONObject(order.get("biz_content"));
            JSONObject resp = new JSONObject();
            resp.put("code", "10000");
            resp.put("msg", "Success");
            resp.put("app_id", order.get("app_id"));
            resp.put("out_trade_no", biz.optString("out_trade_no"));
            resp.put("total_amount", biz.optString("total_amount"));
            resp.put("charset", order.get("charset"));
            JSONObject r = new JSONObject();
            r.put("alipay_trade_app_pay_response", resp);
            r.put("sign_type", order.get("sign_type"));
            return r.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }
}
