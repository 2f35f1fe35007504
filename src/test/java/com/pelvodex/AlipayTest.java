package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvodex.paymentmain.util.PaymentConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Alipay: the signed order string, the verified result string, and the status read from the SDK's answer. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    private static KeyPair keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    /** Alipay's side of an RSA2 order string: URL-decode, drop sign, sort, join, SHA256withRSA. */
    private static boolean alipayAccepts(String orderString, String publicKey) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : orderString.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String sign = params.remove("sign");
        List<String> names = new ArrayList<String>(params.keySet());
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String n : names) {
            content.append(content.length() > 0 ? "&" : "").append(n).append("=").append(params.get(n));
        }
        Signature v = Signature.getInstance("SHA256WithRSA");
        v.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey))));
        v.update(content.toString().getBytes("UTF-8"));
        return v.verify(java.util.Base64.getDecoder().decode(sign));
    }

    @Test
    public void orderStringIsSignedSoAlipayAcceptsItAndRejectsAChangedOne() throws Exception {
        KeyPair pair = keys();
        Map<String, String> m = AlipayOrderHelper.buildOrderParamMap("2016000000000001", "6.00", "60元宝", "元宝 & 礼包",
                "ORD20240101", "http://payapi.example/payment/alipay/new_notify_url.php");
        String order = AlipayOrderHelper.buildOrderParam(m) + "&"
                + AlipayOrderHelper.getSign(m, Base64.encode(pair.getPrivate().getEncoded()));
        String publicKey = Base64.encode(pair.getPublic().getEncoded());

        assertTrue(alipayAccepts(order, publicKey));
        assertTrue(order.contains("%226.00%22"));
        assertFalse(alipayAccepts(order.replace("%226.00%22", "%220.01%22"), publicKey));
    }

    @Test
    public void signCheckerAcceptsTheSignedResultAndRejectsAChangedOne() throws Exception {
        KeyPair pair = keys();
        PaymentConstants.RSAPublic = Base64.encode(pair.getPublic().getEncoded());
        String content = "partner=\"2088000000000001\"&seller_id=\"pay@example.test\"&out_trade_no=\"ORD1\""
                + "&subject=\"60元宝\"&total_fee=\"6.00\"&success=\"true\"";
        String sign = RsaSigner.sign(content, Base64.encode(pair.getPrivate().getEncoded()));
        String result = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";

        assertEquals(SignChecker.RESULT_CHECK_SIGN_SUCCEED, new SignChecker(result).check());
        assertEquals(SignChecker.RESULT_CHECK_SIGN_FAILED,
                new SignChecker(result.replace("total_fee=\"6.00\"", "total_fee=\"600\"")).check());
        assertEquals(SignChecker.RESULT_INVALID_PARAM, new SignChecker("resultStatus={6001};memo={}").check());
    }

    @Test
    public void alipayResultReadsPaidAndCancelled() {
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        paid.put("memo", "");
        AlipayResult ok = new AlipayResult(paid);
        assertEquals("9000", ok.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", ok.getResult());

        Map<String, String> cancelled = new HashMap<String, String>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("memo", "用户中途取消");
        AlipayResult no = new AlipayResult(cancelled);
        assertEquals("6001", no.getResultStatus());
        assertEquals("用户中途取消", no.getMemo());
        assertNull(no.getResult());
    }
}
