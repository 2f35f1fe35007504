package com.pelvodex.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelvodex.AppInitializer;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;

import org.junit.Test;

/** J42, J45, J46: the card and pay-later channels, each once unpaid and once paid. */
public class PayCardsTest extends PayTestBase {

    private static void typeIn(View layout, String idName, String text) {
        ((TextView) layout.findViewById(ResourceUtil.getViewId(idName))).setText(text);
    }

    /** 19pay: card type, face value, number and password; the gateway takes it, the status query answers. */
    private MMYPayMain payByPhoneCard() throws Exception {
        loggedIn("4");
        MMYPayMain pay = payScreen("钻石", "10", "充值卡");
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
        waitUntil("order", () -> lastOrder() != null);
        return pay;
    }

    /** J42 unpaid: the card is not paid ⇒ fail dialog ⇒ onTradeFail; the gateway was the stand-in. */
    @Test
    public void phoneCardUnpaidFails() throws Exception {
        MMYPayMain pay = payByPhoneCard();
        confirmFailed(pay);
        assertTrade("onTradeFail:4:0", lastOrder(), "钻石");
        assertTrue(server.calls().contains("/pgworder/orderdirect.do "));
    }

    /** J42 paid ⇒ onTradeSuccess (no further poll for cards). */
    @Test
    public void phoneCardPaidSucceeds() throws Exception {
        MMYPayMain pay = payByPhoneCard();
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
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

    /** J45 unpaid ⇒ fail dialog ⇒ onTradeFail (reported as JunNet, 12). */
    @Test
    public void junNetUnpaidFails() throws Exception {
        MMYPayMain pay = payByJunNetCard();
        confirmFailed(pay);
        assertTrade("onTradeFail:12:0", lastOrder(), "钻石");
    }

    /** J45 paid ⇒ onTradeSuccess (reported as a card payment, 4). */
    @Test
    public void junNetPaidSucceeds() throws Exception {
        MMYPayMain pay = payByJunNetCard();
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
    }

    /** J46 unpaid: the user closes the mo9 page; nothing is reported until the user gives up ⇒ onTradeFail. */
    @Test
    public void mo9ClosedThenGivenUpFails() throws Exception {
        AppInitializer.setUserPays(false);
        loggedIn("14");
        MMYPayMain pay = payScreen("钻石", "10", "先玩后付");
        clickIn(pay.mo9View, "btn_goto_pay_mo9");
        waitUntil("order", () -> lastOrder() != null);
        settle();
        assertNull(main.call("onTrade"));
        click(pay, "iv_top_return_pay_new");
        dialogClick("btn_paycenter_dialog_button_2");
        waitUntil("onTradeFail", () -> main.call("onTradeFail") != null);
        assertTrade("onTradeFail:14:0", lastOrder(), "钻石");
        assertFalse(server.isPaid(lastOrder()));
    }

    /** J46 paid: mo9 takes the order, the status poll finds it paid ⇒ onTradeSuccess (reported as 4). */
    @Test
    public void mo9PaidSucceeds() throws Exception {
        AppInitializer.setUserPays(true);
        loggedIn("14");
        MMYPayMain pay = payScreen("钻石", "10", "先玩后付");
        clickIn(pay.mo9View, "btn_goto_pay_mo9");
        waitUntil("order", () -> lastOrder() != null);
        server.markPaid(lastOrder());
        confirmPaid(pay);
        assertTrade("onTradeSuccess:4:1", lastOrder(), "钻石");
    }
}
