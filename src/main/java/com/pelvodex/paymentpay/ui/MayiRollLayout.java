/*
 * Lets the user pay with a voucher balance. On construction it inflates its layout, shows a
 * channel and stored id line, binds clicks and requests the balance. The pay button opens a
 * confirmation dialog when no verification is needed, and confirming calls requestPayOrder.
 * requestPayOrder detaches the button and posts the server's answer as a coded Message to
 * PayHandler. PayHandler reattaches the button, broadcasts the result with the order details, and
 * shows toasts. Shared payment state lives in PaymentConstants static fields: requestPayOrder
 * writes the pay type and order id, and the handler reads them.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.DialogFactory;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MayiRollLayout extends FrameLayout {

	public Context context;

	public WeakReference<MMYPayMain> activityRef = null;
	public PayHandler handler = null;

	public RelativeLayout container;
	public TextView balanceText;
	public TextView moreText;
	public Button payButton;

	public Dialog confirmDialog = null;
	public OnClickListener clickListener = new ConfirmClickListener();
	
	public TextView markedWordText;

	public MayiRollLayout(Context context) {
		super(context);
		this.context = context;
		// The context must be an MMYPayMain, or this cast throws ClassCastException. A weak
		// reference lets the handler detect a collected activity.
		activityRef = new WeakReference<MMYPayMain>((MMYPayMain) context);
		// Created with no looper argument, so it binds to the constructing thread's Looper.
		// Request callbacks therefore land back on the thread that built this view.
		handler = new PayHandler();
		initView(context);
	}

	public final void requestPayOrder() {
		// Set before the device info is built, because that info includes the pay type.
		PaymentConstants.MMY_PAY_TYPE = "43";
		// Detached so repeated taps cannot start a second order; only codes 12 and 17 in
		// PayHandler reattach it.
		payButton.setOnClickListener(null);
		String mobileInfo = PaymentDevice.getMMYDeviceInfo(context,
				PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
				PaymentConstants.PRODUCT_DESC, null);

		// Parallel arrays: the name at each index pairs with the value at the same index.
		String[] params = new String[] { "mobileinfo", "isClient" };
		String[] values = new String[] { mobileInfo, "1" };

		IRequest httpProxy = RequestFactory.createRequestFactory();
		String url = ApiConfig.PAY_ORDER_URL;
		httpProxy.request(context, url, params, values, new ResponseCallBack() {
			public void onSuccess(Object object) {
				String respones = (String) object;
				try {
					JSONObject orderdata = new JSONObject(respones);
					// Status "1" stores the server's order id and posts 12. Any other status posts
					// 17 with the server message, and a parse error or network failure posts 17
					// with a fixed text.
					if (respones != null && !respones.equals("")) {
						String state = orderdata.getString("status");
						if (state.equals("1")) {
							PaymentConstants.ORDER_ID = orderdata.getString("order_id");
							postResultWithMessage(12,
									orderdata.getString("message"));
						} else {
							postResultWithMessage(17,
									orderdata.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					postResultWithMessage(17, "支付失败，请稍后再试");
				}
			}

			public void onFail(Object object) {
				postResultWithMessage(17, "支付失败，请稍后再试");
			}
		});
	}


	/**
	 * A fresh Message carries only the code; postResultWithMessage below also attaches text as
	 * obj, which PayHandler reads for toasts and broadcasts.
	 */
	public final void postResult(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	public final void postResultWithMessage(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	public final void initView(Context context) {
		container = (RelativeLayout) LayoutInflater
				.from(context)
				.inflate(
						ResourceUtil.getLayoutId("paycenter_layout_mumayiroll"),
						null);
		// Attached at full size in both directions, because the layout is inflated without a
		// parent.
		addView(container, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		balanceText = (TextView) container.findViewById(ResourceUtil
				.getViewId("tv_mayiroll_balance"));
		
		moreText = (TextView) container.findViewById(ResourceUtil
				.getViewId("tv_mayiroll_more"));
		payButton = (Button) container.findViewById(ResourceUtil
				.getViewId("btn_goto_pay_mayiroll"));
		
		markedWordText = (TextView) container.findViewById(ResourceUtil.getViewId("roll_marked_word_tv"));

		TextView tv_pay_version = (TextView) container.findViewById(ResourceUtil
				.getViewId("tv_channel_version_roll"));

		PaymentSharedPerferenceUtil prefs = PaymentSharedPerferenceUtil.getInstance(context);
		String cid = prefs.getString("paycid", null);
		// If no "paycid" is stored, string concatenation shows the id as "null".
		tv_pay_version.setText("v4.1.5  "
				+ PaymentDevice.getChanelFromXml(context) + " - " + cid);

		bindClickListeners();
		loadVoucherBalance();
	}
	
	// Slides the expiry hint down by 240px
	public final void startMoveAnimation() {
		// Moves the hint 240 absolute pixels down over 2000 ms; fill-after keeps it in the moved
		// position once the animation ends.
		Animation  transAnimation =new TranslateAnimation( Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f, Animation.ABSOLUTE,240f);
		transAnimation.setDuration(2000);
		transAnimation.setFillAfter(true);
        markedWordText.startAnimation(transAnimation);
        
	}

	public final void loadVoucherBalance() {

		// The uid comes from PaymentConstants.NOW_LOGIN_USER, so a user must be logged in before
		// this runs.
		String[] params = new String[] { "appkey", "channelid", "uid" };
		String[] values = new String[] { PaymentConstants.MMY_APPKEY,
				(PaymentDevice.getChanelFromXml(context)),
				PaymentConstants.NOW_LOGIN_USER.getUid() };

		IRequest httpProxy = RequestFactory.createRequestFactory();
		String url = ApiConfig.VOUCHER_BALANCE_URL;
		httpProxy.request(context, url, params, values, new ResponseCallBack() {
			public void onSuccess(Object object) {
				String respones = (String) object;
				Log.e("蚂蚁券", " " + respones);
				if (respones != null && !respones.equals("")) {
					try {
						JSONObject ba = new JSONObject(respones);
						String state = ba.getString("status");
						if (state.equals("1")) {
							Log.e("蚂蚁券", " 44" + ba);
							JSONObject jsonData = new JSONObject(ba.getString("data"));
							String voucher_amount = jsonData.getString("voucher_amount");
							String note = jsonData.getString("noet");
							// A non-empty amount is shown with ".0" appended, so "25" displays as
							// "25.0".
							if (!TextUtils.isEmpty(voucher_amount)) {
								balanceText
										.setText(voucher_amount + ".0");
							}
							// The slide starts only when the note equals this exact fixed text;
							// any other note leaves the hint in place.
							if(note.equals("您有蚂蚁券将在15天后过期，请尽快消耗！")){
								
								startMoveAnimation();
							}
						} else {
							// A non-"1" status goes to the handler as code 10.
							postResult(10);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("蚂蚁券", " 33" + e);
					}

				}

			}

			// On failure the balance view keeps whatever the layout inflated.
			public void onFail(Object object) {
			}
		});
	}

	public final void bindClickListeners() {
		payButton.setOnClickListener(clickListener);
		moreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the record detail screen with the two pages.
				intent.setClass(context, MayiRollDetatilActivity.class);
				getContext().startActivity(intent);
			}
		});
	}


	public class PayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Returns early once the activity behind the weak reference has been collected.
				if (activityRef.get() == null) {
					return;
				}

				// Built for every message from the current PaymentConstants values. setPackage
				// limits delivery to receivers in this app's own package.
				Intent mIntent = new Intent();
				mIntent.setAction("com.pelvodex.payment.roll");
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra("orderId", PaymentConstants.ORDER_ID);
				mIntent.putExtra("productPrice",
						PaymentConstants.PRODUCT_PRICE);
				mIntent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
				mIntent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
				switch (msg.what) {
				// Success: reattaches the pay button and broadcasts "success".
				case 12: // voucher payment succeeded
					payButton.setOnClickListener(clickListener);
					PaymentLog.getInstance().d(
							"蚂蚁券支付成功"
									);
					mIntent.putExtra("payState", "success");
					context.sendBroadcast(mIntent);
					break;
				case 13: // voucher payment failed
					// A default text is used when obj is null; the toast appears only when obj
					// carries a message.
					String errorMsg = "支付失败，请稍后再试";
					if (msg.obj != null) {
						errorMsg = msg.obj.toString();
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
					mIntent.putExtra("payFailedMsg", errorMsg);
					mIntent.putExtra("payState", "failed");
					context.sendBroadcast(mIntent);
					break;
				case 16: // plain message to show
					// Only a toast: no broadcast is sent, and a message without text is ignored.
					if (msg.obj == null) {
						return;
					}
					String voucherMsg = msg.obj.toString();
					Toast.makeText(context, voucherMsg, Toast.LENGTH_SHORT)
							.show();

					break;

				case 17: // order creation rejected by the server
					payButton.setOnClickListener(clickListener);
					mIntent.putExtra("payState", "failed");

					// Concatenation turns a null obj into "null" rather than throwing.
					String messg = "" + msg.obj;
					PaymentLog.getInstance().d("" + messg);
					mIntent.putExtra("payFailedMsg", messg);
					context.sendBroadcast(mIntent);
					Toast.makeText(context, messg, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				// Any exception thrown while handling a message is logged here.
				PaymentLog.getInstance().E(
						"AlipayLayout", e);
			}
		}
	}



	public class ConfirmClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// When verification is needed, the click does nothing further.
			boolean needsVerification = VerificationActivity
					.needsVerification(getContext());

			if (!needsVerification) {

				MyDialogContentView dvc = new MyDialogContentView(context);
				dvc.setTitle(ResourceUtil.getStringId("pay_title"));
				LinearLayout viewImRechange = (LinearLayout) LayoutInflater
						.from(context)
						.inflate(
								ResourceUtil
										.getLayoutId("paycenter_layout_dialog_content"),
								null);
				TextView tv = (TextView) viewImRechange.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content")); 
				tv.setText("是否确认支付？");
				tv.setVisibility(VISIBLE);
				dvc.addView(viewImRechange);

				// Any dialog already showing is dismissed before a new one replaces the field, so
				// at most one stays on screen.
				if (confirmDialog != null && confirmDialog.isShowing())
					confirmDialog.dismiss();
				confirmDialog = DialogFactory.createDialog(context, dvc);
				dvc.setButton_1(ResourceUtil.getStringId("Cancel"), new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				dvc.setButton_2("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts the order request, then closes the dialog.
						requestPayOrder();
						confirmDialog.dismiss();
					}
				});
				double screen_width = PaymentScreenUtil.getScreenWidth(context);
				// The dialog width is 80% of the screen, so a 1080-pixel screen gives 864.
				screen_width *= 0.8;
				Window window = confirmDialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				wl.y = 0;
				wl.width = (int) (screen_width);
				window.setAttributes(wl);
				// Touches outside the dialog do not close it, so only the two buttons end it.
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.show();
			}
		}
	}

}
