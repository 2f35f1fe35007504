package com.pelvodex;

/**
 * 密码格式校验：必须包含小写字母和数字，不能包含中文
 */
public class PasswordUtil {

	public static boolean isValid(String password) {
		if (password == null) {
			return false;
		}
		boolean hasLower = false;
		boolean hasDigit = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= 'a' && c <= 'z') {
				hasLower = true;
			} else if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				return false;
			}
		}
		return hasLower && hasDigit;
	}
}
