package com.pelvodex.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.MMYPayMain;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/** The payment jobs as the game joins them: logged in, the page calls wanApp.pay(json), the pay screen opens. */
public abstract class PayTestBase extends HostTestBase {
    protected RecordingMainActivity main;

    /** Logs in by phone (the stand-in makes the account) with the pay channels the stand-in offers. */
    protected RecordingMainActivity loggedIn(String channels) throws Exception {
        nameNetworks();
        server.setPayChannels(channels);
        server.setRealName(server.addAccount("payer1", "secret1", "13800000009"), "张三", "110101199001011234");
        main = loginByPhone("13800000009");
        return main;
    }

    /** The game page calls wanApp.pay(json) through the interface MainActivity joined to its WebView. */
    protected void gamePays(String productName, String price) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) main.findViewById(R.id.webView)).getChildAt(0);
        Object wanApp = shadowOf(web).getJavascriptInterface("wanApp");
        assertNotNull("wanApp not joined", wanApp);
        JSONObject json = new JSONObject().put("appkey", BuildConfig.APP_KEY).put("appname", BuildConfig.APP_NAME)
                .put("roleName", "勇者").put("serverName", "一区").put("roleLevel", 12).put("productName", productName)
                .put("productPrice", price).put("productDesc", productName + "x1");
        Method pay = wanApp.getClass().getMethod("pay", String.class);
        pay.setAccessible(true);
        pay.invoke(wanApp, json.toString());
    }

    /** Names the device's networks as a device does (Robolectric's default networks have no type name). */
    protected static void nameNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** The game pays and the pay screen opens on the given tab (tapped in the channel list). */
    protected MMYPayMain payScreen(String productName, String price, String tab) throws Exception {
        gamePays(productName, price);
        waitUntil("pay types", () -> server.calls().contains("/payment/common/paytype.php "));
        settle();
        MMYPayMain pay = next(MMYPayMain.class);
        settle();
        if (tab != null) {
            ListView list = view(pay, "lv_pay_title");
            int i = pay.payTypeNames.indexOf(tab);
            assertTrue("no tab " + tab + " in " + pay.payTypeNames, i >= 0);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            settle();
        }
        return pay;
    }

    /** Clicks a view by id name inside one channel's layout (the layouts share button ids). */
    protected static void clickIn(View layout, String idName) {
        View v = layout.findViewById(ResourceUtil.getViewId(idName));
        assertNotNull("no " + idName, v);
        v.performClick();
    }

    /** Picks the row with this text in the latest choice dialog (lv_prepaid_card_choice). */
    protected void choose(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        org.junit.Assert.fail("no choice " + text);
    }

    /** Clicks a view by id name in the latest dialog. */
    protected void dialogClick(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View v = d.findViewById(ResourceUtil.getViewId(idName));
        assertNotNull("no " + idName + " in dialog", v);
        v.performClick();
    }

    /** The order is paid on the SDK's side: the pay screen asks to wait for the check; the user confirms ⇒ onTradeSuccess. Returns the ask. */
    protected String confirmPaid(final MMYPayMain pay) throws Exception {
        waitUntil("pay check dialog", () -> ShadowDialog.getLatestDialog() instanceof com.pelvodex.ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String message = ((com.pelvodex.ConfirmDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
        dialogClick("tv_btn");
        waitUntil("onTradeSuccess", () -> main.call("onTradeSuccess") != null);
        return message;
    }

    /** The pay screen shows that the payment did not go through; the user confirms ⇒ onTradeFail. */
    protected void confirmFailed(final MMYPayMain pay) throws Exception {
        waitUntil("fail dialog", () -> pay.alertDialog != null && pay.alertDialog.isShowing());
        dialogClick("btn_paycenter_dialog_button_2");
        waitUntil("onTradeFail", () -> main.call("onTradeFail") != null);
    }

    /** The callback MainActivity got carries this order and product. */
    protected void assertTrade(String call, String orderId, String product) {
        org.junit.Assert.assertEquals(call, main.calls.get(main.calls.size() - 1));
        org.junit.Assert.assertEquals(orderId, main.lastTradeIntent.getStringExtra("orderId"));
        org.junit.Assert.assertEquals(product, main.lastTradeIntent.getStringExtra("productName"));
    }

    /** The newest order the stand-in made. */
    protected String lastOrder() {
        java.util.List<String> ids = server.orderIds();
        return ids.isEmpty() ? null : ids.get(ids.size() - 1);
    }
}
