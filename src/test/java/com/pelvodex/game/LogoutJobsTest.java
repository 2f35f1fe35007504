package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvodex.paymentmain.ui.PaymentUsercenterContro;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log out from the float menu, the user-center button and the API, and a refused logout. (Password change: SecurityJobsTest;
 * minor verification: VerificationJobsTest.) */
public class LogoutJobsTest extends HostTestBase {

    private String uid;

    private RecordingMainActivity login(String name, String phone) throws Exception {
        uid = server.addAccount(name, "", phone);
        server.setRealName(uid, "张三", "110101199001011234");
        return loginByPhone(phone);
    }

    private void assertLoggedOut(RecordingMainActivity main, String name) throws Exception {
        waitUntil("logout callback", () -> main.call("onLogoutSuccess") != null);
        JSONObject out = new JSONObject(main.call("onLogoutSuccess").substring("onLogoutSuccess:".length()));
        assertEquals("success", out.getString("loginOutCode"));
        assertEquals(uid, out.getString("uid"));
        assertEquals(name, out.getString("uname"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(PaymentConstants.NOW_LOGIN_USER);
    }

    /** The float menu's 注销: logged out, back to the login screen. */
    @Test
    public void floatMenuLogout() throws Exception {
        RecordingMainActivity main = login("out1", "13800000041");
        tapFloatMenu(3);
        assertLoggedOut(main, "out1");
        next(PaymentCenterCodeLogin.class);
    }

    /** The float menu's 注销 at the start, before any login: already logged out, nothing sent. */
    @Test
    public void floatMenuLogoutBeforeLogin() throws Exception {
        PaymentConstants.NOW_LOGIN_USER = new UserBean(); // a new process: none of the last test's login
        RecordingMainActivity main = startMain();
        tapFloatMenu(3);
        waitUntil("already out", () -> "你已经注销过了！".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(main.call("onLogoutFail"));
        assertFalse(server.calls().contains("/user/index.php loginout"));
    }

    /** The user center's 注销 button: logged out, the user center closes, back to the login screen. */
    @Test
    public void userCenterButtonLogout() throws Exception {
        RecordingMainActivity main = login("out2", "13800000042");
        tapFloatMenu(0);
        PaymentCenterMain home = next(PaymentCenterMain.class);
        click(home, "btn_usercenter_loginout");
        assertLoggedOut(main, "out2");
        assertTrue(home.isFinishing());
        next(PaymentCenterCodeLogin.class);
    }

    /** The game's API PaymentUsercenterContro.loginout(ctx, name). */
    @Test
    public void apiLogout() throws Exception {
        RecordingMainActivity main = login("out3", "13800000043");
        PaymentUsercenterContro.getInstance(main).loginout(main, "out3");
        assertLoggedOut(main, "out3");
    }

    /** The platform refuses the logout (the session ended elsewhere): onLogoutFail with the code's toast. */
    @Test
    public void refusedLogoutFails() throws Exception {
        RecordingMainActivity main = login("out4", "13800000044");
        server.endSession(uid);
        tapFloatMenu(3);
        waitUntil("logout fail", () -> main.call("onLogoutFail") != null);
        assertEquals("onLogoutFail:failed", main.call("onLogoutFail"));
        assertEquals("注销失败，请检查网络稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(main.call("onLogoutSuccess"));
    }

    /** The network is gone: the user-center button's logout fails with onLogoutFail. */
    @Test
    public void networkFailureLogoutFails() throws Exception {
        RecordingMainActivity main = login("out5", "13800000045");
        tapFloatMenu(0);
        PaymentCenterMain home = next(PaymentCenterMain.class);
        server.stop();
        click(home, "btn_usercenter_loginout");
        waitUntil("logout fail", () -> main.call("onLogoutFail") != null);
        assertEquals("注销失败，请检查网络稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
