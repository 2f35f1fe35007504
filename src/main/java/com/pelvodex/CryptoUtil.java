package com.pelvodex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提交给服务器的密码加密（参数 pwd）：encode(encrypt(密码))
 * encrypt：AES/ECB/PKCS5Padding，密钥为 KEY 的 UTF-8 字节（16 字节），结果做标准 Base64；
 * encode：把 Base64 换成 URL 安全形式（+ 换 -，/ 换 _，去掉 = 补位）。
 * 服务器要做：- 换回 +，_ 换回 /，补齐 = 后 Base64 解码，再用同一密钥 AES/ECB/PKCS5Padding 解密得到 UTF-8 密码。
 */
public class CryptoUtil {
	public static final String KEY = "pelvodex_pwd_key";

	public static String encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encode(cipher.doFinal(content.getBytes("UTF-8")));
	}

	public static String encode(String content) {
		if (content == null) {
			return null;
		}
		return content.replace('+', '-').replace('/', '_').replace("=", "");
	}
}
