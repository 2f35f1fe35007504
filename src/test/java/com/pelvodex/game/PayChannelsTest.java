package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.payeco.android.plugin.loading.PayecoPluginLoadingActivity;
import com.pelvodex.paymentpay.MMYPayMain;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Instrumentation;
import org.robolectric.util.ReflectionHelpers;

/** The app/bank channels, each once unpaid (the user leaves the SDK) and once paid. */
public class PayChannelsTest extends PayTestBase {

    /** Alipay unpaid: the cashier is left without paying ⇒ fail dialog ⇒ onTradeFail with the order. */
    @Test
    public void alipayCancelledFails() throws Exception {
        PayTask.setUserPays(false);
        loggedIn("0,10,43");
        MMYPayMain pay = payScreen("金币", "6", "支付宝");
        click(pay, "btn_goto_pay_alipay");
        confirmFailed(pay);
        assertTrade("onTradeFail:0:0", lastOrder(), "金币");
    }

    /** Alipay paid: cashier pays, the server marks the order ⇒ onTradeSuccess, then the status poll confirms it. */
    @Test
    public void alipayPaidSucceeds() throws Exception {
        PayTask.setUserPays(true);
        loggedIn("0,10,43");
        MMYPayMain pay = payScreen("金币", "6", "支付宝");
        click(pay, "btn_goto_pay_alipay");
        waitUntil("order", () -> lastOrder() != null);
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:0:1", lastOrder(), "金币");
        waitUntil("status poll", () -> "实际支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.call("onTradeFail"));
    }

    private MMYPayMain wechatPays() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WXAPIFactory.WECHAT_PACKAGE;
        wx.versionCode = 0x22000001;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        loggedIn("0,10,43");
        MMYPayMain pay = payScreen("金币", "6", "微信支付");
        clickIn(pay.wechatPayLayout, "btn_goto_pay_alipay");
        waitUntil("WeChat asked", () -> WXAPIFactory.lastPayReq() != null && MMYPayMain.wechatCheckPending);
        assertEquals("wx" + lastOrder(), WXAPIFactory.lastPayReq().prepayId);
        return pay;
    }

    /** The user leaves WeChat and is back on the pay screen. */
    private static void backFromWechat(MMYPayMain pay) {
        Instrumentation in = ReflectionHelpers.getField(pay, "mInstrumentation");
        in.callActivityOnPause(pay);
        in.callActivityOnResume(pay);
    }

    /** WeChat unpaid: back from WeChat, the server says unpaid three times ⇒ fail dialog ⇒ onTradeFail. */
    @Test
    public void wechatUnpaidFails() throws Exception {
        MMYPayMain pay = wechatPays();
        backFromWechat(pay);
        confirmFailed(pay);
        assertTrade("onTradeFail:10:0", lastOrder(), "金币");
    }

    /** WeChat paid: back from WeChat, the server says paid ⇒ onTradeSuccess. */
    @Test
    public void wechatPaidSucceeds() throws Exception {
        MMYPayMain pay = wechatPays();
        server.markPaid(lastOrder());
        backFromWechat(pay);
        confirmPaid(pay);
        assertTrade("onTradeSuccess:10:1", lastOrder(), "金币");
        waitUntil("status poll", () -> "实际支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Vouchers unpaid: without vouchers the server refuses the order ⇒ fail dialog ⇒ onTradeFail. */
    @Test
    public void voucherRefusedFails() throws Exception {
        loggedIn("0,10,43");
        MMYPayMain pay = payScreen("金币", "6", "蚂蚁券");
        click(pay, "btn_goto_pay_mayiroll");
        dialogClick("btn_paycenter_dialog_button_2");
        confirmFailed(pay);
        assertEquals("onTradeFail:43:0", main.call("onTradeFail"));
        assertTrue(server.orderIds().isEmpty());
    }

    /** Vouchers paid: enough vouchers ⇒ the server pays the order ⇒ onTradeSuccess with that order, no status poll failing after it. */
    @Test
    public void voucherPaid() throws Exception {
        loggedIn("0,10,43");
        server.grantVoucher(server.uidOf("payer1"), 10);
        MMYPayMain pay = payScreen("金币", "6", "蚂蚁券");
        click(pay, "btn_goto_pay_mayiroll");
        dialogClick("btn_paycenter_dialog_button_2");
        confirmPaid(pay);
        assertTrade("onTradeSuccess:43:1", lastOrder(), "金币");
        assertTrue(server.isPaid(lastOrder()));
        Thread.sleep(2500);
        settle();
        assertNull(main.call("onTradeFail"));
    }

    /** The plugin activity the pay screen started for a result answers; the pay screen gets its result. */
    private void pluginAnswers(MMYPayMain pay) {
        Intent started = shadowOf(pay).getNextStartedActivityForResult().intent;
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        shadowOf(pay).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    /** UnionPay unpaid: the UnionPay plugin is cancelled ⇒ fail dialog ⇒ onTradeFail. */
    @Test
    public void unionPayCancelledFails() throws Exception {
        PayActivity.setUserPays(false);
        loggedIn("8");
        MMYPayMain pay = payScreen("金币", "6", "银行卡");
        click(pay, "btn_goto_pay_union");
        waitUntil("order", () -> lastOrder() != null);
        settle();
        pluginAnswers(pay);
        confirmFailed(pay);
        assertTrade("onTradeFail:8:0", lastOrder(), "金币");
    }

    /** UnionPay: the order carries the price in fen, to the fen (2.10元 ⇒ 210). */
    @Test
    public void unionPayOrderInFen() throws Exception {
        PayActivity.setUserPays(false);
        loggedIn("8");
        MMYPayMain pay = payScreen("金币", "2.10", "银行卡");
        click(pay, "btn_goto_pay_union");
        waitUntil("order", () -> lastOrder() != null);
        assertEquals(210.0, (Double) server.order(lastOrder()).get("money"), 0);
    }

    /** UnionPay paid ⇒ onTradeSuccess. */
    @Test
    public void unionPayPaidSucceeds() throws Exception {
        PayActivity.setUserPays(true);
        loggedIn("8");
        MMYPayMain pay = payScreen("金币", "6", "银行卡");
        click(pay, "btn_goto_pay_union");
        waitUntil("order", () -> lastOrder() != null);
        settle();
        server.markPaid(lastOrder());
        pluginAnswers(pay);
        confirmPaid(pay);
        assertTrade("onTradeSuccess:8:1", lastOrder(), "金币");
        waitUntil("status poll", () -> "实际支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Payeco unpaid: the Payeco plugin answers W101 ⇒ fail dialog ⇒ onTradeFail. */
    @Test
    public void payecoCancelledFails() throws Exception {
        PayecoPluginLoadingActivity.setUserPays(false);
        loggedIn("13");
        MMYPayMain pay = payScreen("金币", "6", "银行卡");
        click(pay, "btn_goto_pay_union");
        waitUntil("order", () -> lastOrder() != null);
        settle();
        next(PayecoPluginLoadingActivity.class);
        confirmFailed(pay);
        assertTrade("onTradeFail:13:0", lastOrder(), "金币");
    }

    /** Payeco paid ⇒ onTradeSuccess. */
    @Test
    public void payecoPaidSucceeds() throws Exception {
        PayecoPluginLoadingActivity.setUserPays(true);
        loggedIn("13");
        MMYPayMain pay = payScreen("金币", "6", "银行卡");
        click(pay, "btn_goto_pay_union");
        waitUntil("order", () -> lastOrder() != null);
        settle();
        server.markPaid(lastOrder());
        next(PayecoPluginLoadingActivity.class);
        confirmPaid(pay);
        assertTrade("onTradeSuccess:13:1", lastOrder(), "金币");
        waitUntil("status poll", () -> "实际支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
