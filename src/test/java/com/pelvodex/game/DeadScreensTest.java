package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentuserinfo.PaymentCenterCompleteInfo;
import com.pelvodex.paymentuserinfo.PaymentCenterFineGame;
import com.pelvodex.paymentuserinfo.PaymentCenterMail;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.WindowActivity;
import com.pelvodex.paymentuserinfo.ui.FineGameView;
import com.pelvodex.paymentuserinfo.vo.GiftBagDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Screens nothing in the tree opens, offered to the host: opened as the host would, driven against the stand-in. */
public class DeadScreensTest extends HostTestBase {

    /** The old float window lists the game's gifts (a claim shows the code), its events and server openings; 设置 opens the user center. */
    @Test
    public void windowShowsGiftsEventsOpeningsAndSettings() throws Exception {
        server.addGift(BuildConfig.APP_KEY, "西行纪", "com.xixingji", "新手礼包", "XK-1001");
        server.addEvent(BuildConfig.APP_KEY, "双倍经验周", server.baseUrl() + "/web/event1");
        server.addOpenService("星河一区", "2026-01-01 10:00");
        loggedIn();
        WindowActivity window = open(WindowActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the open-service page asks after 600 ms
        waitUntil("pages filled", () -> window.giftBagPanel.adapter != null
                && texts(window).contains("双倍经验周") && texts(window).contains("星河一区"));
        ListView gifts = window.giftBagPanel.listView;
        View row = gifts.getAdapter().getView(0, null, gifts);
        assertTrue(texts(row).contains("新手礼包"));
        row.findViewById(ResourceUtil.getViewId("tv_btn")).performClick();
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("XK-1001"));
        window.settingIcon.performClick();
        next(PaymentCenterMain.class);
    }

    /** A gift's details; 领取 takes its code, and the page then shows it taken. */
    @Test
    public void giftDetailsClaimTheCode() throws Exception {
        String gbid = server.addGift(BuildConfig.APP_KEY, "西行纪", "com.xixingji", "节日礼包", "JR-2002");
        loggedIn();
        GiftBagDetailsActivity details = open(GiftBagDetailsActivity.class,
                new Intent().putExtra("apkid", BuildConfig.APP_KEY).putExtra("gbid", gbid).putExtra("gbcodeid", gbid));
        waitUntil("details", () -> "领取".contentEquals(details.buttonText.getText()));
        assertEquals("节日礼包", details.nameText.getText().toString());
        details.buttonText.performClick();
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("JR-2002"));
        waitUntil("taken", () -> "已领取".contentEquals(details.buttonText.getText()));
    }

    /** Completing the account's information changes its password on the server. */
    @Test
    public void completeInfoChangesThePassword() throws Exception {
        server.addAccount("tester4", "secret4", "13800000004");
        loggedIn("13800000004");
        PaymentCenterCompleteInfo info = open(PaymentCenterCompleteInfo.class, null);
        type(info, "et_completeinfo_old_password", "secret4");
        type(info, "et_completeinfo_new_password", "newpass4");
        click(info, "btn_completeinfo_submit");
        waitUntil("done", () -> "完善资料成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.isFinishing());
        assertTrue(server.calls().contains("/user/index.php manage"));
    }

    /** The boutique-games screen lists its own games; the boutique list (FineGameView) in an activity lists the stand-in's. */
    @Test
    public void fineGameListsGames() throws Exception {
        PaymentCenterFineGame fine = open(PaymentCenterFineGame.class, null);
        assertEquals(10, fine.gameList.getAdapter().getCount());
        assertTrue(texts(fine).contains("星河电子市场"));
        server.addSaleGame("星际远征", "com.example.star");
        server.addSaleGame("山海奇谈", "com.example.shanhai");
        startMain();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FineGameView boutique = new FineGameView(host);
        host.setContentView(boutique);
        waitUntil("boutique", () -> boutique.adapter != null && boutique.adapter.getCount() == 2);
        shadowOf(boutique.listView).populateItems();
        assertTrue(texts(boutique), texts(boutique).contains("[山海奇谈]"));
    }

    /** The mail screen asks for a mail account first, and 发送 reports the mail sent. */
    @Test
    public void mailAsksForAccountAndSends() throws Exception {
        PaymentCenterMail mail = open(PaymentCenterMail.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(mail, "et_regist_user_name", "问题");
        type(mail, "et_mail_content", "充值没有到账");
        click(mail, "btn_email_send");
        waitUntil("sent", () -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void loggedIn() throws Exception {
        server.addAccount("tester1", "secret1", "13800000001");
        loggedIn("13800000001");
    }

    private void loggedIn(String phone) throws Exception {
        loginByPhone(phone);
        settle();
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
