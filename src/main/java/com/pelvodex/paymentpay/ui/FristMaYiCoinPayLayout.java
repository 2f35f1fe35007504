/*
 * Shows a pay panel where the logged-in user redeems a prepaid code of one type, set by cardType.
 * On construction it inflates a layout whose resource names are built from idName and layoutName,
 * builds a code-picker dialog, and requests the user's code list. The parsed list goes to
 * MessageHandler as message 7, which fills the count text and the dialog's grid. Tapping a grid
 * item stores its label and amount in selectedValue and price, confirming the dialog shows that
 * price, and the pay button sends the encrypted label to the charge URL and broadcasts success.
 */
package com.pelvodex.paymentpay.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvodex.ApiConfig;
import com.pelvodex.CodeAdapter;
import com.pelvodex.ParamCipher;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentpay.vo.CodeBean;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FristMaYiCoinPayLayout extends FrameLayout {
    public Context context = null;
    public RelativeLayout rootLayout = null;
    public TextView countText;
    public TextView priceText;
    public TextView noUseText;
    public Button payButton = null;
    public GridView gridView;
    public CodeAdapter adapter;
    public AlertDialog dialog;
    public ProgressDialog progressDialog = null;
    public RelativeLayout firstCodeContainer = null;
    public RelativeLayout firstCodeLayout;
    public MessageHandler handler = null;
    /**
     * Label of the code last tapped in the grid. It is null until an item is tapped, and the pay
     * button refuses to charge while it is empty.
     */
    public String selectedValue;
    /**
     * Amount of the tapped code. It starts at 0.0, not NaN, so confirming the dialog before any
     * pick still shows a price of 0.0.
     */
    public double price;
    /**
     * One shared listener for the pay button, the code row and both dialog buttons. It is taken
     * off the pay button while a charge is running and put back afterwards, so repeated taps
     * cannot submit twice.
     */
    public OnClickListener clickListener;
    // 首充码与续充码（ContinueMaYiCoinPayLayout）只差码的类型、名称和资源名
    public final String cardType;
    public final String codeName;
    public final String idName;
    public final String layoutName;

    public FristMaYiCoinPayLayout(Context context) {
        // Defaults for the first-charge code: card type "1", its display name, and two
        // resource-name fragments. idName "first" and layoutName "frist" are spelled differently
        // and must match the resource names exactly as they stand.
        this(context, "1", "首充码", "first", "frist");
    }

    /**
     * Subclasses pass their own card type and names. The listener and handler are created before
     * initView and initDialog because both bind clickListener, and getData runs last so that
     * message 7 finds the views already looked up.
     */
    protected FristMaYiCoinPayLayout(Context context, String cardType, String codeName, String idName, String layoutName) {
        super(context);
        this.cardType = cardType;
        this.codeName = codeName;
        this.idName = idName;
        this.layoutName = layoutName;
        clickListener = new ClickListener();
        this.context = context;
        handler = new MessageHandler();
        initView(context);
        initDialog();
        getData();
    }

    /**
     * Requests the code list for the current user, the app key and cardType. Only a non-empty
     * response whose integer status is 1 is parsed, and it reaches the views through message 7 on
     * the handler's thread. Any other status, a JSON error or a failed request leaves the panel as
     * inflated and sends no message.
     */
    private void getData() {
        String[] keys = new String[]{
                "uid",
                "appkey",
                "card_type"
        };

        String[] values = new String[]{
                PaymentConstants.NOW_LOGIN_USER.getUid(),
                PaymentConstants.MMY_APPKEY,
                cardType
        };

        RequestFactory.createRequestFactory().request(context, ApiConfig.CODE_LIST_URL, keys, values, new ResponseCallBack() {
            @Override
            public void onSuccess(Object response) {
                String resStr = (String) response;
                if (!TextUtils.isEmpty(resStr)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resStr);
                        final int status = jsonObject.getInt("status");
                        if (status == 1) {
                            Gson gson = new Gson();
                            // The whole response text is mapped to CodeBean. The status check
                            // above reads the same text parsed as a plain JSONObject.
                            CodeBean codeBean = gson.fromJson(resStr, CodeBean.class);
                            sendMessage(7, codeBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Object error) {
            }
        });
    }

    /**
     * Closes and clears the progress dialog. The null check lets several result paths call it, and
     * resetting to null stops a second dismiss on the same dialog. An exception from dismiss is
     * logged, not thrown.
     */
    public final void dismissProgress() {
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            PaymentLog.getInstance().E("AlipayLayout", e);
        }
    }

    /**
     * 切换首充码区域的显示状态
     *
     * @param i 1为有首充码，2为没有可用首充码，其他为显示所选价格
     */
    public final void showState(int i) {
        switch (i) {
            case 1:
                firstCodeContainer.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
                noUseText.setVisibility(View.GONE);
                break;
            case 2:
                firstCodeContainer.setVisibility(View.GONE);
                noUseText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
                break;
            case 3:
                firstCodeContainer.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
                noUseText.setVisibility(View.GONE);
                break;
            // Any value other than 1 and 2 gives the same result as case 3: the code row and
            // no-code text are hidden and the price is shown.
            default:
                firstCodeContainer.setVisibility(View.GONE);
                noUseText.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Wraps a what-code and payload in a Message for MessageHandler. getData uses it to send code
     * 7 with a CodeBean.
     */
    public final void sendMessage(int successCode, Object factStr) {
        Message msg = new Message();
        msg.what = successCode;
        msg.obj = factStr;
        handler.sendMessage(msg);
    }

    /**
     * Inflates the layout named from layoutName, for example "paycenter_layout__frist_mayicoin" by
     * default, and finds views by ids built from idName, such as "tv_count_first_code". The pay
     * button id is the same for every code type, and ClickListener compares against that one name.
     */
    public final void initView(Context context) {
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("paycenter_layout__" + layoutName + "_mayicoin"),
                null);
        addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        payButton = (Button) rootLayout.findViewById(ResourceUtil
                .getViewId("btn_goto_pay_frist_mayicoin"));
        countText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_count_" + idName + "_code"));
        priceText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_price_" + idName + "_code"));
        firstCodeContainer = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("relative_" + idName + "_code"));
        firstCodeLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("rl_" + idName + "_code"));
        noUseText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_no_use_" + idName + "_code"));
        TextView textView = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_channel_version_" + layoutName + "_mayicoin"));
        // The footer text joins a fixed label, the channel read from the app's XML and the stored
        // "paycid" preference. If that read returns null, string concatenation writes "null" at
        // the end.
        String s = "v4.1.5" + "  " + PaymentDevice.getChanelFromXml(context)
                + " - " + PaymentSharedPerferenceUtil.getInstance(context).getString("paycid", null);
        textView.setText(s);
        // Listeners are bound only after every view is found, because bindListeners uses payButton
        // and firstCodeLayout.
        bindListeners();
    }

    /**
     * 首充码充值
     *
     * @param card_pass
     */
    public final void payWithCode(String card_pass) {
        // Removing the pay listener during the request stops a second tap from sending the code
        // again. Every result path below restores clickListener.
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候", "正在使用" + codeName + "...");
        PaymentSharedPerferenceUtil perferenceUtil = PaymentSharedPerferenceUtil
                .getInstance(context);
        String pubKey = perferenceUtil.getString("coin_pri_key", "");
        //加密
        ParamCipher security = new ParamCipher(pubKey);

        String[] keys = null;
        String[] values = null;
        // Builds four encrypted pairs: the action name, the user id, the picked label as
        // card_pass, and paytype "15". The success check expects the server to send "15" back.
        try {
            keys = new String[]{
                    security.encrypt("a"), security.encrypt("uid"), security.encrypt("card_pass"), security.encrypt("paytype")
            };

            System.out.println(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE + ","
                    + PaymentConstants.NOW_LOGIN_USER.getUid());
            values = new String[]{
                    security.encrypt(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE),
                    security.encrypt(PaymentConstants.NOW_LOGIN_USER.getUid()),
                    security.encrypt(card_pass),
                    security.encrypt("15")
            };

        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        RequestFactory.createRequestFactory().request(context,
                PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL, keys, values,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(final Object response) {
                        // The success callback posts its work to payButton, so the toasts, the
                        // broadcast and the listener reset run on the UI thread.
                        payButton.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (null != response) {
                                        final String responseStr = response.toString();
                                        JSONObject jsonObject = new JSONObject(
                                                responseStr);
                                        final String status = jsonObject.getString("status");
                                        final String paytype = jsonObject.has("paytype") ? jsonObject.getString("paytype") : null;
                                        // Success needs status "1" and paytype "15" in the reply.
                                        // A missing paytype becomes null and fails the check. For
                                        // example, {"status":"1","paytype":"15"} broadcasts, while
                                        // {"status":"1"} goes to the else branch and toasts the
                                        // reply's message.
                                        if (null != status && status.equals("1") && "15".equals(paytype)) {
                                            Toast.makeText(context, codeName + "充值成功", Toast.LENGTH_SHORT).show();
                                            // 广播充值结果
                                            Intent rechargeIntent = new Intent();
                                            rechargeIntent
                                                    .setAction("com.pelvodex.payment.pay.mayicoin");
                                            // The broadcast is limited to this app's package. It
                                            // carries the order fields from PaymentConstants plus
                                            // payState "success".
                                            rechargeIntent.setPackage(context.getPackageName());
                                            rechargeIntent.putExtra("orderId",
                                                    PaymentConstants.ORDER_ID);
                                            rechargeIntent.putExtra("productPrice",
                                                    PaymentConstants.PRODUCT_PRICE);
                                            rechargeIntent.putExtra("productDesc",
                                                    PaymentConstants.PRODUCT_DESC);
                                            rechargeIntent.putExtra("productName",
                                                    PaymentConstants.PRODUCT_NAME);
                                            rechargeIntent.putExtra("payState",
                                                    "success");
                                            context.sendBroadcast(rechargeIntent);
                                        } else {
                                            Toast.makeText(context,
                                                    jsonObject.getString("message"),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, codeName + "充值失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    System.out.println(codeName + "充值失败：" + e);
                                    PaymentLog.getInstance().E("AccountBiz",
                                            e);
                                } finally {
                                    dismissProgress();
                                    payButton.setOnClickListener(clickListener);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(Object error) {
                        // A failed request shows a network toast, closes the progress dialog and
                        // restores the pay listener. It sends no broadcast.
                        Toast.makeText(context, codeName + "充值失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        payButton.setOnClickListener(clickListener);
                    }
                });
    }

    /**
     * Builds the code-picker dialog once. Its layout, grid and button ids are shared by all code
     * types, and only the title text uses codeName. Both buttons use clickListener, and the dialog
     * stays hidden until the code row is tapped.
     */
    public final void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, ResourceUtil.getStyleId("Theme_Transparent"));
        View contentView = View.inflate(context, ResourceUtil.getLayoutId("continue_code_dialog_layout"), null);
        builder.setView(contentView);
        gridView = (GridView) contentView.findViewById(ResourceUtil.getViewId("gv_continue_code_dialog"));
        Button bt_ok = (Button) contentView.findViewById(ResourceUtil.getViewId("bt_continue_code_ok_dialog"));
        Button bt_cancel = (Button) contentView.findViewById(ResourceUtil.getViewId("bt_continue_code_cancel_dialog"));
        TextView textView = (TextView) contentView.findViewById(ResourceUtil.getViewId("tv_code"));
        textView.setText(codeName);
        bt_ok.setOnClickListener(clickListener);
        bt_cancel.setOnClickListener(clickListener);

        dialog = builder.create();
    }

    /**
     * The code row's listener is removed later by message 7 when the list comes back empty.
     */
    public final void bindListeners() {
        payButton.setOnClickListener(clickListener);
        firstCodeLayout.setOnClickListener(clickListener);
    }

    /**
     * Dispatches each click by comparing the view id with ids looked up by name at click time.
     */
    public class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceUtil.getViewId("btn_goto_pay_frist_mayicoin")) {
                // If needsVerification returns true, the click stops here without a charge.
                if (VerificationActivity.needsVerification(getContext())) {
                    return;
                }
                if (!TextUtils.isEmpty(selectedValue))
                    payWithCode(selectedValue);
                else
                    Toast.makeText(context, "您还未选择续充码", Toast.LENGTH_SHORT).show();
            } else if (id == ResourceUtil.getViewId("rl_" + idName + "_code")) {
                // The code row opens the picker only when it is not already showing.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            } else if (id == ResourceUtil.getViewId("bt_continue_code_ok_dialog")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The price is shown whenever it is not NaN. Since it starts at 0.0, pressing OK
                // without a pick shows "0.0元", and a picked amount of 6 shows "6.0元" because a
                // double keeps its decimal when concatenated.
                if (!Double.isNaN(price)) {
                    showState(3);
                    priceText.setText(price + "元");
                }
            } else if (id == ResourceUtil.getViewId("bt_continue_code_cancel_dialog")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

    }

    /**
     * Handles result codes on the thread that created the view. A broadcast intent with the order
     * fields is built for every message, but only codes 2 and 3 send it. Code 7 fills the code
     * picker. An exception in any branch is logged and skips super.handleMessage.
     */
    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Intent rechargeIntent = new Intent();
                rechargeIntent
                        .setAction("com.pelvodex.payment.pay.mayicoin");
                rechargeIntent.setPackage(context.getPackageName());
                rechargeIntent.putExtra("orderId",
                        PaymentConstants.ORDER_ID);
                rechargeIntent.putExtra("productPrice",
                        PaymentConstants.PRODUCT_PRICE);
                rechargeIntent.putExtra("productDesc",
                        PaymentConstants.PRODUCT_DESC);
                rechargeIntent.putExtra("productName",
                        PaymentConstants.PRODUCT_NAME);
                String responseStr;
                String payFailedMsg;
                switch (msg.what) {
                    case 0:
                        dismissProgress();
                        Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                        PaymentLog.getInstance().d(
                                msg.what + "获取订单失败");
                        break;
                    // Code 1 is accepted and does nothing.
                    case 1:
                        break;

                    // Code 2 closes the progress dialog and broadcasts payState "success".
                    case 2:
                        dismissProgress();
                        PaymentLog.getInstance().d("蚂蚁币支付成功");
                        rechargeIntent.putExtra("payState", "success");
                        context.sendBroadcast(rechargeIntent);
                        break;
                    // Code 3 broadcasts payState "failed" with payFailedMsg. A null payload is
                    // replaced by a default message, which is broadcast but not shown as a toast.
                    case 3:
                        // 发送失败消息
                        dismissProgress();
                        if (null != msg.obj) {
                            payFailedMsg = msg.obj.toString();
                            Toast.makeText(context, payFailedMsg,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            payFailedMsg = "支付失败，请稍后再试";
                        }
                        rechargeIntent.putExtra("payFailedMsg", payFailedMsg);
                        rechargeIntent.putExtra("payState", "failed");
                        context.sendBroadcast(rechargeIntent);

                        break;
                    case 5:
                        Toast.makeText(context,
                                "蚂蚁币充值成功", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        break;
                    // Code 6 toasts its payload, if there is one, before closing the progress
                    // dialog.
                    case 6:
                        if (null != msg.obj) {
                            responseStr = msg.obj.toString();
                            Toast.makeText(context, responseStr,
                                    Toast.LENGTH_SHORT).show();
                        }
                        dismissProgress();
                        break;
                    // Code 7 expects a CodeBean. A null or empty list removes the code row's
                    // listener and shows the no-code text. Otherwise the count is shown, for
                    // example "3张" for three items, and a new adapter is bound to the grid.
                    case 7:
                        final CodeBean codes = (CodeBean) msg.obj;

                        if (null == codes.getData() || codes.getData().size() <= 0) {
                            firstCodeLayout.setOnClickListener(null);
                            showState(2);
                        } else {
                            showState(1);
                            countText.setText(codes.getData().size() + "张");
                            adapter = new CodeAdapter(context, codes.getData());

                            if (gridView != null && adapter != null) {
                                // Tapping position i marks only item i as selected, copies its
                                // label and amount into selectedValue and price, and refreshes the
                                // grid. For example, tapping position 1 of three items clears
                                // items 0 and 2.
                                adapter.setOnItemClickListener(new CodeAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // The loop is bounded by adapter.getCount() but reads
                                        // codes.getData(), so both must report the same size.
                                        for (int i = 0; i < adapter.getCount(); i++) {
                                            CodeBean.CodeItem codeItem = (CodeBean.CodeItem) codes.getData().get(i);
                                            if (position == i) {
                                                codeItem.setSelected(true);
                                                selectedValue = ((CodeBean.CodeItem) codes.getData().get(i)).getLabel();
                                                price = ((CodeBean.CodeItem) codes.getData().get(i)).getAmount();
                                            } else {
                                                codeItem.setSelected(false);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                gridView.setAdapter(adapter);
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                PaymentLog.getInstance().E("AlipayLayout", e);
            }

        }
    }

}
