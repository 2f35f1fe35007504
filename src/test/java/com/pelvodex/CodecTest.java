package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Each codec's output, undone the way its reader does (apiconfig-paths.txt), gives back what went in. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    private static final String[] TEXTS = {"", "a", "ab", "abc", "13800138000", "pässwörd!~ 张三", "a+b/c=d&e"};

    @Test
    public void contentDecoderUndoesItsOwnEncoding() {
        for (String s : TEXTS) {
            String stored = ContentDecoder.encode(s);
            assertEquals(s, ContentDecoder.decode(stored));
        }
        assertNotEquals("13800138000", ContentDecoder.encode("13800138000"));
        assertNull(ContentDecoder.decode(null));
    }

    @Test
    public void passwordParamDecryptsOnTheServerSide() throws Exception {
        for (String pw : TEXTS) {
            String param = CryptoUtil.encode(CryptoUtil.encrypt(pw));
            assertFalse(param, param.contains("+") || param.contains("/") || param.contains("="));
            // server: back to standard Base64, pad, decode, AES/ECB/PKCS5Padding with the same key
            String b64 = param.replace('-', '+').replace('_', '/');
            while (b64.length() % 4 != 0) {
                b64 += "=";
            }
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtil.KEY.getBytes("UTF-8"), "AES"));
            assertEquals(pw, new String(aes.doFinal(java.util.Base64.getDecoder().decode(b64)), "UTF-8"));
        }
    }

    @Test
    public void paramCipherWithAKeyDecryptsWithThePrivateKeyAndWithoutOneIsPlain() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        ParamCipher cipher = new ParamCipher(Base64.encode(pair.getPublic().getEncoded()));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        for (String s : new String[]{"usemycoin", "12.50", "张三"}) {
            String sent = cipher.encrypt(s);
            assertNotEquals(s, sent);
            assertEquals(s, new String(rsa.doFinal(Base64.decode(sent)), "UTF-8"));
        }
        assertEquals("usemycoin", new ParamCipher("").encrypt("usemycoin"));
    }

    @Test
    public void stringEncoderIsStandardBase64OfUtf8() throws Exception {
        for (String s : TEXTS) {
            String sent = StringEncoder.encode(s);
            assertEquals(java.util.Base64.getEncoder().encodeToString(s.getBytes("UTF-8")), sent);
            assertEquals(s, new String(Base64.decode(sent), "UTF-8"));
        }
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertEquals(java.util.Base64.getEncoder().encodeToString(all), Base64.encode(all));
    }
}
