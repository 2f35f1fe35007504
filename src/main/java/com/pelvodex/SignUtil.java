package com.pelvodex;

/**
 * 19pay 校验串：MD5(明文串 + key)，32 位小写十六进制
 * 不可逆，对方用同样的串重新计算比较。
 */
public class SignUtil {

	public static String sign(String text, String key) {
		return PasswordHasher.md5Hex(text + (key == null ? "" : key));
	}
}
