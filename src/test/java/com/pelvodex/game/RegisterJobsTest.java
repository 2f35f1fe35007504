package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelvodex.paymentuserinfo.PaymentCenterBindPhone;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterRegist;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration jobs from the account-and-password screen: one-key register, register with name and password. */
public class RegisterJobsTest extends HostTestBase {

    /** One-key register makes a new account at the stand-in and logs it in; an unverified account goes on to
     * real-name verification. */
    @Test
    public void oneKeyRegisterLogsIn() throws Exception {
        RecordingMainActivity main = startMain();
        click(next(PaymentCenterCodeLogin.class), "tv_login_user_pass");
        PaymentCenterLogin login = next(PaymentCenterLogin.class);
        click(login, "tv_login_autoregist");
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        JSONObject user = new JSONObject(main.call("onLoginSuccess").substring("onLoginSuccess:".length()));
        assertEquals("success", user.getString("login_state"));
        assertEquals(user.getString("uid"), server.uidOf(user.getString("uname")));
        assertEquals("一键注册成功!", ShadowToast.getTextOfLatestToast());
        waitUntil("verification", () -> login.isFinishing());
        assertNotNull(next(VerificationActivity.class));
    }

    /** A too short password gets the code's message; a good name and password register the account and the
     * bind-phone screen opens (no login callback). */
    @Test
    public void registerThenBindPhone() throws Exception {
        RecordingMainActivity main = startMain();
        click(next(PaymentCenterCodeLogin.class), "tv_login_user_pass");
        click(next(PaymentCenterLogin.class), "tv_login_regist");
        PaymentCenterRegist regist = next(PaymentCenterRegist.class);
        type(regist, "et_regist_user_name", "newbie1");
        type(regist, "et_regist_password", "123");
        click(regist, "btn_regist_regist");
        settle();
        assertEquals("密码长度应为6位以上", ShadowToast.getTextOfLatestToast());
        assertNull(server.uidOf("newbie1"));

        type(regist, "et_regist_password", "newbiepw");
        click(regist, "btn_regist_regist");
        waitUntil("registered", () -> regist.isFinishing());
        assertNotNull(server.uidOf("newbie1"));
        assertNotNull(next(PaymentCenterBindPhone.class));
        assertNull(main.call("onLoginSuccess"));
    }
}
