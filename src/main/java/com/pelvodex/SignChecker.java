package com.pelvodex;

import com.pelvodex.paymentmain.util.PaymentConstants;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝支付结果验签
 * 结果串：resultStatus={..};memo={..};result={...&sign_type="RSA"&sign="..."}
 * 取 result 中 &sign_type= 之前的内容，用 PaymentConstants.RSAPublic（Base64 X.509）做 SHA1withRSA 验签。
 * 不用解码，只在本地校验。
 */
public class SignChecker {
	/** 参数不对 */
	public static final int RESULT_INVALID_PARAM = 0;
	/** 验签失败 */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** 验签成功 */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String content;

	public SignChecker(String content) {
		this.content = content;
	}

	public int check() {
		int retVal = RESULT_CHECK_SIGN_SUCCEED;
		try {
			JSONObject objContent = DialogAndJsonUtil.parseQuery(content, ";");
			String result = objContent.getString("result");
			result = result.substring(1, result.length() - 1);
			String signContent = result.substring(0, result.indexOf("&sign_type="));
			JSONObject objResult = DialogAndJsonUtil.parseQuery(result, "&");
			String signType = objResult.getString("sign_type").replace("\"", "");
			String sign = objResult.getString("sign").replace("\"", "");
			if (signType.equalsIgnoreCase("RSA")) {
				if (!verify(signContent, sign, PaymentConstants.RSAPublic)) {
					retVal = RESULT_CHECK_SIGN_FAILED;
				}
			}
		} catch (Exception e) {
			retVal = RESULT_INVALID_PARAM;
		}
		return retVal;
	}

	private static boolean verify(String content, String sign, String publicKey) {
		try {
			PublicKey pubKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign));
		} catch (Exception e) {
			return false;
		}
	}
}
