package com.pelvodex;

import java.security.MessageDigest;

/**
 * 登录密码摘要（参数 xpassmd）：UTF-8 字节的 MD5，32 位小写十六进制
 * 不可逆，服务器用保存的密码算同样的 MD5 比较。
 */
public class PasswordHasher {

	public static String hash(String password) {
		return md5Hex(password == null ? "" : password);
	}

	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
