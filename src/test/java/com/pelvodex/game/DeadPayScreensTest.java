package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentpay.QrCodeActivity;
import com.pelvodex.paymentpay.ui.BackGameActivity;
import com.pelvodex.paymentpay.ui.GoAlipayActivity;
import com.pelvodex.paymentpay.ui.WechatQRPayLayout;
import com.pelvodex.paymentuserinfo.PaymentCenterConsumeRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pay screens nothing in the tree opens, opened while the game's payment is under way. */
public class DeadPayScreensTest extends PayTestBase {

    /** WeChat QR pay orders a code URL and shows it as a QR code; the order stays unpaid until the user pays. */
    @Test
    public void wechatQrPayShowsTheCode() throws Exception {
        MMYPayMain pay = paying();
        QrCodeActivity qr = qrPay(pay);
        assertNotNull(((ImageView) view(qr, "img_qr_code")).getDrawable());
        assertEquals("weixin://wxpay/bizpayurl?pr=" + lastOrder(), qr.getIntent().getStringExtra("weChatPay"));
        assertFalse(server.isPaid(lastOrder()));
    }

    /** The consume record lists the user's paid order of this week. */
    @Test
    public void consumeRecordListsThePaidOrder() throws Exception {
        qrPay(paying());
        server.markPaid(lastOrder());
        PaymentCenterConsumeRecord record = open(PaymentCenterConsumeRecord.class);
        waitUntil("week list", () -> DeadScreensTest.texts(record).contains(lastOrder()));
        assertTrue(DeadScreensTest.texts(record).contains("6元"));
    }

    /** The old Alipay screen shows the discount; the user leaves the cashier, so the order is reported failed. */
    @Test
    public void goAlipayShowsDiscountAndReportsCancel() throws Exception {
        paying();
        GoAlipayActivity go = open(GoAlipayActivity.class);
        waitUntil("discount", () -> "6元".contentEquals(go.realMoneyView.getText()));
        assertEquals("10折", go.rebateView.getText().toString());
        click(go, "bt_pay_goto");
        waitUntil("pay result", () -> result("com.pelvodex.payment.pay.alipay") != null);
        Intent result = result("com.pelvodex.payment.pay.alipay");
        assertEquals("failed", result.getStringExtra("payState"));
        assertEquals(lastOrder(), result.getStringExtra("orderId"));
        assertFalse(server.isPaid(lastOrder()));
    }

    /** The pay-result screen lists the platform's games; a game opens its download, 返回游戏 closes the screen. */
    @Test
    public void backGameListsGamesAndReturns() throws Exception {
        server.addSaleGame("星河赛车", "com.xinghe.race");
        BackGameActivity back = open(BackGameActivity.class);
        GridView grid = view(back, "gv_game");
        waitUntil("games", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent view = shadowOf(back).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/web/download/com.xinghe.race", view.getDataString());
        click(back, "bt_pay_back");
        assertTrue(back.isFinishing());
    }

    /** Logged in, the game asks to pay 6 元 and the pay screen opens. */
    private MMYPayMain paying() throws Exception {
        loggedIn("0,10");
        return payScreen("元宝", "6", null);
    }

    /** The WeChat QR pay page, placed in the pay screen; the user taps its pay button. */
    private QrCodeActivity qrPay(MMYPayMain pay) throws Exception {
        WechatQRPayLayout layout = new WechatQRPayLayout(pay);
        layout.payButton.performClick();
        waitUntil("qr order", () -> server.orderIds().size() > 0 && "10qr".equals(server.order(lastOrder()).get("payType")));
        settle();
        return next(QrCodeActivity.class);
    }

    private Intent result(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle();
        return activity;
    }
}
