package com.pelvodex;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 蚂蚁币接口参数（参数名和参数值都要）加密
 * 密钥为空（配置 coin_pri_key 没有写入时）：原样返回，服务器按明文收。
 * 密钥不为空：密钥是 Base64 的 X.509 RSA 公钥，RSA/ECB/PKCS1Padding 加密 UTF-8 字节，结果做标准 Base64；
 * 服务器要做：Base64 解码，用对应私钥 RSA/ECB/PKCS1Padding 解密，按 UTF-8 还原。
 */
public class ParamCipher {
	private final String key;

	public ParamCipher(String key) {
		this.key = key;
	}

	public String encrypt(String content) throws Exception {
		if (key == null || key.trim().length() == 0) {
			return content;
		}
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(key.trim())));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encode(cipher.doFinal(content.getBytes("UTF-8")));
	}
}
