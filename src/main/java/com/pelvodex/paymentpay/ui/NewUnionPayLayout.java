/*
 * Shows the UnionPay payment screen: a credit-card option and a grid of savings banks, where
 * choosing one clears the other, plus a pay button. Tapping the button posts an order request, but
 * only when no verification is pending. The response callback turns the reply into message 200,
 * with the tn in a Bundle, or message 201 for any failure. PayResultHandler closes the progress
 * dialog, re-enables the button and launches PayActivity with the tn. Price, product data, pay
 * type and order id are read from or written to shared PaymentConstants fields.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.BankAdapter;
import com.pelvodex.PayLauncher;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentuserinfo.VerificationActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 新银联支付方式的界面
 */
public class NewUnionPayLayout extends FrameLayout {
	/**
	 * Created in the constructor with no Looper argument, so it is bound to the constructing
	 * thread's Looper; the network callback posts 200 or 201 here so that views are touched on
	 * that thread, whatever thread the callback runs on.
	 */
	private PayResultHandler handler;
	private Context context;
	/**
	 * Non-null only while an order request is pending; both handler outcomes dismiss it and set it
	 * back to null.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout rootView;
	private RelativeLayout creditCardLayout;
	/**
	 * Shown when the credit-card option is chosen and hidden when a bank in the grid is tapped, so
	 * the two choices never look selected together.
	 */
	private RelativeLayout creditCardSelectedLayout;
	private RelativeLayout savingsCardLayout;

	private Button unionPayButton;
	private GridView bankGridView;
	private BankAdapter bankAdapter;

	public NewUnionPayLayout(Context context) {
		super(context);
		this.context = context;
		progressDialog = null;
		rootView = null;

		creditCardLayout = null;
		creditCardSelectedLayout = null;
		savingsCardLayout = null;

		unionPayButton = null;
		bankGridView = null;
		bankAdapter = null;
		handler = new PayResultHandler();

		// initViews must run first because it finds bankGridView, which initBankGrid then fills;
		// bindListeners ran inside initViews before bankAdapter existed, which works because the
		// grid listener only reads bankAdapter when tapped.
		initViews();
		initBankGrid();
	}

	/**
	 * 按钮点击监听
	 */
	private class ButtonClickListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if (!VerificationActivity.needsVerification(getContext())) {
				if (v == unionPayButton) {
					requestOrder();

				} else if (v == creditCardLayout) {
					// Sets the adapter's selection to -1, which no bank position has, and redraws
					// the grid before showing the credit-card marker.
					bankAdapter.selectedPosition = -1;
					bankAdapter.notifyDataSetChanged();
					creditCardSelectedLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists when initViews
	 * calls bindListeners; the same instance is re-attached to the button after each request ends.
	 */
	OnClickListener clickListener = new ButtonClickListener();

	/**
	 * 获取银联交易凭证时将转换单位
	 * 
	 * @param price
	 * @return
	 */
	private String toFenAmount(String price) {
		String amount = null;
		// Null or empty input returns null, and text BigDecimal cannot parse throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(price)) {
			BigDecimal amountInYuan = new BigDecimal(price.trim());
			// Yuan to fen by shifting the point two places and truncating: "12.345" becomes 1234.5
			// and then "1234", and "0.5" gives "50".
			amount = amountInYuan.movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
		}
		PaymentLog.getInstance().d("银联支付金额:" + amount);
		return amount;
	}

	/**
	 * 初始化银行卡列表
	 */
	private void initBankGrid() {
		int width = PaymentScreenUtil.getScreenWidth(context);
		String[] bank_text = new String[] { "工商银行", "建设银行", "农业银行", "招商银行", "交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行", "广州银行", "中信银行", "广州农商",
				"广东农信" };
		// Parallel to bank_text: entry i of each array describes the same bank, 13 per array, so a
		// new bank must go into both at the same index.
		int[] bank_icon = new int[] { ResourceUtil.getDrawableId("pay_gongshang_bank"), ResourceUtil.getDrawableId("pay_jianshe_bank"), ResourceUtil.getDrawableId("pay_nongye_bank"),
				ResourceUtil.getDrawableId("pay_zhaoshang_bank"), ResourceUtil.getDrawableId("pay_jiaotong_bank"), ResourceUtil.getDrawableId("pay_guangda_bank"),
				ResourceUtil.getDrawableId("pay_huaxia_bank"), ResourceUtil.getDrawableId("pay_guangfa_bank"), ResourceUtil.getDrawableId("pay_xingye_bank"),
				ResourceUtil.getDrawableId("pay_guangzhou_bank"), ResourceUtil.getDrawableId("pay_zhongxin_bank"), ResourceUtil.getDrawableId("pay_guangzhou_nongshang_bank"),
				ResourceUtil.getDrawableId("pay_guangdong_nongxin_bank") };

		bankAdapter = new BankAdapter(context, bank_text, bank_icon);
		bankGridView.setAdapter(bankAdapter);
		bankGridView.setNumColumns(3);

		// Screens wider than 480, as PaymentScreenUtil reports the width, get four columns instead
		// of three.
		if (width > 480) {

			bankGridView.setNumColumns(4);
		}
		// A transparent selector hides the default press highlight; the chosen bank is tracked
		// through bankAdapter.selectedPosition.
		bankGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 订单请求结果处理Handler
	 */
	class PayResultHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case 200:
					// Re-attaches the listener that requestOrder removed, so the button works
					// again after success or failure.
					unionPayButton.setOnClickListener(clickListener);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					String tn = message.getData().getString("tn");
					if (tn != null) { /* 获取tn */
						startPayment(tn);
					} else {
						Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();

					}
					break;
				case 201:
					unionPayButton.setOnClickListener(clickListener);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(message.what + "获取订单失败");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Exceptions while updating the UI are logged here and not rethrown.
				PaymentLog.getInstance().E("UnionPayLayout", e);
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param messageId
	 */
	private void sendMessage(int messageId) {
		// Message.obtain reuses a pooled Message instead of allocating a new one.
		Message msg = Message.obtain();
		msg.what = messageId;
		handler.sendMessage(msg);
	}

	/**
	 * Same as above but carries a Bundle; message 200 uses it to pass the tn.
	 */
	private void sendMessage(int messageId, Bundle data) {
		Message msg = Message.obtain();
		msg.what = messageId;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Inflated without a parent, then added with MATCH_PARENT in both directions so it fills
		// this FrameLayout.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_unionpay"), null);

		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		creditCardLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card"));
		creditCardSelectedLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card_selected"));
		savingsCardLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("ra_pay_savings_card"));
		// The bank grid is searched inside the savings-card section, not the whole root.
		bankGridView = (GridView) savingsCardLayout.findViewById(ResourceUtil.getViewId("gv_pay_savings_card_support_bank"));
		unionPayButton = (Button) rootView.findViewById(ResourceUtil.getViewId("btn_goto_pay_union"));

		bindListeners();
	}

	/**
	 * 调用插件
	 * 
	 * @param tn
	 */
	private void startPayment(String tn) {
		try {
			PaymentLog.getInstance().d("tn:" + tn);

			// context must be an Activity; a failed cast, like any other exception here, is only
			// logged.
			PayLauncher.startPay((Activity) context, PayActivity.class, null, null, tn, "00");
		} catch (Exception e) {
			PaymentLog.getInstance().E("NewUnionPay", e);
		}
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		unionPayButton.setOnClickListener(clickListener);
		creditCardLayout.setOnClickListener(clickListener);
		bankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int bank_id, long id) {
				// Counterpart of the credit-card branch: the marker is hidden and the tapped
				// position becomes the grid selection.
				creditCardSelectedLayout.setVisibility(View.GONE);
				bankAdapter.selectedPosition = bank_id;
				bankAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 网络请求订单号,
	 */
	private void requestOrder() {
		// Sets the shared pay type before it goes into the device info below.
		PaymentConstants.MMY_PAY_TYPE = "8";
		// Taps are ignored until the handler re-attaches the listener, so this button starts only
		// one order request at a time.
		unionPayButton.setOnClickListener(null);
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

		String money = toFenAmount(PaymentConstants.PRODUCT_PRICE);// 转换为分
		String param = PaymentDevice.getMMYDeviceInfo(context, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, money, PaymentConstants.PRODUCT_DESC, "");
		String[] key = { "mobileinfo" };
		String[] value = { param };
		RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_NEW_UNION, key, value, new ResponseCallBack() {

			@Override
			public void onSuccess(Object ret) {
				try {
					String resultTxt = (String) ret;
					PaymentLog.getInstance().d("请求订单" + resultTxt);
					String tn = null;
					// Null or blank replies skip parsing and fall through to message 201.
					if (resultTxt != null && resultTxt.trim().length() > 0 && !resultTxt.equals("")) {
						JSONObject jsonObject = new JSONObject(resultTxt);

						// Status "1" with a non-blank tn is the only path to message 200; this
						// branch also overwrites the shared ORDER_ID with the server's order_id.
						if (jsonObject.getString("status").equals("1")) {
							/* 获取订单号码 */
							PaymentConstants.ORDER_ID = jsonObject.getString("order_id");
							/* 获取tn */
							tn = jsonObject.getString("tn");
							/* 本次接口请求是正确的(请求成功) ，且获取tn号成功 */
							if (tn != null && tn.trim().length() > 0) {
								Bundle data = new Bundle();
								data.putString("tn", tn);
								sendMessage(200, data);
								return;
							} else { /* 新银联订单获取失败 */
								PaymentLog.getInstance().d("新银联订单获取失败:" + jsonObject.toString());
							}
						} else if (jsonObject.getString("status").equals("0")) {
							// After this toast, control still reaches sendMessage(201), which
							// shows the generic failure toast as well.
							PaymentToast.ToastLong(context, jsonObject.getString("message"));

						} else { /* 新银联订单获取失败 */
							PaymentLog.getInstance().d("新银联订单获取失败:" + jsonObject.toString());
						}
					}
					sendMessage(201);
				} catch (Exception e) {
					// Non-JSON text or a missing key ends here as message 201, the same as any
					// other failure.
					PaymentLog.getInstance().E("UnionPayLayout", e);
					sendMessage(201);
				}
			}

			@Override
			public void onFail(Object r) {
				PaymentLog.getInstance().d("银联订单获取失败:" + r.toString());
				// A network failure also ends as 201, which closes the dialog and re-enables the
				// button.
				sendMessage(201);

			}

		});
	}
}
