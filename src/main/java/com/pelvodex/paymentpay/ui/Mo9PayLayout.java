/*
 * A payment panel: when its button is clicked and no verification is needed, it asks the server
 * for an order, opens the external pay flow with the returned URL, and then polls the server for
 * the final result. Every network callback and pay result goes through PayHandler as a numbered
 * message (1 to 5), so dialog, toast and broadcast work runs on the looper of the thread that
 * built the view. Order data is shared through static PaymentConstants fields. pollCount carries
 * the attempt number from one poll round to the next.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.AppInitializer;
import com.pelvodex.ResourceUtil;
import com.pelvodex.ResultCallback;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import org.json.JSONObject;

public class Mo9PayLayout extends FrameLayout {
	public Activity activity = null;
	
	public RelativeLayout payLayout = null;
	
	public Button payButton = null;
	public ProgressDialog progressDialog = null;
	public PayHandler handler = null;	
	public String mo9Url = null;
	/**
	 * Attempt index for the current polling round; it also scales the delay before each poll, and
	 * it is reset to 0 on timeout or on an unreadable poll reply.
	 */
	public int pollCount = 0;
	public Mo9PayLayout(Activity context){
		super(context);
		this.activity = context;
		// The handler must exist before initView binds the button, because the order and pay
		// callbacks post to it.
		handler = new PayHandler();
		initView(context);
	}
	/**
	 * Message codes: 1 order ready, launch payment; 2 order failed, optional reason in obj; 3
	 * payment confirmed; 4 payment failed, reason in obj; 5 poll again. Exceptions are only
	 * logged.
	 */
	public class PayHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.setMessage("正在确认支付结果");
					}
					// These extras are read by AppInitializer.startWithCallback, and the outcome
					// arrives later through payCallback.
					Intent intent = new Intent();
					intent.putExtra("function_code", "mo9_pay");
					intent.putExtra("token", "");// 輸入token
					intent.putExtra("is_screen_horizontal", false);
					intent.putExtra("MO9OPENSDK_PAYORDER", mo9Url);
					AppInitializer.startWithCallback(Mo9PayLayout.this.activity, intent, payCallback);
					break;

				case 2:// 訂單獲取失敗
					dismissDialog();
					String failedReason = (String) msg.obj;
					// A reason that is null or only whitespace falls back to the generic toast;
					// sendStatus(2) always leaves obj null.
					if (failedReason != null && failedReason.trim().length() > 0) {
						Toast.makeText(getContext(), "获取订单失败，请稍后再试,失败原因："+failedReason, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getContext(), "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case 3:// 支付成功，回调
					dismissDialog();
					Intent intentSuccess = new Intent();
					intentSuccess.setAction("com.pelvodex.payment.pay.prepaid");
					intentSuccess.putExtra("payState", "success");// 充值成功
					intentSuccess.putExtra("orderId", PaymentConstants.ORDER_ID);// 订单号
					intentSuccess.putExtra("productPrice",
							PaymentConstants.PRODUCT_PRICE);
					intentSuccess.putExtra("productDesc",
							PaymentConstants.PRODUCT_DESC);
					intentSuccess.putExtra("productName",
							PaymentConstants.PRODUCT_NAME);
					intentSuccess.putExtra("useMayiCoin", false);
					// setPackage limits the broadcast to receivers inside this app's own package.
					intentSuccess.setPackage(activity.getPackageName());
					activity.sendBroadcast(intentSuccess);// 充值成功的反馈广播 BroadCast
					break;
				case 4:// 支付失败，回调
					dismissDialog();
					Intent intentFailed = new Intent();
					intentFailed.setAction("com.pelvodex.payment.pay.junnet");
					intentFailed.putExtra("orderId", PaymentConstants.ORDER_ID);
					intentFailed.putExtra("payState", "failed");
					// obj is never null here, because every sender of code 4 in this class sets a
					// failure text.
					intentFailed.putExtra("payFailedMsg", msg.obj.toString());// 失败原因
					intentFailed.setPackage(activity.getPackageName());
					activity.sendBroadcast(intentFailed);
					PaymentLog.getInstance().d(msg.what+"支付失败，失败原因："+msg.obj);
					break;
				case 5:
					retryPollPayStatus();
					break;
				}				
			} catch (Exception ex) {
				PaymentLog.getInstance().E("NewMo9Pay", ex);
			}
				
		}
		
	}
	
	private void getMo9Order() {
		// Set before the device info is built; the later poll requests read the same static pay
		// type.
		PaymentConstants.MMY_PAY_TYPE = "14";
		// The dialog stays up while the pay flow launches (case 1 only changes its text) and is
		// closed on codes 2, 3 or 4.
		progressDialog = ProgressDialog.show(Mo9PayLayout.this.activity, "请稍候","正在请求订单号...");
		String mobileInfo = PaymentDevice.getMMYDeviceInfo(this.activity,
				PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
				PaymentConstants.PRODUCT_DESC, null);
		String[] names = { "mobileinfo"};
		String[] nameValues = { mobileInfo };
		RequestFactory
				.createRequestFactory()
				.request(this.activity, PaymentServerInterface.PELVODEX_REQUEST_ORDER_NEW_MO9, names, nameValues,
						new ResponseCallBack() {
							@Override
							public void onSuccess(Object obj) {
								String jsonStr = (String) obj;
								if (jsonStr != null && !jsonStr.equals("")) {
									PaymentLog.getInstance().d("mo9订单信息:"+jsonStr);
									try {
										JSONObject jsonObj = new JSONObject(jsonStr);
										// Any status other than "1" counts as failure. A missing
										// "status" or "message" key throws JSONException, which
										// ends in sendStatus(2) without a reason.
										if (!jsonObj.getString("status").equals("1")) {
											String message = jsonObj.getString("message");
											PaymentLog.getInstance().d("获取MO9订单失败:"+jsonObj.toString());
											sendStatusMessage(2, message);
										} else {
											// 支付方式接口，返回订单号並调用9mo支付
											PaymentConstants.ORDER_ID = jsonObj.getString("order_id");
											mo9Url = jsonObj.getString("mo9_url");
											// Payment starts only when order_id is non-empty and
											// mo9_url is present; otherwise no message is sent.
											if (PaymentConstants.ORDER_ID != null
													&& PaymentConstants.ORDER_ID.length() > 0) {
												if(mo9Url != null){													
													sendStatus(1);
												}
												
											}
										}

									} catch (Exception ex) {
										PaymentLog.getInstance().E("NewMo9Pay", ex);
										sendStatus(2);
									}
								}
							}
	
							@Override
							public void onFail(Object obj) {
								MMYInstance.payResult = false;// 支付反馈
								sendStatus(2);
							}
						});

	}
	
	public final void dismissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Clearing the field makes later calls skip the isShowing check entirely.
				progressDialog = null;
			}
		} catch (Exception ex) {
			PaymentLog.getInstance().E("AlipayLayout", ex);
		}
	}
	
	
	/**
	 * Sends a message with only what set, so obj stays null.
	 */
	public final void sendStatus(int status){
		Message msg = new Message();
		msg.what = status;
		handler.sendMessage(msg);
	}
	
	public final void sendStatusMessage(int what, String message){
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	public final void initView(Context context){		
		RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_mo9"), null);
		addView(rootLayout,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		payLayout = rootLayout;
		payButton = (Button) payLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_mo9"));
		bindButtonListener();
	}
	/**
	 * STATUS 110008 from the pay flow starts polling through message 5, and every other status
	 * reports failure. A null result does nothing; a result without STATUS throws and is only
	 * logged.
	 */
	public ResultCallback payCallback = new ResultCallback() {

		@Override
		public void onResult(JSONObject result) {
			try {
				if (result != null) {
					int msg = result.getInt("STATUS");
					switch (msg) {
					case 110008:
						handler.sendEmptyMessage(5);
						break;
					default:
						sendStatusMessage(4, "mo9支付失败，请稍后再试");
						break;
					}
				}
			} catch (Exception ex) {
				PaymentLog.getInstance().E("Mo9PayLyaout", ex);
			}

		}
	};
	/**
	 * Post-increment: it returns the old count and then adds one. Callers use it only for the
	 * increment.
	 */
	public int nextPollCount(){
		return pollCount ++;
	}
	public void retryPollPayStatus(){
		pollPayStatus();
	}
	/**
	 * 轮询支付结果
	 */
	public final void pollPayStatus() {			
			// Five attempts, pollCount 0 to 4. Each waits (pollCount+1)*5000 ms, so 5, 10, 15, 20
			// and 25 seconds, about 75 seconds in total before the timeout branch.
			if(pollCount < 5){				
				PaymentLog.getInstance().d("请求mo9Layout index:"+pollCount);
			handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			// Same device info as the order request, but with an empty string instead of null as
			// the last argument.
			String mobileInfo = PaymentDevice.getMMYDeviceInfo(activity,
					PaymentConstants.ORDER_ID,
					PaymentConstants.MMY_PAY_TYPE,
					PaymentConstants.PRODUCT_NAME,
					PaymentConstants.PRODUCT_PRICE,
					PaymentConstants.PRODUCT_DESC, "");

			String[] names = { "mobileinfo" };// 传递字段
			String[] nameValues = { mobileInfo };// 传递对应的值
			RequestFactory
					.createRequestFactory()
					.request(activity, PaymentServerInterface.PELVODEX_REQUEST_MO9_NEW_PAY_STATUS, names, nameValues,
							new ResponseCallBack() {
								@Override
								public void onSuccess(Object obj) {
									
									boolean result = false;
									try {
										String payResult = (String) obj;
										PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + payResult);
										if (payResult != null && !payResult.equals("") && payResult.trim().length() > 0) {
											JSONObject jsonObj = new JSONObject(payResult);
											String status = jsonObj.getString("status");
											// Only status "1" confirms payment; result becomes
											// true, so no further poll is scheduled.
											if (status.equals("1")) {
												result = true;
												PaymentLog.getInstance().d("支付方式"+ PaymentConstants.MMY_PAY_TYPE+",订单号："+PaymentConstants.ORDER_ID+"支付成功 status:"+status);
												Message msg = Message.obtain();
												msg.what = 3;// 支付确认
												handler.sendMessage(msg);
											} else if (jsonObj.has("message")) {
												String errorMessage = jsonObj.getString("message");
												PaymentLog.getInstance().d("支付方式"+ PaymentConstants.MMY_PAY_TYPE+",订单号："+PaymentConstants.ORDER_ID+"支付失败 原因:"+errorMessage);
											}
										} else {
											// An empty or blank reply is treated like a parse
											// error: it fails the payment at once and resets the
											// count, with no retry.
											throw new Exception("服务器返回数据 payResult:"+ payResult);
										}
									} catch (Exception ex) {
										PaymentLog.getInstance().E("mo9Layout", ex);
										result = false;
										PaymentLog.getInstance().d("mo9实际支付失败");
										Message msg = Message.obtain();
										msg.what = 4;// 支付失败
										msg.obj = "mo9支付失败，请稍后再试";
										handler.sendMessage(msg);
										pollCount = 0;
										return;
									}
									// Reached only after a reply that was read but not confirmed;
									// it counts the attempt and schedules the next delayed poll.
									if(!result){
										nextPollCount();
										retryPollPayStatus();
									}
								}

								@Override
								public void onFail(Object obj) {
									// A transport failure also uses up one of the five attempts.
									nextPollCount();
									retryPollPayStatus();
								}
							});
			}
			}, (pollCount+1)*5000);
			}else{
				//超时
				pollCount = 0;
				// The count is reset so the next payment's polling starts again at the first
				// 5-second delay.
				PaymentLog.getInstance().d("mo9实际支付失败");
				Message msg = Message.obtain();
				msg.what = 4;// 支付失败
				msg.obj = "mo9支付失败，请稍后再试";
				handler.sendMessage(msg);
			}
	}
	public final void bindButtonListener() {
		// 给购买按钮绑定点击监听，无需验证时请求订单
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When verification is needed the click does nothing further here, and no order is
				// requested.
				boolean needVerify = VerificationActivity.needsVerification(getContext());
				if (needVerify) {
					return;
				}
				getMo9Order();				
			}
		});
	}
}
