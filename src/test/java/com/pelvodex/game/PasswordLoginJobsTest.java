package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.CaptchaManager;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterLogin;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs on the account-and-password screen the phone-code screen leads to: login, restore on the next start, find password. */
public class PasswordLoginJobsTest extends HostTestBase {

    /** Show/hide password; a wrong password is refused with the stand-in's message; the second try asks for the
     * captcha, then the right password logs in and both login screens close. */
    @Test
    public void accountPasswordLogin() throws Exception {
        String uid = server.addAccount("carol", "carolpw", "");
        server.setRealName(uid, "赵六", "110101199001011234");
        RecordingMainActivity main = startMain();
        PaymentCenterCodeLogin codeLogin = next(PaymentCenterCodeLogin.class);
        PaymentCenterLogin login = passwordScreen(codeLogin);
        type(login, "et_login_user_name", "carol");
        type(login, "et_login_password", "wrongpw");
        click(login, "iv_login_display_pass");
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) view(login, "et_login_password")).getInputType());
        click(login, "iv_login_display_pass");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) view(login, "et_login_password")).getInputType());
        click(login, "btn_login_login");
        waitUntil("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("onLoginFail:{\"login_state\":\"failed\"}", main.call("onLoginFail"));

        type(login, "et_login_password", "carolpw");
        click(login, "btn_login_login");
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((TextView) captcha.findViewById(ResourceUtil.getViewId("et_captcha"))).setText(CaptchaManager.getInstance().getCode());
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        assertEquals(uid, new JSONObject(main.call("onLoginSuccess").substring("onLoginSuccess:".length())).getString("uid"));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertTrue(codeLogin.isFinishing());
    }

    /** Accounts saved by password logins are there on the next start: the last one pre-filled, all in the
     * saved-account drop-down, and a picked one logs in with its saved password. */
    @Test
    public void savedAccountsRestoredOnNextStart() throws Exception {
        server.setRealName(server.addAccount("alice", "alicepw", ""), "甲", "110101199001011234");
        server.setRealName(server.addAccount("bob", "bobpw1", ""), "乙", "110101199001011234");
        logInByPassword("alice", "alicepw");
        restart();
        logInByPassword("bob", "bobpw1");
        RecordingMainActivity main = restart();
        waitUntil("saved accounts read", () -> PaymentConstants.ALL_LOGIN_ACCOUNT.size() == 2);

        PaymentCenterLogin login = passwordScreen(next(PaymentCenterCodeLogin.class));
        assertEquals("bob", ((EditText) view(login, "et_login_user_name")).getText().toString());
        assertEquals("bobpw1", ((EditText) view(login, "et_login_password")).getText().toString());
        click(login, "iv_login_user_show_popwindow");
        ListView saved = login.accountListView;
        shadowOf(saved).populateItems();
        assertEquals(2, saved.getAdapter().getCount());
        rowWithName(saved, "alice").performClick();
        settle();
        assertEquals("alice", ((EditText) view(login, "et_login_user_name")).getText().toString());
        assertEquals("alicepw", ((EditText) view(login, "et_login_password")).getText().toString());
        click(login, "btn_login_login");
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        assertEquals(server.uidOf("alice"), new JSONObject(main.call("onLoginSuccess").substring("onLoginSuccess:".length())).getString("uid"));
    }

    /** "find password" opens the browser screen on the platform's find-password page. */
    @Test
    public void findPasswordOpensBrowser() throws Exception {
        startMain();
        PaymentCenterLogin login = passwordScreen(next(PaymentCenterCodeLogin.class));
        click(login, "tv_login_find_password");
        PaymentMiniBrowserActivity browser = next(PaymentMiniBrowserActivity.class);
        String url = shadowOf(PaymentMiniBrowserActivity.getWebView(browser).webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/m/?a=retrievepass&isapp=true", url);
        assertEquals(PaymentServerInterface.PELVODEX_FIND_PASS, url);
    }

    private PaymentCenterLogin passwordScreen(PaymentCenterCodeLogin codeLogin) {
        click(codeLogin, "tv_login_user_pass");
        return next(PaymentCenterLogin.class);
    }

    private void logInByPassword(String name, String password) throws Exception {
        RecordingMainActivity main = startMain();
        PaymentCenterLogin login = passwordScreen(next(PaymentCenterCodeLogin.class));
        type(login, "et_login_user_name", name);
        type(login, "et_login_password", password);
        click(login, "btn_login_login");
        waitUntil("login of " + name, () -> main.call("onLoginSuccess") != null);
    }

    /** The next start of the program: a new process has none of the last one's memory, only what it saved. */
    private RecordingMainActivity restart() {
        PaymentConstants.NOW_LOGIN_USER = new UserBean();
        PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
        return startMain();
    }

    private static View rowWithName(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(ResourceUtil.getViewId("tv_item_username"));
            if (name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no saved account " + name);
    }
}
