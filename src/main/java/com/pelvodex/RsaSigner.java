package com.pelvodex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为 Base64 的 PKCS#8，签名结果 Base64
 * 不用解码，支付宝用对应公钥验签。私钥不可用时返回 ""。
 */
public class RsaSigner {

	public static String sign(String content, String privateKey) {
		return sign(content, privateKey, "SHA1WithRSA");
	}

	/** 按给定算法签名（AlipayOrderHelper 的新版订单用 SHA256WithRSA） */
	public static String sign(String content, String privateKey, String algorithm) {
		try {
			PrivateKey priKey = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
