package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The game's pay call, the pay screen, coupons. */
public class PayJobsTest extends PayTestBase {

    /** Not logged in ⇒ toast and the login screen; once logged in the same call opens the pay screen. */
    @Test
    public void payWhenLoggedOutAsksForLoginFirst() throws Exception {
        nameNetworks();
        server.addAccount("payer1", "secret1", "13800000009");
        main = startMain();
        next(PaymentCenterCodeLogin.class);
        gamePays("金币", "6");
        assertEquals("请登录之后再使用支付功能！", ShadowToast.getTextOfLatestToast());
        PaymentCenterCodeLogin login = next(PaymentCenterCodeLogin.class);
        type(login, "et_login_phone", "13800000009");
        click(login, "sendCode");
        waitUntil("code sent", () -> server.codeFor("13800000009") != null);
        type(login, "et_code", server.codeFor("13800000009"));
        click(login, "btn_login_login");
        waitUntil("login callback", () -> main.call("onLoginSuccess") != null);
        MMYPayMain pay = payScreen("金币", "6", null);
        assertEquals("payer1", ((TextView) view(pay, "tv_account_name_value")).getText().toString());
        assertEquals("金币", ((TextView) view(pay, "tv_product_name_value")).getText().toString());
    }

    /** Tabs from pay_channel, the discount and the service card; giving up ⇒ onTradeFail with the product. */
    @Test
    public void payScreenShowsChannelsDiscountAndGivingUpFails() throws Exception {
        server.setDiscount("8");
        loggedIn("0,10,43,8");
        MMYPayMain pay = payScreen("金币", "10", null);
        assertEquals(Arrays.asList("支付宝", "微信支付", "蚂蚁券", "银行卡"), pay.payTypeNames);
        assertEquals(4, ((ListView) view(pay, "lv_pay_title")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(pay, "ll_after_rebate").getVisibility());
        assertEquals("8元", ((TextView) view(pay, "tv_after_rebate")).getText().toString());
        assertEquals("客服小蚂蚁", ((TextView) pay.alipayLayout.findViewById(ResourceUtil.getViewId("tv_customer_name"))).getText().toString());
        assertEquals("800000", ((TextView) pay.alipayLayout.findViewById(ResourceUtil.getViewId("ll_tv_qq"))).getText().toString());
        click(pay, "iv_top_return_pay_new");
        dialogClick("btn_paycenter_dialog_button_2");
        waitUntil("onTradeFail", () -> main.call("onTradeFail") != null);
        assertEquals("金币", main.lastTradeIntent.getStringExtra("productName"));
        assertEquals("10", main.lastTradeIntent.getStringExtra("productPrice"));
        assertTrue(pay.isFinishing());
        assertNull(main.call("onTradeSuccess"));
    }

    /** Channel 10 holds a 0 and 43 a 4, yet Alipay is not offered, while the card (4) beside them is; the list and the pages stay the same. */
    @Test
    public void channelsWithoutAlipayOfferNoAlipay() throws Exception {
        loggedIn("4,10,43");
        MMYPayMain pay = payScreen("金币", "6", null);
        assertEquals(Arrays.asList("微信支付", "蚂蚁券", "充值卡"), pay.payTypeNames);
        assertEquals("微信支付", ((ListView) view(pay, "lv_pay_title")).getAdapter().getItem(0));
    }

    /** Picks the i-th coupon in the coupon dialog. */
    private void pickCoupon(MMYPayMain pay, int i) {
        click(pay, "tv_coupon_linear");
        ListView list = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("listView"));
        list.getAdapter().getView(i, null, list).performClick();
    }

    /** 3元 and 5元 coupons on 10元, the 5元 one tapped ⇒ its label, total 5.0元; the Alipay order carries it. */
    @Test
    public void couponLowersThePrice() throws Exception {
        PayTask.setUserPays(true);
        loggedIn("0,10");
        server.addCoupon(server.uidOf("payer1"), 3);
        String coupon = server.addCoupon(server.uidOf("payer1"), 5);
        MMYPayMain pay = payScreen("金币", "10", "支付宝");
        assertEquals("可使用优惠券", ((TextView) view(pay, "tv_coupon")).getText().toString());
        pickCoupon(pay, 1);
        assertEquals("满5元减5元", ((TextView) view(pay, "tv_coupon")).getText().toString());
        assertEquals("5.0元", ((TextView) view(pay, "tv_Thesum")).getText().toString());
        click(pay, "btn_goto_pay_alipay");
        waitUntil("order", () -> lastOrder() != null);
        assertEquals(coupon, server.order(lastOrder()).get("coupon"));
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:0:1", lastOrder(), "金币");
    }

    /** A coupon that covers the whole price pays the order by itself ⇒ onTradeSuccess (reported as 43). */
    @Test
    public void couponCoveringThePricePays() throws Exception {
        loggedIn("0,10");
        server.addCoupon(server.uidOf("payer1"), 10);
        MMYPayMain pay = payScreen("金币", "10", "支付宝");
        pickCoupon(pay, 0);
        assertEquals("0.0元", ((TextView) view(pay, "tv_Thesum")).getText().toString());
        click(pay, "btn_goto_pay_alipay");
        confirmPaid(pay);
        assertEquals("onTradeSuccess:43:1", main.call("onTradeSuccess"));
        assertTrue(server.calls().contains("/payment/promote/usecoupon "));
        assertTrue(server.orderIds().isEmpty());
    }
}
