/*
 * Builds a payment panel that lets the user pick a card type, fetches an order from the server and
 * hands the returned order data to a payment plugin activity. A tap on the pay button runs
 * requestOrder, which posts the order request; the response callback parses the reply into
 * submitOrder and reports success or failure as message code 200 or 201 to ResultHandler. The 200
 * branch calls startPayment, which copies submitOrder into an UpPay request and launches the
 * plugin. The progress dialog, the pay button's listener and submitOrder are shared state between
 * the request, its callback and the handler.
 */
package com.pelvodex.paymentpay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.BankAdapter;
import com.pelvodex.MessageConverter;
import com.pelvodex.OrderNumberGenerator;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentpay.util.unionpay.objects.SubmitOrder;
import com.pelvodex.paymentpay.util.unionpay.objects.UpPay;
import com.pelvodex.paymentuserinfo.VerificationActivity;
import com.payeco.android.plugin.loading.PayecoPluginLoadingActivity;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 选择银联卡支付
 */
public class UnionPayLayout extends FrameLayout {

    /**
     * Kept for inflating views, showing toasts and dialogs, and building the device info sent with
     * the order request.
     */
    public Context context = null;

    /**
     * Set by requestOrder and dismissed and reset to null by whichever ResultHandler branch runs.
     */
    public ProgressDialog progressDialog = null;

    public RelativeLayout rootView = null;
    public RelativeLayout creditCardLayout = null;
    public RelativeLayout creditCardSelectedLayout = null;

    public RelativeLayout savingsCardLayout = null;
    public Button unionPayButton = null;
    public GridView bankGridView = null;
    public BankAdapter bankAdapter = null;
    //银联支付相关
    public SubmitOrder submitOrder = null;
    /**
     * Built fresh on each startPayment call from the current submitOrder.
     */
    public UpPay upPay = null;

    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that constructs this layout; the request callback reaches the UI only
     * through this handler.
     */
    public Handler handler = null;

    /**
     * The order matters: initViews assigns bankGridView, which initBankGrid needs. clickListener
     * is a field initializer, so it is already set by the time bindListeners runs inside
     * initViews.
     */
    public UnionPayLayout(Context context) {
        super(context);
        this.context = context;
        handler = new ResultHandler();
        initViews();
        initBankGrid();
    }

    /**
     * 初始化支持银行【GridView】
     */
    public final void initBankGrid() {
        // Screen width picks the column count: 480 or less keeps 3 columns, anything wider uses 4.
        int width = PaymentScreenUtil.getScreenWidth(context);

        String[] bankNames = {"工商银行", "建设银行", "农业银行", "招商银行", "交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行", "广州银行", "中信银行", "广州农商", "广东农信", "中国银行", "民生银行", "深圳银行"};
        int[] bankIds = {ResourceUtil.getDrawableId("pay_gongshang_bank"), ResourceUtil.getDrawableId("pay_jianshe_bank"), ResourceUtil.getDrawableId("pay_nongye_bank"),
                ResourceUtil.getDrawableId("pay_zhaoshang_bank"), ResourceUtil.getDrawableId("pay_jiaotong_bank"), ResourceUtil.getDrawableId("pay_guangda_bank"), ResourceUtil.getDrawableId("pay_huaxia_bank"),
                ResourceUtil.getDrawableId("pay_guangfa_bank"), ResourceUtil.getDrawableId("pay_xingye_bank"), ResourceUtil.getDrawableId("pay_guangzhou_bank"), ResourceUtil.getDrawableId("pay_zhongxin_bank"), ResourceUtil.getDrawableId("pay_guangzhou_nongshang_bank")
                , ResourceUtil.getDrawableId("pay_guangdong_nongxin_bank"), ResourceUtil.getDrawableId("pay_china_bank"), ResourceUtil.getDrawableId("pay_minsheng_bank"), ResourceUtil.getDrawableId("pay_shenzhen_bank")};

        // The names and drawable IDs are matched by index, so both arrays must stay the same
        // length and order.
        bankAdapter = new BankAdapter(context, bankNames, bankIds);
        bankGridView.setAdapter(bankAdapter);
        bankGridView.setNumColumns(3);

        if (width > 480) {
            bankGridView.setNumColumns(4);
        }
        // 取消GridView点击时的黄色背景。
        bankGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 对金额格式处理
     */
    public final String formatAmount(String payAmount) {
        // Null or empty input skips the block and returns null; text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        double amount = 0;
        String SalePrice = null;
        if (!TextUtils.isEmpty(payAmount)) {
            amount = Double.parseDouble(payAmount);
            DecimalFormat df = new DecimalFormat();
            // The pattern pads to nine integer digits and two decimals with no grouping, so "12.5"
            // becomes "000000012.50".
            df.applyPattern("000000000.00");
            SalePrice = df.format(amount);
        }
        return SalePrice;
    }

    /**
     * Routes a status code (200 success, 201 failure) to ResultHandler, which does the UI work on
     * the handler's thread.
     */
    public final void sendMessage(int status) {
        Message message = new Message();
        message.what = status;
        handler.sendMessage(message);
    }

    public final void initViews() {
        // The inflated layout fills this FrameLayout; all the fields below are looked up inside
        // it.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("paycenter_layout_unionpay2"), null);
        addView(rootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        creditCardLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card"));
        creditCardSelectedLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card_selected"));
        savingsCardLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_savings_card"));

        // The bank grid is searched inside the savings-card layout, not from rootView.
        bankGridView = (GridView) savingsCardLayout.findViewById(ResourceUtil.getViewId("gv_pay_savings_card_support_bank"));
        unionPayButton = (Button) rootView.findViewById(ResourceUtil.getViewId("btn_goto_pay_union"));
       
        TextView titleTv = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_channel_version_unionpay"));
        // The channel and the stored "paycid" preference are joined into the label; if the
        // preference is missing, string concatenation shows the text "null".
        titleTv.setText("v4.1.5" + "  " + PaymentDevice.getChanelFromXml(context) + " - "
                + PaymentSharedPerferenceUtil.getInstance(context).getString("paycid", null));
        
        bindListeners();
    }

    /**
     * Requires submitOrder to be filled by a successful order response; ResultHandler calls this
     * only on code 200, after setting the description and back-end URL.
     */
    public final void startPayment() {

        upPay = new UpPay();
        upPay.setApplication("upPay.Req");
        upPay.setMerchantName(submitOrder.getMerchantName());
        upPay.setMerchantId(submitOrder.getMerchantId());
        upPay.setMerchantOrderTime(submitOrder.getMerchantOrderTime());
        upPay.setMerchantOrderId(submitOrder.getMerchantOrderId());
        upPay.setMerchantOrderAmt(submitOrder.getMerchantOrderAmt());
        upPay.setMerchantOrderDesc(submitOrder.getMerchantOrderDesc());
        upPay.setTransTimeout(submitOrder.getTransTimeout());
        upPay.setBackEndUrl(submitOrder.getBackEndUrl());
        upPay.setSign(submitOrder.getSign());
        upPay.setMerchantPublicCert(submitOrder.getMerchantPublicCert());

        // The intent's component is built from the application context, but it is started with
        // this view's context.
        Intent intent = new Intent(context.getApplicationContext(),
                PayecoPluginLoadingActivity.class);
        if (upPay != null) {
            // The UpPay object is serialized with MessageConverter and passed as the "upPay.Req"
            // extra, next to the "Broadcast" and "Environment" extras.
            String s = MessageConverter.toMessage(upPay);
            PaymentLog.getInstance().d("调用插件报文：" + s);
            intent.putExtra("Broadcast", "com.pelvodex.peyment.unionpay2");
            intent.putExtra("Environment", "01");
            intent.putExtra("upPay.Req", s);
            getContext().startActivity(intent);
        } else {
            Toast.makeText(context, "请重新获取订单", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 绑定响应监听事件
     */
    public final void bindListeners() {
        // Both views share one ClickHandler, which tells them apart by reference.
        unionPayButton.setOnClickListener(clickListener);
        creditCardLayout.setOnClickListener(clickListener);

        bankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 隐藏信用卡被选中的Layout。
                creditCardSelectedLayout.setVisibility(View.GONE);
                // Picking a bank hides the credit-card overlay; picking credit card clears the
                // grid selection, so only one of the two is marked at a time.
                bankAdapter.selectedPosition = position;
                bankAdapter.notifyDataSetChanged();
            }
        });
    }

    public OnClickListener clickListener = new ClickHandler();

    public class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            // When verification is needed, every click is ignored, including the pay button.
            if (VerificationActivity.needsVerification(getContext())) {
                return;
            }
            if (v == unionPayButton) {
                requestOrder();
            } else if (v == creditCardLayout) {
                // 需要取消掉GridView中被选中的所有Item
                bankAdapter.selectedPosition = -1;
                bankAdapter.notifyDataSetChanged();
                // 将信用卡选中的Layout显示出来。
                creditCardSelectedLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 请求订单
     */
    public final void requestOrder() {
    	
    	// Sets a shared constant that getMMYDeviceInfo below reads as the pay type.
    	PaymentConstants.MMY_PAY_TYPE = "13";

        // Removing the listener blocks repeat taps while a request is in flight; both
        // ResultHandler branches put it back.
        unionPayButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

        // One generated number fills the order id, order time and timeout fields.
        String order_no_str = OrderNumberGenerator.getInstance().nextOrderNumber();
        JSONObject object = new JSONObject();
        try {
            object.put("merchantName", "示例商户有限公司");
            object.put("merchantId", "");
            object.put("merchantOrderId", order_no_str);
            object.put("merchantOrderTime", order_no_str);
            // The amount goes through formatAmount, so an empty price puts a null value under this
            // key.
            object.put("merchantOrderAmt", formatAmount(PaymentConstants.PRODUCT_PRICE));
            object.put("merchantOrderDesc", PaymentConstants.PRODUCT_DESC);
            object.put("merchanttransTimeout", order_no_str);
            object.put("merchantapplication", "SubmitOrder.Req");
            object.put("merchantversion", "1.1.0");
            object.put("merchantbackEndUrl", PaymentServerInterface.PELVODEX_PAYECO2_NOTIFY_URL);
            object.put("merchantsign", "");
            object.put("merchantPublicCert", "");
        } catch (Exception e) {
            // On a JSON error the partly built object is still sent.
            PaymentLog.getInstance().E("UnionPayLayout", e);
        }

        String _request_str = object.toString();
        PaymentLog.getInstance().d("======请求订单   请求报文=====" + _request_str);
        // The order JSON travels inside the device-info string, which is posted as the single
        // "mobileinfo" form value.
        String mobileinfo = PaymentDevice.getMMYDeviceInfo(context, PaymentConstants.ORDER_ID,
                PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
                PaymentConstants.PRODUCT_DESC, _request_str);
        String[] keys = new String[]{"mobileinfo"};
        String[] values = new String[]{mobileinfo};

        RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_PAYECO2, keys,
                values, new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object message) {
                        // 请求成功
                        try {
                            String _response_str = (String) message;
                            PaymentLog.getInstance().d("请求订单" + _response_str);
                            // An empty or whitespace-only reply is only logged and then falls
                            // through to the failure code.
                            if (_response_str != null && _response_str.trim().length() > 0 && !_response_str.equals("")) {
                                JSONObject _orderInfo_JSON = new JSONObject(_response_str);
                                String status = _orderInfo_JSON.getString("status");
                                // Status "1" is the only path that can succeed; "0" shows the
                                // server's message, and any other status is only logged. Both then
                                // send 201.
                                if (status.equals("1")) {
                                    // The server's order id replaces the shared ORDER_ID, which
                                    // later getMMYDeviceInfo calls pass along.
                                    PaymentConstants.ORDER_ID = _orderInfo_JSON.getString("order_id");
                                    // pay_channel_info arrives as a JSON string nested inside the
                                    // reply; its postdata field is URL-decoded as UTF-8 before
                                    // being parsed into SubmitOrder.
                                    JSONObject _channel_JSON = new JSONObject(_orderInfo_JSON.getString("pay_channel_info"));
                                    // 订单信息Json
                                    String order_info_json_str = URLDecoder.decode(_channel_JSON.getString("postdata"), "UTF-8");
                                    PaymentLog.getInstance().d("=====请求订单  返回报文======" + order_info_json_str);
                                    submitOrder = (SubmitOrder) MessageConverter.fromMessage(order_info_json_str, SubmitOrder.class, MessageConverter.TYPE_JSON);
                                    // These fields from the channel JSON overwrite whatever the
                                    // decoded postdata set for them.
                                    submitOrder.setMerchantId(_channel_JSON.getString("merchantId"));// 商户代号
                                    submitOrder.setMerchantName(_channel_JSON.getString("merchantName"));// 商户名称
                                    submitOrder.setMerchantPublicCert(_channel_JSON.getString("merchantPublicCert"));// 公钥
                                    submitOrder.setSign(_channel_JSON.getString("sign"));// 商户签名
                                    submitOrder.setTransTimeout(_channel_JSON.getString("transTimeout"));// 会话超时
                                    submitOrder.setMerchantOrderTime(_channel_JSON.getString("merchantOrderTime"));// 商户的交易时间
                                    String _responseCode = submitOrder.getRespCode();
                                    PaymentLog.getInstance().d("oderRequest:" + _responseCode);
                                    // Only a response code of "0000" returns early with success;
                                    // any other code, including null, drops through to
                                    // sendMessage(201).
                                    if ("0000".equals(_responseCode)) {
                                        sendMessage(200);
                                        return;
                                    }
                                } else if (status.equals("0")) {

                                    PaymentToast.ToastLong(context, _orderInfo_JSON.getString("message"));

                                } else {
                                    PaymentLog.getInstance().d("银联订单获取失败:" + _orderInfo_JSON.toString());
                                }

                            } else {
                                PaymentLog.getInstance().d("=====请求订单  返回报文====== null");
                            }
                            sendMessage(201);
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("UnionPayLayout", e);
                            sendMessage(201);
                        }
                    }

                    @Override
                    public void onFail(Object error) {
                        // The error is logged through toString, so a null error throws here before
                        // 201 is sent.
                        PaymentLog.getInstance().d("银联订单获取失败:" + error.toString());
                        sendMessage(201);
                    }
                });
    }

    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 200 and 201 fall through the switch and are ignored.
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 200:
                        // Re-enables the pay button before launching, so the user can start a new
                        // order after the plugin returns.
                        unionPayButton.setOnClickListener(clickListener);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // The description and back-end URL come from local constants rather than
                        // from the server reply.
                        submitOrder.setMerchantOrderDesc(PaymentConstants.PRODUCT_DESC);
                        submitOrder.setBackEndUrl(PaymentServerInterface.PELVODEX_PAYECO2_NOTIFY_URL);
                        startPayment();
                        break;
                    case 201:
                        // Failure restores the button, tells the user, and closes the dialog if it
                        // is still open.
                        unionPayButton.setOnClickListener(clickListener);
                        Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        PaymentLog.getInstance().d(msg.what + "获取订单失败");
                        break;
                }
            } catch (Exception e) {
                // Exceptions from either branch, including ones raised in startPayment, are only
                // logged, so the dialog may stay open if one occurs before dismissal.
                PaymentLog.getInstance().E("UnionPayLayout", e);
            }
        }
    }
}
