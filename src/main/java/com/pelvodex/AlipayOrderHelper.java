package com.pelvodex;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝订单参数拼接与签名（RSA2：SHA256withRSA，私钥为服务器下发的 Base64 PKCS#8）
 */
public class AlipayOrderHelper {

	/**
	 * 构造订单参数
	 */
	public static Map<String, String> buildOrderParamMap(String appId, String price, String subject, String body,
			String orderId, String notifyUrl) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject biz = new JSONObject();
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", price);
			biz.put("subject", subject);
			biz.put("body", body);
			biz.put("out_trade_no", orderId);
			map.put("biz_content", biz.toString());
		} catch (Exception e) {
			map.put("biz_content", "{}");
		}
		map.put("app_id", appId);
		map.put("method", "alipay.trade.app.pay");
		map.put("charset", "utf-8");
		map.put("sign_type", "RSA2");
		map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		map.put("version", "1.0");
		if (notifyUrl != null) {
			map.put("notify_url", notifyUrl);
		}
		return map;
	}

	/**
	 * 订单参数：key=URLEncode(value)，以 & 连接
	 */
	public static String buildOrderParam(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (i > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(encode(map.get(key)));
		}
		return sb.toString();
	}

	/**
	 * 对参数按 key 排序后签名，返回 "sign=" + URLEncode(签名)
	 */
	public static String getSign(Map<String, String> map, String rsaKey) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (i > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(map.get(key));
		}
		return "sign=" + encode(RsaSigner.sign(sb.toString(), rsaKey, "SHA256WithRSA"));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
