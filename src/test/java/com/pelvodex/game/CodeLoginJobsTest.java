package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.CaptchaManager;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentuserinfo.PaymentCenterAccountNumberLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterFeedBack;
import com.pelvodex.paymentuserinfo.PaymentCenterQuestion;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs that start on the phone-code login screen MainActivity opens. */
public class CodeLoginJobsTest extends HostTestBase {

    /** An empty code gets the code's message, a wrong one is refused with the stand-in's message; the second
     * try asks for the captcha, then the right code logs in: MainActivity gets the user and loads the game page. */
    @Test
    public void phoneCodeLoginLoadsGame() throws Exception {
        server.setRealName(server.addAccount("player1", "secret1", "13800000001"), "张三", "110101199001011234");
        RecordingMainActivity main = startMain();
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        type(login, "et_login_phone", "13800000001");
        click(login, "sendCode");
        waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        click(login, "btn_login_login");
        waitUntil("empty code", () -> "请输入验证码".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "et_code", "000000".equals(server.codeFor("13800000001")) ? "111111" : "000000");
        click(login, "btn_login_login");
        waitUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.call("onLoginSuccess"));

        type(login, "et_code", server.codeFor("13800000001"));
        click(login, "btn_login_login");
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((TextView) captcha.findViewById(ResourceUtil.getViewId("et_captcha"))).setText(CaptchaManager.getInstance().getCode());
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        JSONObject user = new JSONObject(main.call("onLoginSuccess").substring("onLoginSuccess:".length()));
        String uid = server.uidOf("player1");
        assertEquals("player1", user.getString("uname"));
        assertEquals(uid, user.getString("uid"));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(BuildConfig.GAME_API + "?&uid=" + uid + "&token=" + user.getString("token"), gamePage(main));
    }

    /** The stand-in answers the device call with xsta 33: the dialog shows its title and message. */
    @Test
    public void maintenanceNoticeShowsDialog() throws Exception {
        server.setMaintenance("停服维护", "服务器维护中，请稍后再来");
        startMain();
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        waitUntil("maintenance dialog", () -> login.dialog != null && login.dialog.isShowing());
        assertEquals("停服维护", text(login.dialog, "tv_paycenter_bad_dialog_title"));
        assertEquals("服务器维护中，请稍后再来", text(login.dialog, "tv_paycenter_bad_dialog_content"));
    }

    /** A phone bound to two accounts opens the account list; a picked one the stand-in refuses (bound after the
     * code was checked) gets its message and onLoginFail; picking another (with the captcha) logs that one in. */
    @Test
    public void pickOneOfSeveralAccounts() throws Exception {
        server.setRealName(server.addAccount("first", "pass11", "13800000002"), "李四", "110101199001011234");
        String second = server.addAccount("second", "pass22", "13800000002");
        server.setRealName(second, "王五", "110101199001011234");
        RecordingMainActivity main = startMain();
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        type(login, "et_login_phone", "13800000002");
        click(login, "sendCode");
        waitUntil("code sent", () -> server.codeFor("13800000002") != null);
        type(login, "et_code", server.codeFor("13800000002"));
        click(login, "btn_login_login");
        waitUntil("account list", () -> hasStarted(PaymentCenterAccountNumberLogin.class));
        server.addAccount("third", "pass33", "13800000002");
        PaymentCenterAccountNumberLogin pick = next(PaymentCenterAccountNumberLogin.class);
        ListView accounts = view(pick, "otherListView");
        waitUntil("accounts listed", () -> accounts.getAdapter().getCount() == 3);
        shadowOf(accounts).populateItems();
        rowWithText(accounts, "用户名：third").findViewById(ResourceUtil.getViewId("relate")).performClick();
        settle();
        click(pick, "btn_login_login");
        waitUntil("refusal", () -> "请先用手机验证码登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("onLoginFail:{\"login_state\":\"failed\"}", main.call("onLoginFail"));
        assertNull(pick.loadingDialog);
        rowWithText(accounts, "用户名：second").findViewById(ResourceUtil.getViewId("relate")).performClick();
        settle();
        click(pick, "btn_login_login");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("et_captcha"))).setText(CaptchaManager.getInstance().getCode());
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        assertEquals(second, new JSONObject(main.call("onLoginSuccess").substring("onLoginSuccess:".length())).getString("uid"));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    /** The agreement and the privacy links open the browser screen on the pages the stand-in names. */
    @Test
    public void agreementAndPrivacyOpenBrowser() throws Exception {
        startMain();
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        waitUntil("links", () -> login.privacyUrl != null);
        click(login, "xieyiIv");
        assertEquals(server.baseUrl() + "/web/xieyi", browserUrl(next(PaymentMiniBrowserActivity.class)));
        click(login, "privacyIv");
        assertEquals(server.baseUrl() + "/web/privacy", browserUrl(next(PaymentMiniBrowserActivity.class)));
    }

    /** After a logout, the FAQ lists the stand-in's questions; feedback with a phone contact is sent, with the code's toast. */
    @Test
    public void faqThenFeedback() throws Exception {
        server.addFaq("怎么充值？", "在游戏里点充值。");
        server.addFaq("忘记密码？", "用手机验证码登录。");
        server.addAccount("asker", "", "13800000009");
        RecordingMainActivity main = loginByPhone("13800000009");
        tapFloatMenu(3); // 注销: nobody is logged in, the login screen opens again
        waitUntil("logged out", () -> main.call("onLogoutSuccess") != null);
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        click(login, "tv_questions");
        PaymentCenterQuestion faq = next(PaymentCenterQuestion.class);
        ListView list = view(faq, "lv_q_questions");
        waitUntil("questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("忘记密码？", ((TextView) list.getChildAt(1).findViewById(ResourceUtil.getViewId("tv_q_title"))).getText().toString());

        click(faq, "tv_dial_service");
        PaymentCenterFeedBack feedback = next(PaymentCenterFeedBack.class);
        type(feedback, "et_fqs_content", "充值没到账");
        click(feedback, "tv_connect");
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
        shadowOf(types).populateItems();
        rowWithText(types, "电话").performClick();
        settle();
        assertEquals("电话", ((TextView) view(feedback, "tv_connect")).getText().toString());
        type(feedback, "et_connect", "13800000003");
        click(feedback, "btn_fqs_send");
        waitUntil("sent", () -> "问题已反馈至星河".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback().size());
        assertTrue(server.feedback().get(0), server.feedback().get(0).endsWith("|phone:13800000003|充值没到账"));
    }

    private String gamePage(RecordingMainActivity main) {
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.webView)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String browserUrl(PaymentMiniBrowserActivity browser) {
        return shadowOf(PaymentMiniBrowserActivity.getWebView(browser).webView).getLastLoadedUrl();
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(ResourceUtil.getViewId(idName))).getText().toString();
    }

    private boolean hasStarted(Class<? extends Activity> activity) {
        android.content.Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName());
    }

    /** The list row showing the text (in any of its TextViews). */
    private static View rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (containsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
