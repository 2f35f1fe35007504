package com.pelvodex;

/**
 * 本地存储内容的编码（数据库、配置、sd卡渠道文件）
 * 用 ROT47：可见 ASCII 字符（33~126）循环移动 47 位，其余字符不变。
 * 编码和解码是同一个运算（两次即还原），decode(encode(x)) == x；null 原样返回。
 * 只在本地往返，服务器不用解码。
 */
public class ContentDecoder {

	public static String encode(String content) {
		if (content == null) {
			return null;
		}
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= 33 && c <= 126) {
				chars[i] = (char) (33 + (c - 33 + 47) % 94);
			}
		}
		return new String(chars);
	}

	public static String decode(String content) {
		return encode(content);
	}
}
