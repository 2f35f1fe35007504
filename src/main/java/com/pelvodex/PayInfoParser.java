/*
 * Copies pay-related fields from a JSON response into a PayInfo.
 */
package com.pelvodex;

import org.json.JSONObject;

public final class PayInfoParser {

    public static void parsePayMessages(JSONObject obj, PayInfo info) {
        info.payMsg = JsonUtil.getString(obj, "pay_msg");
        info.promotionMsg = JsonUtil.getString(obj, "promotion_msg");
        info.instalmentMsg = JsonUtil.getString(obj, "instalment_msg");

        info.temporaryPayFlag = JsonUtil.getString(obj, "temporary_pay_flag");
        // temporaryPayInfo is read only when the flag is "0"; any other flag leaves it untouched.
        if ("0".equalsIgnoreCase(info.temporaryPayFlag)) {
            info.temporaryPayInfo = JsonUtil.getString(obj, "temporary_pay_info");
        }

        String luck_draw_flag = JsonUtil.getString(obj, "luck_draw_flag");
        // Only "0" sets luckDraw; any other value never resets it to false.
        if ("0".equalsIgnoreCase(luck_draw_flag)) {
            info.luckDraw = true;
        }
    }

    public static void parseRedPacket(JSONObject respJson, PayInfo payInfo) {
        payInfo.redPacketUrl = JsonUtil.getString(respJson, "red_packet_url");
    }
}
