package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvodex.paymentmain.business.InitCallBack;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentuserinfo.JurisdictionActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends HostTestBase {

    @Test
    public void startShowsConsentUntilAgreedThenLoginWithServerLinks() throws Exception {
        final List<String> init = new ArrayList<String>();
        PaymentCenterInstance.getInstance(RuntimeEnvironment.getApplication()).setInitCallBack(new InitCallBack() {
            public void initSuccess(String response) {
                init.add("success:" + response);
            }

            public void initFail(String response) {
                init.add("fail:" + response);
            }
        });

        // 第一次启动：初始化成功，同意前每次都弹出权限说明
        startMain();
        assertEquals("[success:初始化成功]", init.toString());
        waitUntil("start-up calls", () -> server.calls().containsAll(List.of("/api/sdkmanage/increment increment",
                "/user/index.php statistical", "/user/index.php upstatistical", "/user/index.php gamenotice",
                "/user/index.php getApkUrl")));
        assertTrue(startedActivities().contains(JurisdictionActivity.class.getName()));
        startMain();
        JurisdictionActivity consent = next(JurisdictionActivity.class);
        click(consent, "yesIv");
        assertTrue(consent.isFinishing());

        // 登录页带着服务器给的协议和隐私链接
        final PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        waitUntil("privacy links", () -> login.privacyUrl != null);
        assertTrue(server.calls().contains("/user/index.php stopGame"));
        assertFalse(login.isFinishing());
        click(login, "privacyIv");
        assertEquals(server.baseUrl() + "/web/privacy", browserUrl());
        click(login, "xieyiIv");
        assertEquals(server.baseUrl() + "/web/xieyi", browserUrl());

        // 同意之后不再弹出
        startMain();
        List<String> started = startedActivities();
        assertTrue(started.contains(PaymentCenterCodeLogin.class.getName()));
        assertFalse(started.contains(JurisdictionActivity.class.getName()));
    }

    /** Classes of the activities started since the last look. */
    private List<String> startedActivities() {
        List<String> names = new ArrayList<String>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    private String browserUrl() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentMiniBrowserActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }
}
