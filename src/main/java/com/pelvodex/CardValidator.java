package com.pelvodex;

/**
 * 蚂蚁卡密码检查：只能包含数字和字母
 */
public class CardValidator {

	public static boolean isValid(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}
}
