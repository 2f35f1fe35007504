package com.pelvodex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A domain change (saved preferences, then the setters) reaches both URL sets: ApiConfig and PaymentServerInterface. */
@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    @Test
    public void domainsFromPreferencesAndSettersReachBothUrlSets() {
        Context context = RuntimeEnvironment.getApplication();
        PaymentSharedPerferenceUtil sp = PaymentSharedPerferenceUtil.getInstance(context);
        sp.putString("payapi_domain", "pay.one.test/");
        sp.putString("u_domain", "https://u.one.test");
        sp.putString("m_domain", "null");
        ApiConfig.init(context);

        assertEquals("http://pay.one.test/user/index.php", ApiConfig.LOGIN);
        assertEquals("https://u.one.test/user/login/sendcode", ApiConfig.SEND_CODE);
        assertEquals("http://pay.one.test/user/index.php", PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL);
        assertEquals("http://pay.one.test/payment/alipay/get_order.php",
                PaymentServerInterface.PELVODEX_REQUEST_ORDER_ALIPAY);
        assertEquals("https://u.one.test/api/sdkmanage/increment", PaymentServerInterface.PELVODEX_PAY_UPDATE);
        assertEquals("http://m.example/m/?a=retrievepass&isapp=true", PaymentServerInterface.PELVODEX_FIND_PASS);

        ApiConfig.setPayapiDomain("http://pay.two.test");
        ApiConfig.setUDomain("u.two.test");
        ApiConfig.setMDomain("m.two.test//");
        ApiConfig.setPayDomain("");

        assertEquals("http://pay.two.test/payment/voucher/get_order.php", ApiConfig.PAY_ORDER_URL);
        assertEquals("http://u.two.test/user/login/account", ApiConfig.ACCOUNT_LOGIN);
        assertEquals("http://wallet.example", ApiConfig.PAY_CENTER_URL);
        assertEquals("http://pay.two.test/payment/alipay/return_data.php",
                PaymentServerInterface.PELVODEX_REQUEST_ALIPAY_PAY_STATUS);
        assertEquals("http://u.two.test/user/ucenter/passwdManage", PaymentServerInterface.PELVODEX_PAY_PERSON_MANAGE);
        assertEquals("http://m.two.test/m/?a=retrievepass&isapp=true", PaymentServerInterface.PELVODEX_FIND_PASS);
    }
}
