package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Real-name verification after the login of an unverified account. */
public class VerificationJobsTest extends HostTestBase {

    /** An empty name gets the code's message; an adult's name and ID card are accepted: onVerification reaches MainActivity and the screen closes. */
    @Test
    public void adultVerified() throws Exception {
        server.addAccount("dave", "davepw", "13800000011");
        RecordingMainActivity main = loginByPhone("13800000011");
        VerificationActivity verify = verificationScreen();
        click(verify, "bt_new_sure1_verification");
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type(verify, "edt_new_name_verification", "周七");
        type(verify, "edt_new_code_verification", "110101199001011234");
        click(verify, "bt_new_sure1_verification");
        waitUntil("verification callback", () -> main.call("onVerification") != null);
        String uid = server.uidOf("dave");
        assertEquals("onVerification:周七:110101199001011234:pi" + uid + ":1", main.call("onVerification"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        assertEquals("周七", server.accountInfo(uid).get("realName"));
    }

    /** A minor is refused with the stand-in's message and logged out (onLogoutSuccess). */
    @Test
    public void minorLoggedOut() throws Exception {
        server.addAccount("kid", "kidpw1", "13800000012");
        RecordingMainActivity main = loginByPhone("13800000012");
        VerificationActivity verify = verificationScreen();
        type(verify, "edt_new_name_verification", "小明");
        type(verify, "edt_new_code_verification", "110101201501011234");
        click(verify, "bt_new_sure1_verification");
        waitUntil("logout callback", () -> main.call("onLogoutSuccess") != null);
        assertEquals("您是未成年人，不能进入游戏", ShadowToast.getTextOfLatestToast());
        assertNull(main.call("onVerification"));
        assertEquals("success", new JSONObject(main.call("onLogoutSuccess").substring("onLogoutSuccess:".length())).getString("loginOutCode"));
    }

    /** When the stand-in forces verification, the screen offers no cancel or back. */
    @Test
    public void forcedVerificationCannotBeSkipped() throws Exception {
        server.setForceRealName(true);
        server.addAccount("erin", "erinpw", "13800000013");
        loginByPhone("13800000013");
        VerificationActivity verify = verificationScreen();
        assertEquals(View.GONE, view(verify, "bt_new_cancel_verification").getVisibility());
        assertEquals(View.GONE, view(verify, "ll_back_onclick").getVisibility());
    }

    private VerificationActivity verificationScreen() throws Exception {
        waitUntil("login screen closed", () -> PaymentCenterCodeLogin.currentActivity.isFinishing());
        return next(VerificationActivity.class);
    }
}
