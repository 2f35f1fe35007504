package com.pelvodex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pelvodex.GiftRedeemDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentuserinfo.MmyGiftActivity;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.ui.GameGiftLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The float menu's 礼包: gifts and hot activities, downloading a game that is not installed. */
public class GiftJobsTest extends HostTestBase {

    private MmyGiftActivity openGifts(String name, String phone) throws Exception {
        server.setRealName(server.addAccount(name, "", phone), "张三", "110101199001011234");
        loginByPhone(phone);
        tapFloatMenu(1);
        return next(MmyGiftActivity.class);
    }

    private static ListView giftList(MmyGiftActivity gifts) {
        return (ListView) gifts.giftLayout.findViewById(ResourceUtil.getViewId("lv_game_gift"));
    }

    /** The gift list shows the stand-in's games; a search narrows it; on the installed game the redeem dialog
     * takes the gift and copies its code; once the search is cleared, typing and deleting a letter keeps both lists. */
    @Test
    public void searchAndRedeemGift() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        server.addGift("g1", "仙侠传", pkg, "新手礼包", "XS-001");
        server.addGift("g2", "剑侠情缘", "com.example.other", "至尊礼包", "JX-002");
        server.addEvent("g2", "开服狂欢", "http://event.example/e1");
        MmyGiftActivity gifts = openGifts("gift1", "13800000061");
        ListView list = giftList(gifts);
        waitUntil("gifts", () -> gifts.giftLayout.adapter.getCount() == 2 && gifts.hotActivityLayout.adapter.getCount() == 1);
        type(gifts, "et_search", "仙侠");
        click(gifts, "btn_search");
        waitUntil("search", () -> gifts.giftLayout.adapter.getCount() == 1 && gifts.hotActivityLayout.adapter.getCount() == 0);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        row.findViewById(ResourceUtil.getViewId("btn_state")).performClick();
        GiftRedeemDialog redeem = gifts.giftLayout.adapter.dialog;
        assertTrue(redeem.isShowing());
        waitUntil("dialog items", () -> redeem.adapter.getCount() == 1);
        shadowOf(redeem.listView).populateItems();
        redeem.listView.getChildAt(0).findViewById(ResourceUtil.getViewId("btn_state")).performClick();
        waitUntil("code copied", () -> "礼包码已复制：XS-001".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clip = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XS-001", clip.getText().toString());
        assertTrue(server.calls().contains("/user/game/gbreport "));
        for (String text : new String[] { "", "仙", "" }) {
            type(gifts, "et_search", text);
        }
        settle();
        assertEquals(2, gifts.giftLayout.adapter.getCount());
        assertEquals(1, gifts.hotActivityLayout.adapter.getCount());
    }

    /** A game that is not installed is downloaded from the stand-in by the download engine, then installed. */
    @Test
    public void downloadGameFromGiftList() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(2).nextBytes(apk);
        server.addGift("g3", "武林外传", "com.example.wulin", "新手礼包", "WL-003");
        server.setGameApk("g3", apk);
        DownService service = Robolectric.setupService(DownService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownService.class), service.onBind(null));
        MmyGiftActivity gifts = openGifts("gift3", "13800000063");
        ListView list = giftList(gifts);
        waitUntil("gifts", () -> gifts.giftLayout.adapter.getCount() == 1);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(ResourceUtil.getViewId("btn_state")).performClick();
        waitUntil("download toast", () -> ShadowToast.showedToast("开始下载，请耐心等待..."));
        Intent[] install = new Intent[1];
        waitUntil("install intent", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(i.getType())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + install[0].getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** The hot-activities tab lists the stand-in's events; one opens its detail page in the browser. */
    @Test
    public void hotActivityOpensDetail() throws Exception {
        server.addEvent("g1", "开服狂欢", "http://event.example/e1");
        MmyGiftActivity gifts = openGifts("gift2", "13800000062");
        click(gifts, "rb_2");
        ListView list = (ListView) gifts.hotActivityLayout.findViewById(ResourceUtil.getViewId("lv_game_gift"));
        waitUntil("events", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        assertTrue(UserCenterJobsTest.texts(list.getChildAt(0)).startsWith("[开服狂欢]"));
        list.getChildAt(0).performClick();
        PaymentMiniBrowserActivity page = next(PaymentMiniBrowserActivity.class);
        assertEquals("http://event.example/e1", page.getIntent().getStringExtra("url"));
        assertEquals("开服狂欢", page.getIntent().getStringExtra("title"));
    }
}
