package com.pelvodex;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 19pay 充值卡卡号、密码加密：以商户密钥做 3DES（ECB/PKCS5Padding）加密，结果 Base64
 * 密钥不足 24 字节时补 0，超出截断
 */
public class CardEncryptor {

	public static String encrypt(String plain, String merchantKey) throws Exception {
		byte[] key = new byte[24];
		byte[] src = merchantKey.getBytes("UTF-8");
		System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
		return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
