package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 蚂蚁币 and the codes that charge it. */
public class PayCoinTest extends PayTestBase {

    private String uid() {
        return server.uidOf("payer1");
    }

    /** 蚂蚁币 unpaid: too few coins ⇒ the server refuses ⇒ fail dialog ⇒ onTradeFail. */
    @Test
    public void coinShortFails() throws Exception {
        loggedIn("0,6");
        MMYPayMain pay = payScreen("钻石", "10", "蚂蚁币");
        clickIn(pay.mayiCoinView, "btn_goto_pay_mayicoin");
        confirmFailed(pay);
        assertTrade("onTradeFail:6:0", lastOrder(), "钻石");
        assertEquals(0.0, (Double) server.accountInfo(uid()).get("coin"), 0);
    }

    /** 蚂蚁币 paid: enough coins and a pay password set ⇒ password dialog ⇒ coins used ⇒ onTradeSuccess. */
    @Test
    public void coinWithPayPasswordPays() throws Exception {
        server.setPayPassSet(true);
        loggedIn("0,6");
        server.addCoin(uid(), 15);
        MMYPayMain pay = payScreen("钻石", "10", "蚂蚁币");
        clickIn(pay.mayiCoinView, "btn_goto_pay_mayicoin");
        waitUntil("pay password", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("et_paycenter_dialog")) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("et_paycenter_dialog"))).setText("123456");
        dialogClick("btn_paycenter_dialog_button_2");
        confirmPaid(pay);
        assertTrade("onTradeSuccess:6:1", lastOrder(), "钻石");
        assertEquals(5.0, (Double) server.accountInfo(uid()).get("coin"), 0);
    }

    private MMYPayMain chargeWithCard(String cardPass) throws Exception {
        loggedIn("0,6");
        MMYPayMain pay = payScreen("钻石", "10", "蚂蚁币");
        View coin = pay.mayiCoinView;
        clickIn(coin, "tv_mayicoin_charge");
        ((TextView) coin.findViewById(ResourceUtil.getViewId("et_mayicoin_card_charge"))).setText(cardPass);
        clickIn(coin, "btn_mayicoin_card_charge_sibmit");
        return pay;
    }

    /** 蚂蚁币 card unpaid: an unknown card ⇒ message, coins unchanged, the pay screen stays. */
    @Test
    public void unknownCardChargesNothing() throws Exception {
        server.addCard("CARD8888", 20);
        MMYPayMain pay = chargeWithCard("CARD0000");
        waitUntil("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("蚂蚁卡失败"));
        assertEquals(0.0, (Double) server.accountInfo(uid()).get("coin"), 0);
        assertTrue(!pay.isFinishing());
        assertNull(main.call("onTrade"));
    }

    /** 蚂蚁币 card paid: a known card ⇒ "蚂蚁币充值成功", coins added, the pay screen closes. */
    @Test
    public void cardChargesCoins() throws Exception {
        server.addCard("CARD8888", 20);
        MMYPayMain pay = chargeWithCard("CARD8888");
        waitUntil("charged", () -> "蚂蚁币充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20.0, (Double) server.accountInfo(uid()).get("coin"), 0);
        assertTrue(pay.isFinishing());
    }

    /** Picks the first code in the code dialog of a first/continue-code layout and pays with it. */
    private void payWithFirstCode(View layout, String rowId) throws Exception {
        clickIn(layout, rowId);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("gv_continue_code_dialog"));
        grid.getAdapter().getView(0, null, grid).performClick();
        dialogClick("bt_continue_code_ok_dialog");
        clickIn(layout, "btn_goto_pay_frist_mayicoin");
    }

    /** First-charge code unpaid: no first-charge code ⇒ "您还未选择续充码", nothing reported. */
    @Test
    public void firstCodeWithoutCodesPaysNothing() throws Exception {
        loggedIn("15");
        MMYPayMain pay = payScreen("钻石", "10", "首充码");
        clickIn(pay.firstMayiCoinView, "btn_goto_pay_frist_mayicoin");
        assertEquals("您还未选择续充码", ShadowToast.getTextOfLatestToast());
        assertNull(main.call("onTrade"));
    }

    /** First-charge code paid: the code is redeemed for paytype 15 ⇒ "首充码充值成功" ⇒ onTradeSuccess. */
    @Test
    public void firstCodePays() throws Exception {
        loggedIn("15");
        server.addCode(uid(), "1", "FIRST10", 10);
        MMYPayMain pay = payScreen("钻石", "10", "首充码");
        payWithFirstCode(pay.firstMayiCoinView, "rl_first_code");
        confirmPaid(pay);
        assertEquals("onTradeSuccess:6:1", main.call("onTradeSuccess"));
        assertEquals("钻石", main.lastTradeIntent.getStringExtra("productName"));
        assertEquals(10.0, (Double) server.accountInfo(uid()).get("coin"), 0);
    }

    /** Continue code unpaid: no continue code ⇒ "您还未选择续充码", nothing reported. */
    @Test
    public void continueCodeWithoutCodesPaysNothing() throws Exception {
        loggedIn("15");
        MMYPayMain pay = payScreen("钻石", "10", "续充码");
        clickIn(pay.continueMayiCoinView, "btn_goto_pay_frist_mayicoin");
        assertEquals("您还未选择续充码", ShadowToast.getTextOfLatestToast());
        assertNull(main.call("onTrade"));
    }

    /** Continue code paid ⇒ onTradeSuccess. */
    @Test
    public void continueCodePays() throws Exception {
        loggedIn("15");
        server.addCode(uid(), "2", "MORE10", 10);
        MMYPayMain pay = payScreen("钻石", "10", "续充码");
        payWithFirstCode(pay.continueMayiCoinView, "rl_continue_code");
        confirmPaid(pay);
        assertEquals("onTradeSuccess:6:1", main.call("onTradeSuccess"));
        assertEquals(10.0, (Double) server.accountInfo(uid()).get("coin"), 0);
    }
}
