/*
 * Shows a discounted price for an Alipay payment and, on tap, fetches an order from the server,
 * signs an order string with RSA and hands it to AlipayPaySender. onCreate wires the views and
 * immediately requests the discount, whose values reach the TextViews through priceHandler and are
 * kept in price and subsidy. requestPayOrder detaches the pay listener, shows a progress dialog
 * and, from the server reply, writes the order id, partner, seller and RSA keys into static
 * PaymentConstants fields that buildOrderInfoString and signOrder read afterwards. Each outcome
 * becomes a message code posted to ResultHandler, which closes the dialog, restores the pay
 * listener, and for code 1 verifies the result and broadcasts the payment state.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelvodex.AlipayPaySender;
import com.pelvodex.DialogAndJsonUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.RsaSigner;
import com.pelvodex.SignChecker;
import com.pelvodex.StringSegmentSwapper;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoAlipayActivity extends ZeusBaseActivity {
    
    public Button payButton, returnButton;
    public ProgressDialog progressDialog = null;
    /**
     * Created with the activity, so it is bound to the looper of the thread that builds the
     * activity; postResultMessage and AlipayPaySender both get this handler as their target.
     */
    public ResultHandler resultHandler = new ResultHandler();
    /**
     * Set to the activity in onCreate; the callbacks, the handlers and the cast to
     * GoAlipayActivity in requestPayOrder rely on that.
     */
    public Context context = null;
    /**
     * Filled from salemoney in the discount reply; buildOrderInfoString sends it as total_fee
     * unless it equals "0".
     */
    public String price;                       // 折扣后的金额
    public String subsidy;                     // 折扣扣率
    public TextView rebateView, realMoneyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        context = this;
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_goalipay"));
        initViews();
        // Called after initViews because the reply ends in priceHandler writing to rebateView and
        // realMoneyView.
        requestDiscount();
    }
    
    public final void initViews() {

        payButton = (Button) findViewById(ResourceUtil.getViewId("bt_pay_goto"));
        returnButton = (Button) findViewById(ResourceUtil.getViewId("iv_top_return2"));
        rebateView = (TextView) findViewById(ResourceUtil.getViewId("tv_rebate"));
        realMoneyView = (TextView) findViewById(ResourceUtil.getViewId("tv_real_money"));
        
        bindListeners();
    }
    
    public final void bindListeners() {
        // payListener is detached in requestPayOrder while an order request runs and is attached
        // again by ResultHandler.
        payButton.setOnClickListener(payListener);
        returnButton.setOnClickListener(finishListener);
    }
    
    public View.OnClickListener finishListener = new FinishClickListener();
    
    public View.OnClickListener payListener = new PayClickListener();
    
    /**
     * 接收price和subsidy两个参数
     * <br>显示到折扣率和实际金额的TextView上
     */
    public Handler priceHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            // msg.obj must be the map built in requestDiscount; any other message sent to this
            // handler would fail this cast with ClassCastException.
            @SuppressWarnings("unchecked")
            HashMap<String, String> obj = (HashMap<String, String>) msg.obj;
            String priceStr = obj.get("price");
            String subsidyStr = obj.get("subsidy");
            
            // A missing or empty value leaves the text from the layout; a subsidy of "8.5" is
            // shown as "8.5折" and a price of "30" as "30元".
            if (subsidyStr != null && !subsidyStr.equals("")) {
                rebateView.setText(subsidyStr + "折");
            }
            
            if (priceStr != null && !priceStr.equals("")) {
                realMoneyView.setText(priceStr + "元");
            }
            
        }
    };
    
    public final void requestDiscount() {

        // Device info is built from the current static PaymentConstants values, so ORDER_ID and
        // MMY_PAY_TYPE may still hold what an earlier order request set.
        String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,
                PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
                PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
                PaymentConstants.PRODUCT_DESC, null);

        // Names and values are paired by index, so both arrays must keep the same order and
        // length.
        String[] paraNames = new String[] { "mobileinfo", "isClient" };
        String[] paraValues = new String[] { deviceInfo, "1" };

        IRequest factory = RequestFactory.createRequestFactory();

        // Same endpoint and parameters as requestPayOrder, but this reply is read only for the
        // price fields and does not touch PaymentConstants.
        factory.request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_ALIPAY, paraNames,
                paraValues, new ResponseCallBack() {

                    @Override
                    public void onFail(Object obj) {
                        System.out.println("访问网络获取折扣价格失败...");
                        Toast.makeText(context, "访问网络获取折扣价格失败...", 0).show();
                    }

                    @Override
                    public void onSuccess(Object obj) {

                        String jsonStr = (String) obj;
                        System.out.println("折扣的信息 :" + jsonStr);

                        if (jsonStr == null || jsonStr.equals("")) {                            // 为空时不进行处理

                        } else {                                                                // 当有网络数据传来时，开始解析json数据
                            try {
                                JSONObject json = new JSONObject(jsonStr);

                                // Only status "1" counts as success; a missing status, salemoney
                                // or subsidy key throws JSONException and is reported as code 404
                                // by the catch below.
                                if (json.getString("status").equals("1")) {

                                    price = json.getString("salemoney");
                                    subsidy = json.getString("subsidy");
                                    System.out.println("折扣subsidy是 :" + subsidy + ", 折扣后金额price是 :" + price);
                                    
                                    // The values go through priceHandler instead of being set on
                                    // the views here, so the view updates run on the handler's
                                    // thread.
                                    Message msg = Message.obtain();
                                    Map<String, String> bundle = new HashMap<String, String>();
                                    bundle.put("price", price);
                                    bundle.put("subsidy", subsidy);
                                    msg.obj = bundle;
                                    priceHandler.sendMessage(msg);

                                } else {
                                    // Code 404 makes ResultHandler show the order-failed toast
                                    // even though only the discount lookup failed.
                                    postResultMessage(404);
                                    System.out.println("返回的status != 1");
                                }
                            } catch (Exception e) {
                                PaymentLog.getInstance().E("异常是 :", e);

                                postResultMessage(404);
                            }
                        }
                    }
                });
    }
    
    public final void requestPayOrder() {
        
        // The pay type is set before the device info is built so the request carries "0"; the
        // value stays in the static field for later requests.
        PaymentConstants.MMY_PAY_TYPE = "0";
        // Removing the listener blocks repeated taps while this request is in flight;
        // ResultHandler codes 4, 5 and 404 attach it again.
        payButton.setOnClickListener(null);
        
        // Closed by dismissProgressDialog, which the ResultHandler branches for codes 1, 4, 5 and
        // 404 call.
        progressDialog = ProgressDialog.show(this, "请稍候", "正在请求订单号...");
        String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,
                PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
                PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
                PaymentConstants.PRODUCT_DESC, null);
        PaymentLog.getInstance().i("deviceInfo:" + deviceInfo);
        
        String[] paraNames = new String[] { "mobileinfo", "isClient" };
        String[] paraValues = new String[] { deviceInfo, "1" };
        
        IRequest factory = RequestFactory.createRequestFactory();
        factory.request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_ALIPAY, paraNames, paraValues, new ResponseCallBack() {
            
            @Override
            public void onFail(Object obj) {
                
                // A network failure clears the shared result flag and posts code 5, which restores
                // the button and shows a network toast.
                MMYInstance.payResult = false;
                postResultMessage(5);
            }
            
            @Override
            public void onSuccess(Object obj) {

            String jsonStr = (String) obj;
            // An empty reply skips parsing and falls through to the partner check, which then uses
            // whatever partner, seller and order id PaymentConstants already held.
            if (jsonStr == null || jsonStr.equals("")) {                            // 为空时不进行处理
                
            } else {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    
                    if (json.getString("status").equals("1")) {
                        
                        // These static writes are the inputs that isPartnerConfigured,
                        // buildOrderInfoString and signOrder read below, so they must happen
                        // before the checks that follow.
                        PaymentConstants.ORDER_ID = json.getString("order_id");
                        String salemoney = json.getString("salemoney");     // 获取折扣后资金
                        System.out.println("MMYPayMain.ORDER_ID:" + PaymentConstants.ORDER_ID);
                        
                        // pay_channel_info arrives as a string holding JSON, so it is parsed a
                        // second time.
                        JSONObject channelInfo = new JSONObject(json.getString("pay_channel_info"));
                        PaymentConstants.alixPartner = channelInfo.getString("alixPartner");
                        PaymentConstants.alixSeller = channelInfo.getString("alixSeller");
                        
                        String sSpkPriv = channelInfo.getString("RSAClientPrivate");
                        String sSpkPub = channelInfo.getString("RSAClientPublic");
                        
                        // Both keys pass through StringSegmentSwapper.reorderSegments before being
                        // stored; signOrder signs with the stored RSAPrivate.
                        PaymentConstants.RSAPrivate = StringSegmentSwapper.reorderSegments(sSpkPriv);
                        PaymentConstants.RSAPublic = StringSegmentSwapper.reorderSegments(sSpkPub);
                        
                    } else {                                                // 获取订单号失败

                        String errorMess;
                        if (!json.getString("message").equals(null)) {
                            errorMess = json.getString("message");
                            PaymentToast.ToastLong(context, errorMess);

                        } else {
                            PaymentLog.getInstance().d("获取支付宝订单失败:" + json.toString());
                        }
                        // The return stops the flow here, so no order string is built or signed
                        // after a rejected request.
                        postResultMessage(404);
                        return;
                    }
                } catch (Exception e) {
                    // Any missing key in the reply, including inside pay_channel_info, ends here
                    // as code 404 without reaching the signing step.
                    PaymentLog.getInstance().E("AlipayLayout", e);
                    postResultMessage(404);
                    return;
                }
            }
                
            // Partner and seller must both be non-empty; otherwise code 404 is posted.
            if (isPartnerConfigured()) {
                
                PaymentLog.getInstance().d("orderId=" + PaymentConstants.ORDER_ID);
                String orderId = PaymentConstants.ORDER_ID;
                if (orderId != null && !orderId.equals("")) {
                    // Code 4 is queued before signing, so the dialog is closed and the button
                    // restored whether or not the send below succeeds.
                    postResultMessage(4);
                    
                    try {
                        String orderInfo = buildOrderInfoString();
                        System.out.println("order:" + orderInfo);
                        String signType = getSignType();
                        String info = orderInfo;
                        // The signature covers orderInfo exactly as built, before sign and
                        // sign_type are appended.
                        String strsign = signOrder(signType, info);
                        strsign = URLEncoder.encode(strsign);
                        // With an encoded signature S the final string is the order fields
                        // followed by &sign="S"&sign_type="RSA".
                        info += "&sign=\"" + strsign + "\"&" + getSignType();
                        
                        AlipayPaySender sender = new AlipayPaySender();
                        // The 1 matches the case in ResultHandler that parses a payment result
                        // string, and the cast relies on context being this activity.
                        boolean ret = sender.send(info, resultHandler, 1, (GoAlipayActivity)context);
                        
                        if (ret == true) {
                            // Code 3 has no case in ResultHandler and falls through to default.
                            postResultMessage(3);
                        }
                    } catch (Exception e) {
                        PaymentLog.getInstance().E("AlipayLayout", e);
                        MMYInstance.payResult = false;
                    }
                } else {
                    // A reply that left ORDER_ID null or empty is reported as code 5.
                    postResultMessage(5);
                }
            } else {
                PaymentLog.getInstance().d("缺少partner或者seller");
                postResultMessage(404);
            }
            }
        });
    }
    
    public final String buildOrderInfoString() {
        
        // Each field is written as key="value" and joined with &, with values inserted as they
        // stand.
        String orderInfo = "partner=" + "\"" + PaymentConstants.alixPartner + "\"";
        
        orderInfo += "&";
        orderInfo += "seller_id=" + "\"" + PaymentConstants.alixSeller + "\"";
        
        orderInfo += "&";
        orderInfo += "out_trade_no=" + "\"" + PaymentConstants.ORDER_ID + "\"";
        
        orderInfo += "&";
        orderInfo += "subject=" + "\"" + PaymentConstants.PRODUCT_NAME + "\"";
        
        orderInfo += "&";
        orderInfo += "body=" + "\"" + PaymentConstants.PRODUCT_DESC + "\"";
        
        orderInfo += "&";
        // The discounted price from requestDiscount wins unless it is exactly "0": price "9.50"
        // yields total_fee="9.50", while "0" falls back to PRODUCT_PRICE.
        if (!"0".equals(this.price)) {
            orderInfo += "total_fee=" + "\"" + this.price + "\"";
        } else {
            orderInfo += "total_fee=" + "\"" + PaymentConstants.PRODUCT_PRICE + "\"";
        }
        
        orderInfo += "&";
        // The notify URL is part of the string that gets signed, so it is covered by the
        // signature.
        orderInfo += "notify_url=" + "\"" + PaymentServerInterface.PELVODEX_ALIXPAY_NOTIFY_URL_NEW + "\"";
        
        orderInfo += "&payment_type=\"1\"&_input_charset=\"utf-8\"&service=\"mobile.securitypay.pay\"";
        
        orderInfo += "&payment_type=\"1\"&_input_charset=\"utf-8\"&service=\"mobile.securitypay.pay\"";

        PayTask task = new PayTask((Activity)context);
        
        return orderInfo;
    }
    
    public String signOrder(String signType, String info) {

        // Uses the private key stored by requestPayOrder, so the order reply must have been parsed
        // before this runs.
        return RsaSigner.sign(info, PaymentConstants.RSAPrivate);
    }
    
    public String getSignType() {

        // The same fragment serves as the signType argument and is appended verbatim after the
        // signature.
        return "sign_type=\"RSA\"";
    }
    
    /**
     * Receives the codes from postResultMessage and is the handler given to AlipayPaySender; only
     * code 1 reads msg.obj as text.
     */
    public class ResultHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            
            try {
                
                // Messages from postResultMessage carry a null obj, which the cast accepts; s is
                // used only by code 1.
                final String s = (String) msg.obj;
                switch (msg.what) {
                case 1:                                             // 结果处理

                    // The dialog is closed before parsing, so it goes away even if parsing or
                    // verification throws.
                    dismissProgressDialog();
                    
                    try {
                        
                        // 状态码位于"resultStatus={"之后
                        String sStatus = s.substring(s.indexOf("resultStatus=") + "resultStatus={".length(),
                                s.indexOf("};memo="));
                        
                        // Parsing runs first: "resultStatus={9000};memo={}" yields sStatus "9000",
                        // while a result lacking "};memo=" gives an end index of -1, makes
                        // substring throw and is caught below with no broadcast.
                        SignChecker signer = new SignChecker(s);                        
                        int nCheckResult = signer.check();
                        
                        // Only a check result of 1 is treated as a failed signature; any other
                        // value goes on to the broadcast.
                        if (nCheckResult == 1) {

                            PaymentLog.getInstance().d("验签失败");
                            DialogAndJsonUtil.showAlertDialog(
                                    context, 
                                    "提示", 
                                    getResources().getString(
                                            ResourceUtil.getStringId("check_sign_failed")),
                                    android.R.drawable.ic_dialog_alert);
                        } else {
                            
                            PaymentLog.getInstance().d("验签成功");
                            // The broadcast carries the order id, payState and, for failures,
                            // isCancelPay and payFailedMsg.
                            Intent intent = new Intent();
                            intent.setAction("com.pelvodex.payment.pay.alipay");
                            intent.putExtra("orderId", PaymentConstants.ORDER_ID);

                            // Only 9000 counts as success; every other code takes the failure
                            // branch.
                            if (sStatus.equals("9000")) {
                                
                                payButton.setOnClickListener(payListener);
                                intent.putExtra("payState", "success");
                            } else {

                                // The default message covers any code not listed below, and 6001
                                // keeps it too since that branch sets no message.
                                String payFailedMsg = "支付未成功,请返回游戏界面重新下单";
                                if (sStatus.equals("4000")) {
                                    payFailedMsg = "支付宝系统异常，请稍后再试";
                                } else if (sStatus.equals("4001")) {
                                    payFailedMsg = "支付宝数据格式不正常，请稍后再试";
                                } else if (sStatus.equals("4003")) {
                                    payFailedMsg = "您的支付宝账号被冻结或者不允许支付，请确认";
                                } else if (sStatus.equals("4005")) {
                                    payFailedMsg = "账号绑定失败，请稍后再试";
                                } else if (sStatus.equals("4006")) {
                                    payFailedMsg = "订单支付失败，请稍后再试";
                                } else if (sStatus.equals("6001")) {
                                    intent.putExtra("payState", "failed");
                                    intent.putExtra("isCancelPay", true);
                                } else if (sStatus.equals("6002")) {
                                    payFailedMsg = "网络连接出错，请检查网络稍后再试";
                                    intent.putExtra("payState", "failed");
                                    intent.putExtra("isCancelPay", true);
                                }
                                // These puts overwrite the branch-level extras, so every failure
                                // ends with payState "failed" and isCancelPay true only for 6001
                                // or 6002.
                                intent.putExtra("payState", "failed");
                                intent.putExtra("isCancelPay", sStatus.equals("6001") || sStatus.equals("6002"));
                                intent.putExtra("payFailedMsg", payFailedMsg);
                            }
                            // Sent only after a passing check; a failed check shows the alert
                            // dialog instead.
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        PaymentLog.getInstance().E("AlipayLayout", e);
                        // Clears the shared flag when parsing or the broadcast throws.
                        MMYInstance.payResult = false;
                    }
                    break;
                case 4:                                             // 请求订单号成功
                    
                    payButton.setOnClickListener(payListener);
                    dismissProgressDialog();
                    PaymentLog.getInstance().d("成功获取订单");
                    break;
                case 5:                                             // 请求订单号失败
                    
                    payButton.setOnClickListener(payListener);
                    dismissProgressDialog();
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), "获取订单失败，请检查网络连接状况", 0).show();
                    PaymentLog.getInstance().d("" + msg.what + "获取订单失败");
                    break;
                case 404:                                           // 获取订单失败
                    
                    // Unlike code 5, this code can come from a failed discount lookup as well as
                    // from a failed or rejected order request.
                    payButton.setOnClickListener(payListener);
                    Toast.makeText(getApplicationContext(), "获取订单失败，请稍后再试", 0).show();
                    dismissProgressDialog();
                    PaymentLog.getInstance().d("" + msg.what + "获取订单失败");
                    break;
                    
                // Code 3, posted after a successful send, ends here with no action.
                default:
                    
                    break;
                }
            } catch (Exception e) {
                // Any exception outside the code-1 block is only logged, so the handler keeps
                // running.
                PaymentLog.getInstance().E("AlipayLayout", e);
            }
        }
    }
    
    public class PayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Each tap starts a fresh order request; requestPayOrder removes this listener until a
            // result code restores it.
            requestPayOrder();
        }
    }

    /**
     * 发送消息给结果处理的Handler
     * 
     * @param what 消息类型
     */
    public final void postResultMessage(int what) {
        
        // The message has no obj, which ResultHandler tolerates for every code other than 1.
        Message message = new Message();
        message.what = what;
        resultHandler.sendMessage(message);
    }
    
    /**
     * 点击返回按钮时关闭页面
     */
    public class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            finish();
        }
    }

    /**
     * 检查支付宝的partner和seller是否都已配置
     * 
     * @return 都已配置返回true，否则返回false
     */
    public final boolean isPartnerConfigured() {
        String partner = PaymentConstants.alixPartner;
        String seller = PaymentConstants.alixSeller;
        // Empty strings count as missing, the same as null.
        return !(partner == null || partner.length() <= 0 || seller == null || seller
                .length() <= 0);
    }
    
    /**
     * 关闭进度对话框
     */
    public final void dismissProgressDialog() {
        try {
            // Nulling the field after dismissing makes later calls do nothing, since several
            // result codes can call this for one dialog.
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // dismiss can throw if the window is already gone; the catch keeps that from reaching
            // ResultHandler.
            PaymentLog.getInstance().E("AlipayLayout", e);
        }
    }
}
