package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.ui.PaymentUsercenterContro;
import com.pelvodex.paymentmain.view.MmyFloatWindow;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.floatmenu.FloatMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the launcher and its float menu. */
public class FloatMenuJobsTest extends HostTestBase {

    private RecordingMainActivity login(String name, String phone) throws Exception {
        server.setRealName(server.addAccount(name, "", phone), "张三", "110101199001011234");
        return loginByPhone(phone);
    }

    /** Logs in on the account/password screen an account that has a password and no phone. */
    private RecordingMainActivity loginByPassword(String name, String password) throws Exception {
        server.setRealName(server.addAccount(name, password, ""), "张三", "110101199001011234");
        RecordingMainActivity main = startMain();
        click(next(PaymentCenterCodeLogin.class), "tv_login_user_pass");
        PaymentCenterLogin login = next(PaymentCenterLogin.class);
        type(login, "et_login_user_name", name);
        type(login, "et_login_password", password);
        click(login, "btn_login_login");
        waitUntil("login of " + name, () -> main.call("onLoginSuccess") != null);
        return main;
    }

    /** With a notice on the stand-in, the start shows it in a dialog; 查看 opens its link in the browser. */
    @Test
    public void announcementDialog() throws Exception {
        server.setAnnouncement("新区开服，礼包送不停", "http://notice.example/n1");
        startMain();
        PaymentUsercenterContro center = PaymentUsercenterContro.instance;
        waitUntil("notice", () -> center.dialog_notice != null && center.dialog_notice.isShowing());
        assertEquals("新区开服，礼包送不停", ((TextView) center.dialog_notice.findViewById(
                ResourceUtil.getViewId("tv_paycenter_dialog_content"))).getText().toString());
        center.dialog_notice.findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2")).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (open != null && !Intent.ACTION_VIEW.equals(open.getAction())) {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals("http://notice.example/n1", open.getDataString());
        assertFalse(center.dialog_notice.isShowing());
    }

    /** The launcher shows the float ball once started; it holds 账户/礼包/论坛/注销 and is hidden in onStop. */
    @Test
    public void floatMenuShownAndHidden() throws Exception {
        login("float1", "13800000051");
        FloatMenu menu = PaymentUsercenterContro.instance.floatMenu.floatMenu;
        assertTrue(menu.showing);
        assertEquals("账户,礼包,论坛,注销", titles(menu));
        leaveMain();
        assertFalse(menu.showing);
        assertNull(PaymentUsercenterContro.instance.floatMenu);
    }

    /** 论坛 opens the forum page the stand-in named (getApkUrl). */
    @Test
    public void forumOpensBrowser() throws Exception {
        login("float2", "13800000052");
        tapFloatMenu(2);
        PaymentMiniBrowserActivity forum = next(PaymentMiniBrowserActivity.class);
        assertEquals(server.baseUrl() + "/web/bbs",
                shadowOf(PaymentMiniBrowserActivity.getWebView(forum).webView).getLastLoadedUrl());
        assertEquals("游戏论坛", forum.getIntent().getStringExtra("title"));
    }

    /** createFloat() gives a float window; with the overlay permission it is shown, its user-center item opens the user center. */
    @Test
    public void createFloatWindow() throws Exception {
        RecordingMainActivity main = login("float3", "13800000053");
        ShadowSettings.setCanDrawOverlays(true);
        MmyFloatWindow window = (MmyFloatWindow) PaymentCenterInstance.getInstance(main).createFloat();
        window.show();
        assertNotNull(window.float_view.getParent());
        window.ra_ucenter_float_ucenter.performClick();
        next(PaymentCenterMain.class);
        window.close();
        assertNull(window.float_view.getParent());
    }

    /** go2Ucenter (both forms) opens the user center for the user logged in by phone code; modifyPwd shows the change-password prompt. */
    @Test
    public void ucenterAndModifyPwdShortcuts() throws Exception {
        RecordingMainActivity main = login("float4", "13800000054");
        PaymentUsercenterContro center = PaymentUsercenterContro.getInstance(main);
        assertTrue(center.go2Ucenter(main));
        next(PaymentCenterMain.class);
        center.go2Ucenter();
        next(PaymentCenterMain.class);
        center.modifyPwd(main);
        assertTrue(center.dialog_complete.isShowing());
        assertEquals("为了您的账号安全，请修改密码", ((TextView) center.dialog_complete.findViewById(
                ResourceUtil.getViewId("tv_paycenter_complete_dialog_title"))).getText().toString());
        center.dialog_complete.findViewById(ResourceUtil.getViewId("btn_complete_submit")).performClick();
        settle();
        assertNull(center.dialog_complete);
    }

    /** A normal user (one who set a password) without a phone is reminded to bind one; the typed phone is bound through the stand-in (manage). */
    @Test
    public void bindPhoneReminder() throws Exception {
        RecordingMainActivity main = loginByPassword("float5", "pass55");
        PaymentUsercenterContro center = PaymentUsercenterContro.getInstance(main);
        center.mShareUtils.putString("user_type", "normal"); // as a password change leaves it
        center.checkUserState(main);
        assertTrue(center.dialog_remindBind.isShowing());
        ((TextView) center.dialog_remindBind.findViewById(ResourceUtil.getViewId("et_paycenter_bindphone_phone"))).setText("13900000055");
        center.dialog_remindBind.findViewById(ResourceUtil.getViewId("btn_bindphone_submit")).performClick();
        waitUntil("bound", () -> "绑定手机成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000055", server.accountInfo(server.uidOf("float5")).get("phone"));
        assertNull(center.dialog_remindBind);
    }

    /** The back key asks "确定要退出此游戏吗" in the 游戏提示 dialog; 取消 keeps the game. */
    @Test
    public void backKeyAsksToExit() throws Exception {
        RecordingMainActivity main = login("float6", "13800000056");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        ShadowAlertDialog shadow = shadowOf(exit);
        assertEquals("游戏提示", shadow.getTitle().toString());
        assertEquals("确定要退出此游戏吗", shadow.getMessage().toString());
        assertEquals("确定", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    private static String titles(FloatMenu menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.items.size(); i++) {
            b.append(i == 0 ? "" : ",").append(menu.items.get(i).getTitle());
        }
        return b.toString();
    }
}
