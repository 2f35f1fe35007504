package com.pelvodex;

import java.io.UnsupportedEncodingException;

/**
 * 提交给服务器的文本编码：UTF-8 字节的 Base64（标准字母表，带 = 补位）
 * 服务器要做：Base64 解码，再按 UTF-8 还原文本。
 */
public class StringEncoder {

	public static String encode(String content) {
		if (content == null) {
			return null;
		}
		try {
			return Base64.encode(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return Base64.encode(content.getBytes());
		}
	}
}
