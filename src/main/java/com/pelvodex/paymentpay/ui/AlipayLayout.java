/*
 * Shows an Alipay payment panel and carries a purchase from a button tap to a broadcast of the
 * result. A tap goes through ClickListener, which picks requestOrder or requestCoupon.
 * requestOrder fetches an order from the server, signs it and hands it to AlipayPaySender.
 * requestCoupon redeems a coupon on the server. Both work through callbacks that post integer
 * codes to PayHandler, which closes the progress dialog, attaches the button listener again, and
 * shows toasts or sends broadcasts. Order, product and coupon data live in static PaymentConstants
 * fields, shared with the rest of the payment code, and updateView fills the merchant contact
 * section from a server map.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.AlipayPaySender;
import com.pelvodex.AlipayOrderHelper;
import com.pelvodex.AlipayResult;
import com.pelvodex.ApiConfig;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentpay.view.CircleImageView;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FrameLayout wrapping one inflated layout; the Context given to the constructor is cast to
 * Activity when requestOrder starts a payment, so it must be an Activity for that path.
 */
public class AlipayLayout extends FrameLayout{

	/**
	 * Used for dialogs, toasts, broadcasts and resources, and cast to Activity for the pay call.
	 */
	public Context context = null;
	public LinearLayout rootLayout = null;
	public Button payButton = null;
	public TextView channelVersionText;
	public TextView qqText = null;
	public TextView weixinText = null;
	public TextView phoneText = null;
	public TextView customerNameText = null;
	public RelativeLayout headLayout = null;
	public LinearLayout qqLayout = null;
	public LinearLayout weixinLayout = null;
	public LinearLayout hideLayout = null;
	public CircleImageView customerImage = null;
	/**
	 * 调用支付框架的Activity创建的progressDialog
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Handed to AlipayPaySender with the code 1, so the payment result comes back here as message
	 * 1.
	 */
	public PayHandler handler = null;
	/**
	 * Set from the order response; a value of "0" makes requestOrder charge
	 * PaymentConstants.PRODUCT_PRICE instead.
	 */
	public String saleMoney = null;
	/**
	 * appId, notifyUrl and rsaClientPrivate come from the pay_channel_info object of a successful
	 * order response and feed the order map and its signature.
	 */
	public String appId = null;
	public String notifyUrl = null;
	public String rsaClientPrivate = null;
	public String qq = null;

	public AlipayLayout(Context context) {
		super(context);
		this.context = context;
		// The handler is created after initView; sendMessage would fail on a null handler, and
		// initView posts nothing, so this order works.
		initView(context);
		handler = new PayHandler();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * layout, so every case below runs on that thread.
	 */
	public class PayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Built for every message but broadcast only by the coupon cases 6 and 7.
				Intent intent = new Intent();
				intent.setAction("com.pelvodex.payment.coupon");
				intent.putExtra("orderId", PaymentConstants.ORDER_ID);
				intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
				intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
				intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);

				switch (msg.what) {
					// Code 1 is the Alipay result, with msg.obj holding the Map that AlipayResult
					// wraps.
					case 1:
						dismissProgress();

						AlipayResult alipayResult = null;
						try {
							alipayResult = new AlipayResult((Map) msg.obj);
							PaymentLog.getInstance().d("支付宝返回参数 : " + alipayResult.toString());
							// 对支付结果进行判断
							String resultStatus = alipayResult.getResultStatus();
							String resultInfo = "";
							Intent pay_intent = new Intent();
							pay_intent.setAction("com.pelvodex.payment.pay.alipay");
							pay_intent.putExtra("orderId", PaymentConstants.ORDER_ID);
							// 判断resultStatus 为9000则代表支付成功
							if (resultStatus.equals("9000")) {
								// Case 4 already attached the listener before the payment started,
								// so this line only sets it again.
								payButton.setOnClickListener(clickListener);
								pay_intent.putExtra("payState", "success");
							} else {
								// 判断resultStatus 为非“9000”则代表可能支付失败
								resultInfo = "支付未成功,请返回游戏界面重新下单";
								if (resultStatus.equals("4000")) {
									resultInfo = "支付宝系统异常，请稍后再试";
								} else if (resultStatus.equals("4001")) {
									resultInfo = "支付宝数据格式不正常，请稍后再试";
								} else if (resultStatus.equals("4003")) {
									resultInfo = "您的支付宝账号被冻结或者不允许支付，请确认";
								} else if (resultStatus.equals("4005")) {
									resultInfo = "账号绑定失败，请稍后再试";
								} else if (resultStatus.equals("4006")) {
									resultInfo = "订单支付失败，请稍后再试";
								} else if (resultStatus.equals("6001")) {
									//  "6001"代表用户中途取消
									pay_intent.putExtra("payState", "failed");
									pay_intent.putExtra("isCancelPay", true);
								} else if (resultStatus.equals("6002")) {
									//  "6002"代表网络连接出错
									pay_intent.putExtra("payState", "failed");
									resultInfo = "网络连接出错，请检查网络稍后再试";
									pay_intent.putExtra("isCancelPay", true);
								}
								// These puts run last and overwrite the ones in the branches
								// above, so payState is "failed" for every non-9000 status and
								// isCancelPay is true only for 6001 and 6002; for example "6001"
								// gives failed, true and the default message.
								pay_intent.putExtra("payState", "failed");
								pay_intent.putExtra("isCancelPay", resultStatus.equals("6001") || resultStatus.equals("6002"));
								pay_intent.putExtra("payFailedMsg", resultInfo);
							}
							context.sendBroadcast(pay_intent);
						} catch (Exception e) {
							PaymentLog.getInstance().E("AlipayLayout", e);
							// Marks the payment as not successful for MMYInstance when the result
							// cannot be read or broadcast.
							MMYInstance.payResult = false;
						}
						break;
					// Posted when the order response has a non-success status or cannot be parsed.
					case 404:
						payButton.setOnClickListener(clickListener);
						Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
						dismissProgress();
						PaymentLog.getInstance().d(msg.what + "获取订单失败");
						break;
					// Posted once an order id exists, so the dialog closes before the Alipay
					// sender takes over.
					case 4:
						payButton.setOnClickListener(clickListener);
						Log.e("GET_ORDERID_SUCCESS", "handleMessage: ");
						dismissProgress();
						PaymentLog.getInstance().d("成功获取订单");
						break;
					// Posted on a network failure of either request or when no order id is
					// available.
					case 5:
						payButton.setOnClickListener(clickListener);
						dismissProgress();
						Toast.makeText(context, "获取订单失败，请检查网络连接状况", Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "获取订单失败");
						break;

					// Coupon redemption reported success; only the payState extra is added to the
					// shared intent.
					case 6://优惠券支付成功
						payButton.setOnClickListener(clickListener);
						PaymentLog.getInstance().d("优惠券支付成功");
						intent.putExtra("payState", "success");
						context.sendBroadcast(intent);
						break;
					// msg.obj carries the server message or the fallback text from requestCoupon,
					// used both as payFailedMsg and as the toast.
					case 7://优惠券支付失败
						payButton.setOnClickListener(clickListener);
						PaymentLog.getInstance().d(msg.obj + "");
						intent.putExtra("payState", "failed");
						intent.putExtra("payFailedMsg", msg.obj + "");
						context.sendBroadcast(intent);
						Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
						break;
					// Any other code, including 3 posted after a successful pay call, changes
					// nothing here.
					default:
						break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	}

	/**
	 * Fourteen drawable ids resolved when the object is built, before the constructor body runs;
	 * updateView picks one by bid modulo 14.
	 */
	public int[] payIconIds = {
			ResourceUtil.getDrawableId("pay_type_alipay_alalei"),
			ResourceUtil.getDrawableId("pay_type_alipay_boxing"),
			ResourceUtil.getDrawableId("pay_type_alipay_holleykity"),
			ResourceUtil.getDrawableId("pay_type_alipay_jiqimao"),
			ResourceUtil.getDrawableId("pay_type_alipay_jlcs"),
			ResourceUtil.getDrawableId("pay_type_alipay_kenan"),
			ResourceUtil.getDrawableId("pay_type_alipay_longzhu"),
			ResourceUtil.getDrawableId("pay_type_alipay_lufei"),
			ResourceUtil.getDrawableId("pay_type_alipay_maiko"),
			ResourceUtil.getDrawableId("pay_type_alipay_qiaoba"),
			ResourceUtil.getDrawableId("pay_type_alipay_shidiqi"),
			ResourceUtil.getDrawableId("pay_type_alipay_xuanwo"),
			ResourceUtil.getDrawableId("pay_type_alipay_yingmu"),
			ResourceUtil.getDrawableId("pay_type_alipay_yinshi"),
	};

	public final void initView(Context context) {
		// Inflated with no parent and then added with match-parent size, so the layout fills this
		// frame.
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_alipay"), null);
		addView(rootLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		channelVersionText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_channel_version_ali"));
		qqText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_qq"));
		weixinText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_weixin"));
		phoneText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_phone"));
		customerNameText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_customer_name"));
		customerImage = (CircleImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_customer"));
		customerImage.setBorderColor(Color.parseColor("#939aa4"));
		// The border width is converted from 2 dp to pixels for the current screen density.
		customerImage.setBorderWidth(PaymentScreenUtil.dip2Px(getContext(), 2.0F));
		headLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("rl_head"));
		hideLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_hidelayout"));
		weixinLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_weixin"));
		qqLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_qq"));

		payButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_alipay"));
		// 显示当前传入的渠道号
		String channel = PaymentDevice.getChanelFromXml(context);
		// paycid may be absent; string concatenation then shows the text "null" after the channel.
		String paycid = PaymentSharedPerferenceUtil.getInstance(context).getString("paycid",null);
		// The label keeps its layout text when no channel is found in the XML.
		if (channel != null) {
			channelVersionText.setText("v4.1.5  " + channel + " - " + paycid);
		}
		// clickListener is a field initializer, so it is already set when the constructor calls
		// initView.
		bindClickListener();
	}

	public final void updateView(Map<String, String> map) {
		// A "status" of 0 hides all four contact sections; a missing or non-numeric status makes
		// parseInt throw NumberFormatException.
		if(Integer.parseInt(map.get("status")) == 0) {
			headLayout.setVisibility(GONE);
			qqLayout.setVisibility(GONE);
			weixinLayout.setVisibility(GONE);
			hideLayout.setVisibility(GONE);
			invalidate();
		} else {
			String salemoney = map.get("money");
			String money = map.get("product_money");
			String bname = map.get("bname");
			qq = map.get("qq");
			String phone = map.get("phone");
			String wechat = map.get("wechat");
			String bid = map.get("bid");

			// Each section is shown only when its value is non-empty and the sale money differs
			// from the product money; equal amounts hide all four. The map must contain "money",
			// since salemoney is dereferenced.
			if(qq != null && !qq.equals("") && !salemoney.equals(money)) {
				qqText.setText(qq);
			} else {
				qqLayout.setVisibility(GONE);
			}
			if(wechat != null && !wechat.equals("") && !salemoney.equals(money)) {
				weixinText.setText(wechat);
			} else {
				weixinLayout.setVisibility(GONE);
			}
			if(phone != null && !phone.equals("") && !salemoney.equals(money)) {
				phoneText.setText(phone);
			} else {
				hideLayout.setVisibility(GONE);
			}
			if(bname != null && !bname.equals("") && !salemoney.equals(money)) {
				customerNameText.setText(bname);
			} else {
				headLayout.setVisibility(GONE);
			}
			int idleIdex = (int) (Math.random() * payIconIds.length);
			// The avatar is chosen by bid modulo the fourteen icons; for example bid "31" gives 31
			// % 14 = 3, the fourth drawable.
			if (!salemoney.equals(money)) {
				customerImage.setImageDrawable(context.getResources().getDrawable(
						payIconIds[Integer.valueOf(map.get("bid")) % 14]
				));
			}
		}
		invalidate();
	}

	/**
	 * 支付按钮绑定点击事件
	 */
	public final void bindClickListener() {
		// Also the listener that PayHandler attaches again after each request ends.
		payButton.setOnClickListener(clickListener);
	}

	/**
	 * 按钮监听
	 */
	public OnClickListener clickListener = new ClickListener();
	/**
	 * Does nothing while VerificationActivity reports that verification is needed; otherwise a
	 * coupon is redeemed only when COUPOU_STATUS is not "-1" and COUPOU_ID is non-empty.
	 */
	public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(!VerificationActivity.needsVerification(getContext())){
				if(PaymentConstants.COUPOU_STATUS.equals("-1") || TextUtils.isEmpty(PaymentConstants.COUPOU_ID)){
					requestOrder();
				}else{
					requestCoupon();
				}
			}
		}
	}

	/**
	 * 获取生成订单号
	 */
	public final void requestOrder() {
		// The pay type is set first because it is part of the device info sent below.
		PaymentConstants.MMY_PAY_TYPE = "0";
		// Removing the listener blocks repeated taps until PayHandler attaches it again for codes
		// 1 on success, 4, 5, 404, 6 or 7.
		payButton.setOnClickListener(null);
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

		// The device info carries the current static order fields, including any ORDER_ID left
		// from an earlier order.
		String mobileInfo = PaymentDevice.getMMYDeviceInfo(context
				, PaymentConstants.ORDER_ID
				, PaymentConstants.MMY_PAY_TYPE
				, PaymentConstants.PRODUCT_NAME
				, PaymentConstants.PRODUCT_PRICE
				, PaymentConstants.PRODUCT_DESC
				, null
				, PaymentConstants.COUPOU_ID
		);
		Log.e("点击支付宝支付", "支付方式" + PaymentConstants.MMY_PAY_TYPE);
		//调用网络接口获得相应的参数
		String getOrderUrl = ApiConfig.MAIN_URL + "/payment/alipay_xxtt/get_order_v2.php";

		RequestFactory.createRequestFactory().request(context, getOrderUrl, new String[] { "mobileinfo", "isClient" }, new String[] { mobileInfo, "1" },
				new ResponseCallBack() {
					@Override
					public void onSuccess(Object result) {
						// The response body arrives as a String; an empty or null body skips
						// parsing entirely.
						String value = (String) result;
						if (value != null && !value.equals("")) {
							try {
								JSONObject orderJso = new JSONObject(value);
								if (orderJso != null) {
									String status = orderJso.getString("status");
									if (status.equals("1")) {//成功获取订单
										// A successful order replaces the shared ORDER_ID and
										// stores the sale money and channel settings used further
										// down.
										PaymentConstants.ORDER_ID = orderJso.getString("order_id");
										saleMoney = orderJso.getString("salemoney");
										System.out.println("MMYPayMain.ORDER_ID:" + PaymentConstants.ORDER_ID);
										// pay_channel_info arrives as a string holding JSON, so it
										// is parsed a second time.
										JSONObject pay_channel_info = new JSONObject(orderJso.getString("pay_channel_info"));
										appId = pay_channel_info.getString("appid");
										notifyUrl = pay_channel_info.getString("notifyurl");
										rsaClientPrivate = pay_channel_info.getString("RSAClientPrivate");
									} else {
										// On a non-success status the server message is shown as a
										// long toast, then code 404 is posted and the callback
										// ends.
										String message = orderJso.getString("message");
										if (!message.equals(null)) {
											PaymentLog.getInstance().d("message:" + message);
											PaymentToast.ToastLong(context, message);
										} else {
											PaymentLog.getInstance().d("获取支付宝订单失败:" + orderJso.toString());
										}
										sendMessage(404);
										return;
									}
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("AlipayLayout", e);
								sendMessage(404);
								return;
							}
						}
						PaymentLog.getInstance().d("orderId=" + PaymentConstants.ORDER_ID);
						// When the body was empty this check sees whatever ORDER_ID held before
						// the request.
						if (PaymentConstants.ORDER_ID != null && !PaymentConstants.ORDER_ID.equals("")) {
							sendMessage(4);
						} else {
							sendMessage(5);
							return;
						}

						try {
							// Charges the sale money unless it is "0"; for example saleMoney "0"
							// with PRODUCT_PRICE "6" charges "6", while saleMoney "5" charges "5".
							String price = !"0".equals(saleMoney) ? saleMoney : PaymentConstants.PRODUCT_PRICE;

							PaymentLog.getInstance().d("支付参数拼接开始:");
							// 订单
							Map<String, String> m = AlipayOrderHelper.buildOrderParamMap(appId, price, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_DESC, PaymentConstants.ORDER_ID, notifyUrl);
							String orderInfo = AlipayOrderHelper.buildOrderParam(m);
							PaymentLog.getInstance().d("支付参数拼接成功:");
							// 对订单做RSA 签名
							String sign = AlipayOrderHelper.getSign(m, rsaClientPrivate);
							PaymentLog.getInstance().d("参数加密成功:");
							// 完整的符合支付宝参数规范的订单信息
							final String payInfo = orderInfo + "&" + sign;
							PaymentLog.getInstance().d("加密参数公共参数拼接成功:");

							AlipayPaySender mAliPayPlugin = new AlipayPaySender();

							// The cast fails with ClassCastException when the context is not an
							// Activity; the catch below logs it and clears payResult.
							boolean b = mAliPayPlugin.pay(payInfo, handler,1, (Activity) context);
							if (b) {
								sendMessage(3);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("AlipayLayout", e);
							MMYInstance.payResult = false;
						}
					}

					@Override
					public void onFail(Object value) {
						// A failed order request marks the payment as unsuccessful and posts code
						// 5.
						MMYInstance.payResult = false;
						sendMessage(5);
					}
				});
	}

	/**
	 * Same setup as requestOrder, but it reports through codes 6, 7 and 5, and the dialog is
	 * closed in the callbacks instead of by PayHandler.
	 */
	public final void requestCoupon() {
		PaymentConstants.MMY_PAY_TYPE = "0";
		payButton.setOnClickListener(null);
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
		String mobileInfo = PaymentDevice.getMMYDeviceInfo(context
				, PaymentConstants.ORDER_ID
				, PaymentConstants.MMY_PAY_TYPE
				, PaymentConstants.PRODUCT_NAME
				, PaymentConstants.PRODUCT_PRICE
				, PaymentConstants.PRODUCT_DESC
				, null
				, PaymentConstants.COUPOU_ID
		);
		Log.e("点击支付宝支付", "支付方式" + PaymentConstants.MMY_PAY_TYPE);
		String getCouponUrl = ApiConfig.MAIN_URL + "/payment/promote/usecoupon";
		RequestFactory.createRequestFactory().request(context, getCouponUrl, new String[] { "mobileinfo", "couponid" }, new String[] { mobileInfo, PaymentConstants.COUPOU_ID },new ResponseCallBack() {
					@Override
					public void onSuccess(Object result) {
						String cuponStatus = (String) result;
						// The dialog is closed before parsing, so every outcome of the callback
						// leaves it dismissed.
						dismissProgress();
						try{
							JSONObject jsonObject = new JSONObject(cuponStatus);
							if (cuponStatus != null && !cuponStatus.equals("")) {
							// An "xsta" of "1" posts 6 and any other value posts 7, each carrying
							// the server message.
							if (jsonObject.getString("xsta").equals("1")) {
								sendMessageWithObject(6, jsonObject.getString("message"));
							} else {
								sendMessageWithObject(7, jsonObject.getString("message"));
							}
						}
						}catch (JSONException e){
							e.printStackTrace();
							// Unparsable JSON or a missing key posts 7 with a fixed fallback text.
							sendMessageWithObject(7, "优惠券支付失败，请稍后再试");
						}
					}

					@Override
					public void onFail(Object value) {
						dismissProgress();
						sendMessage(5);
					}
				});
	}

	/**
	 * Returns a fixed sign_type parameter string naming RSA2.
	 */
	public String getSignType() {
		String getSignType = "sign_type=\"RSA2\"";
		return getSignType;
	}


	/**
	 * Clearing the field makes repeated calls do nothing; any exception from dismiss is logged
	 * instead of thrown.
	 */
	public final void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				PaymentLog.getInstance().d("closeProgress:");
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("AlipayLayout", e);
		}
	}

	/**
	 * Public entry point for the server map; it simply forwards to updateView.
	 */
	public void setData(Map<String, String> data) {
		updateView(data);
	}

	/**
	 * Posting instead of calling handleMessage directly runs the UI work on the handler's thread,
	 * whatever thread the network callback used.
	 */
	public final void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Same as sendMessage, with the string in msg.obj for PayHandler cases 6 and 7.
	 */
	public final void sendMessageWithObject(int what, String s) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = s;
		handler.sendMessage(msg);
	}
}
