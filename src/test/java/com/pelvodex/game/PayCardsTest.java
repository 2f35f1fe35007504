package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.AppInitializer;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** The card and pay-later channels, each once unpaid and once paid. */
public class PayCardsTest extends PayTestBase {

    private static void typeIn(View layout, String idName, String text) {
        ((TextView) layout.findViewById(ResourceUtil.getViewId(idName))).setText(text);
    }

    /** 19pay: card type, face value, number and password; the gateway takes it, the status query answers. */
    private MMYPayMain payByPhoneCard(String price) throws Exception {
        loggedIn("4");
        MMYPayMain pay = payScreen("钻石", price, "充值卡");
        View card = pay.prepaidView;
        clickIn(card, "la_prepaid_card_type_content");
        choose("全国移动充值卡");
        settle();
        clickIn(card, "la_prepaid_card_price_content");
        choose("10元");
        settle();
        typeIn(card, "et_prepaid_card_number", "12345678901234567");
        typeIn(card, "et_prepaid_card_pass", "123456789012345678");
        clickIn(card, "btn_goto_pay_prepaid_card");
        if (!"10".equals(price)) {
            dialogClick("btn_paycenter_dialog_button_2"); // the card is worth more: the surplus becomes 蚂蚁币
        }
        waitUntil("order", () -> lastOrder() != null);
        return pay;
    }

    /** Prepaid card unpaid: the card is not paid ⇒ fail dialog ⇒ onTradeFail; the gateway was the stand-in. */
    @Test
    public void phoneCardUnpaidFails() throws Exception {
        MMYPayMain pay = payByPhoneCard("10");
        confirmFailed(pay);
        assertTrade("onTradeFail:4:0", lastOrder(), "钻石");
        assertTrue(server.calls().contains("/pgworder/orderdirect.do "));
    }

    /** Prepaid card paid with a 10元 card for 6元 ⇒ the surplus credited as 蚂蚁币 and said so ⇒ onTradeSuccess (no further poll). */
    @Test
    public void phoneCardPaidSucceeds() throws Exception {
        MMYPayMain pay = payByPhoneCard("6");
        server.markPaid(lastOrder());
        assertEquals("正在验证支付有效性，商品将稍后发送到您的账户，余额将转换为蚂蚁币", confirmPaid(pay));
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
        assertEquals(4.0, (Double) server.accountInfo(server.uidOf("payer1")).get("coin"), 0);
    }

    private MMYPayMain payByJunNetCard() throws Exception {
        loggedIn("12");
        MMYPayMain pay = payScreen("钻石", "10", "骏网卡");
        View card = pay.junNetView;
        typeIn(card, "et_junnet_card_number", "1234567890123456");
        typeIn(card, "et_junnet_card_pass", "1234567890123456");
        typeIn(card, "et_junnet_card_price", "10");
        clickIn(card, "btn_goto_pay_junnet_card");
        waitUntil("order", () -> lastOrder() != null);
        return pay;
    }

    /** JunNet card unpaid ⇒ fail dialog ⇒ onTradeFail (reported as JunNet, 12). */
    @Test
    public void junNetUnpaidFails() throws Exception {
        MMYPayMain pay = payByJunNetCard();
        confirmFailed(pay);
        assertTrade("onTradeFail:12:0", lastOrder(), "钻石");
    }

    /** JunNet card paid ⇒ onTradeSuccess (reported as a card payment, 4). */
    @Test
    public void junNetPaidSucceeds() throws Exception {
        MMYPayMain pay = payByJunNetCard();
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
    }

    /** mo9 pay-later paid: the mo9 page is left, the status poll finds the order paid ⇒ onTradeSuccess (reported as 4). */
    @Test
    public void mo9PaidSucceeds() throws Exception {
        loggedIn("14");
        MMYPayMain pay = payScreen("钻石", "10", "先玩后付");
        clickIn(pay.mo9View, "btn_goto_pay_mo9");
        waitUntil("order", () -> lastOrder() != null);
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
    }

    /** mo9: the user backs out of the mo9 page ⇒ fail dialog ⇒ onTradeFail (reported as JunNet, 12). */
    @Test
    public void mo9CancelledFails() throws Exception {
        AppInitializer.setUserCancels(true);
        try {
            loggedIn("14");
            MMYPayMain pay = payScreen("钻石", "10", "先玩后付");
            clickIn(pay.mo9View, "btn_goto_pay_mo9");
            confirmFailed(pay);
            assertTrade("onTradeFail:12:0", lastOrder(), "钻石");
        } finally {
            AppInitializer.setUserCancels(false);
        }
    }

    /** mo9: the status poll gets an empty answer ⇒ onTradeFail, and the polling ends there (no later poll finds it paid). */
    @Test
    public void mo9EmptyStatusFailsAndStopsPolling() throws Exception {
        loggedIn("14");
        server.setPayStatusEmpty(true);
        MMYPayMain pay = payScreen("钻石", "10", "先玩后付");
        clickIn(pay.mo9View, "btn_goto_pay_mo9");
        confirmFailed(pay);
        server.setPayStatusEmpty(false);
        server.markPaid(lastOrder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the next poll was due after 10 s
        settle();
        assertTrade("onTradeFail:12:0", lastOrder(), "钻石");
        assertEquals(1, Collections.frequency(server.calls(), "/payment/mo9_new/return_data.php "));
    }
}
