package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvodex.paymentmain.business.InitCallBack;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start initialises the SDK; a host that set an InitCallBack hears the result. */
public class InitJobTest extends HostTestBase {

    @Test
    public void initialReportsSuccessSendsStatisticsAndReadsTheForumLink() throws Exception {
        final List<String> heard = new ArrayList<String>();
        PaymentCenterInstance.getInstance(RuntimeEnvironment.getApplication()).setInitCallBack(new InitCallBack() {
            @Override
            public void initSuccess(String response) {
                heard.add("success:" + response);
            }

            @Override
            public void initFail(String response) {
                heard.add("fail:" + response);
            }
        });
        startMain();
        assertEquals("[success:初始化成功]", heard.toString());
        waitUntil("statistics and forum link", () -> server.calls().containsAll(java.util.Arrays.asList(
                "/user/index.php upstatistical", "/api/sdkmanage/increment increment", "/user/index.php statistical",
                "/user/index.php getApkUrl")) && PaymentConstants.MMY_FORUM_IS_CAN_USE);
        assertEquals(server.baseUrl() + "/web/bbs", PaymentConstants.MMY_FORUM_URL);
    }
}
