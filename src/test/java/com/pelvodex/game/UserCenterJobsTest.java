package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.ui.MayiRollDetatilActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterAboutUs;
import com.pelvodex.paymentuserinfo.PaymentCenterChargeRecord;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import org.junit.Test;

import java.time.Duration;

/** User-center jobs reached from the float menu's 账户 item. */
public class UserCenterJobsTest extends HostTestBase {

    /** Logs a real-named user bound to the phone in and opens the user center from the float menu. */
    private PaymentCenterMain openUserCenter(String name, String phone) throws Exception {
        server.setRealName(server.addAccount(name, "pass11", phone), "张三", "110101199001011234");
        loginByPhone(phone);
        tapFloatMenu(0);
        return next(PaymentCenterMain.class);
    }

    /** The user-center home shows the user's name, the voucher balance the stand-in holds, and the avatar. */
    @Test
    public void homeShowsNameBalanceAvatar() throws Exception {
        String uid = server.addAccount("home1", "pass11", "13800000021");
        server.setRealName(uid, "张三", "110101199001011234");
        server.grantVoucher(uid, 25);
        loginByPhone("13800000021");
        tapFloatMenu(0);
        PaymentCenterMain home = next(PaymentCenterMain.class);
        TextView balance = view(home, "tv_usercenter_mayi_coint");
        waitUntil("balance", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return "25.00".equals(balance.getText().toString());
        });
        assertEquals("home1", ((TextView) view(home, "tv_usercenter_uname")).getText().toString());
        assertTrue(server.calls().contains("/web/avatar "));
        assertNotNull("avatar shown", ((ImageView) view(home, "iv_usercenter_icon")).getDrawable());
    }

    /** The avatar opens the web user center, the balance the web charge center (URLs the stand-in gave at login). */
    @Test
    public void avatarAndBalanceOpenWebCentres() throws Exception {
        PaymentCenterMain home = openUserCenter("web1", "13800000022");
        click(home, "iv_usercenter_icon");
        PaymentMiniBrowserActivity ucenter = next(PaymentMiniBrowserActivity.class);
        assertEquals(server.baseUrl() + "/web/ucenter?isapp=true", browserUrl(ucenter));
        click(home, "tv_usercenter_mayi_coint");
        assertEquals(server.baseUrl() + "/web/charge", browserUrl(next(PaymentMiniBrowserActivity.class)));
    }

    /** This week's and this month's charges come ten a page (the next page on load-more); the month also lists an older one. */
    @Test
    public void chargeRecordsWeekMonthPaging() throws Exception {
        String uid = server.addAccount("charge1", "pass11", "13800000023");
        server.setRealName(uid, "张三", "110101199001011234");
        String oldest = server.addPaidOrder(uid, 6, "0", 2);
        for (int i = 0; i < 10; i++) {
            server.addPaidOrder(uid, 6, "0", 1);
        }
        server.addPaidOrder(uid, 30, "10", 12);
        loginByPhone("13800000023");
        tapFloatMenu(0);
        PaymentCenterMain home = next(PaymentCenterMain.class);
        click(home, "ra_usercenter_charge_record");
        PaymentCenterChargeRecord records = next(PaymentCenterChargeRecord.class);
        waitUntil("month loaded", () -> records.monthData != null);
        assertEquals(10, records.weekData.getCount());
        assertEquals(10, records.monthData.getCount());
        records.weekList.startLoadMore();
        waitUntil("week page 2", () -> records.weekData.getCount() == 11);
        shadowOf(records.weekList).populateItems(); // a frame: the list sees the longer data and refreshes
        settle();
        shadowOf(records.weekList).populateItems();
        assertTrue(texts(records.weekList), texts(records.weekList).contains("[6元][支付宝][" + oldest + "]"));
        records.monthList.startLoadMore();
        waitUntil("month page 2", () -> records.monthData.getCount() == 12);
    }

    /** The voucher screen lists the grant (充值明细) and the use (使用记录) the stand-in holds. */
    @Test
    public void voucherDetailsAndUsage() throws Exception {
        String uid = server.addAccount("roll1", "pass11", "13800000024");
        server.setRealName(uid, "张三", "110101199001011234");
        server.grantVoucher(uid, 50);
        String order = server.addPaidOrder(uid, 8, "43", 0);
        loginByPhone("13800000024");
        tapFloatMenu(0);
        click(next(PaymentCenterMain.class), "ra_usercenter_pay_record");
        MayiRollDetatilActivity roll = next(MayiRollDetatilActivity.class);
        ViewGroup pager = view(roll, "sl_rolldetail_sl");
        ListView grants = (ListView) pager.getChildAt(0).findViewById(ResourceUtil.getViewId("detail_roll_lv"));
        ListView uses = (ListView) pager.getChildAt(1).findViewById(ResourceUtil.getViewId("detail_roll_lv"));
        waitUntil("lists", () -> grants.getAdapter() != null && uses.getAdapter() != null);
        shadowOf(grants).populateItems();
        shadowOf(uses).populateItems();
        assertTrue(texts(grants.getChildAt(0)), texts(grants.getChildAt(0)).startsWith("[50][面额50元]"));
        assertTrue(texts(uses.getChildAt(0)), texts(uses.getChildAt(0)).startsWith("[8][道具" + order + "][券号：" + order + "]"));
    }

    /** About us lists the stand-in's title/content rows. */
    @Test
    public void aboutUsListsServerRows() throws Exception {
        PaymentCenterMain home = openUserCenter("about1", "13800000025");
        click(home, "ra_usercenter_about_us");
        PaymentCenterAboutUs about = next(PaymentCenterAboutUs.class);
        ListView list = view(about, "lv_about_us");
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("[服务: ][" + server.baseUrl() + "]", texts(list.getChildAt(0)));
    }

    private static String browserUrl(PaymentMiniBrowserActivity browser) {
        return shadowOf(PaymentMiniBrowserActivity.getWebView(browser).webView).getLastLoadedUrl();
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
