/*
 * Runs the checkout screen. It reads the order from the launching Intent into PaymentConstants,
 * then builds one content screen per enabled pay type in contentScroll, each with a matching label
 * in payTypeNames; selectPayType keeps the side list, the scroll position and the price label in
 * step. Pay screens report their outcome by broadcast: PayResultReceiver records the type and
 * order id, then either shows a failure dialog or calls returnResult, which posts a processing
 * dialog that may poll the server and reports to the trade callback held by paymentCenter. Coupon
 * and discount data come from loadCoupons and, when no coupon applies, fetchPayInfo; their results
 * reach the views through handler and layoutHandler. Leaving goes through a confirm dialog and an
 * optional reason form, whose choice lives in static fields.
 */
package com.pelvodex.paymentpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvodex.ApiConfig;
import com.pelvodex.AppInitializer;
import com.pelvodex.ChoiceListAdapter;
import com.pelvodex.ConfirmDialog;
import com.pelvodex.DialogFactory;
import com.pelvodex.MessageConverter;
import com.pelvodex.LoadingDialog;
import com.pelvodex.PayTypeAdapter;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.view.CouponDialog;
import com.pelvodex.paymentpay.ui.AlipayLayout;
import com.pelvodex.paymentpay.ui.ContinueMaYiCoinPayLayout;
import com.pelvodex.paymentpay.ui.FristMaYiCoinPayLayout;
import com.pelvodex.paymentpay.ui.JunNetCardLayout;
import com.pelvodex.paymentpay.ui.KeyboardListenLinearLayout;
import com.pelvodex.paymentpay.ui.MayiCoinLayout;
import com.pelvodex.paymentpay.ui.MayiRollLayout;
import com.pelvodex.paymentpay.ui.Mo9PayLayout;
import com.pelvodex.paymentpay.ui.MyDialogContentView;
import com.pelvodex.paymentpay.ui.NewUnionPayLayout;
import com.pelvodex.paymentpay.ui.PrepaidCardLayout;
import com.pelvodex.paymentpay.ui.ScrollLayout;
import com.pelvodex.paymentpay.ui.ScrollTabView;
import com.pelvodex.paymentpay.ui.ScrollViewExtend;
import com.pelvodex.paymentpay.ui.UnionPayLayout;
import com.pelvodex.paymentpay.ui.WechatPayLayout;
import com.pelvodex.paymentpay.util.unionpay.objects.UpPay;
import com.pelvodex.paymentpay.vo.CouponBean;
import com.pelvodex.paymentuserinfo.PaymentCenterFinish;
import com.pelvodex.paymentuserinfo.PaymentCenterQuestion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that implements listeners for its scroll layout, touches, clicks, long clicks and
 * radio-group changes. setListeners wires most of them, and onCheckedChanged drives the tab
 * indicator for tabRadio0 to tabRadio6.
 */
public class MMYPayMain extends ZeusBaseActivity implements ScrollLayout.OnScreenChangeListener, View.OnTouchListener,
		View.OnClickListener, View.OnLongClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Index of the chosen cancel reason, 0 to 3, where -1 means none. It is static, so a value set
	 * in one instance of this screen is still there in the next. The submit button refuses to send
	 * while it is -1.
	 */
	public static int cancelReasonIndex = -1;
	/**
	 * Index into contactTypes picked in the contact-type dialog. ContactTypeHandler sets it from
	 * message 104, and it is sent with the cancel reason. It is static and starts at 0, the first
	 * entry.
	 */
	public static int contactTypeIndex;
	/**
	 * Static flag read by onResume: when true, it is cleared, a loading dialog is shown and
	 * queryWechatPayStatus polls the server.
	 */
	public static boolean wechatCheckPending;
	public String qq;
	public String phone;
	public String wechat;
	public String bid;
	public String saleMoney;
	public LinearLayout afterRebateLayout;
	public View lineView;
	public TextView afterRebateText;
	public String productPrice;
	public KeyboardListenLinearLayout keyboardLayout;
	public String money;
	public PayTypeAdapter payTypeAdapter;
	public PaymentCenterInstance paymentCenter;
	public MayiRollLayout mayiRollLayout;
	public List<CouponBean.DataBean.ListBean> coupons;
	public String originalPrice;
	public String status;
	public boolean chargeFailed;
	public ListView payTypeList;
	public ScrollViewExtend payScroll;
	public int screenHeight;
	/**
	 * Status returned by fetchPayInfo. A value of 1 means discount data came back, and it turns on
	 * the after-rebate row logic in layoutHandler and showAfterRebate.
	 */
	public int payStatus;
	public String bname;
	public String cancelReason = null;
	public String cancelContact = null;
	public Activity activity = null;
	public PayResultReceiver payResultReceiver = null;
	public ScrollLayout contentScroll = null;
	public List<RadioButton> tabRadios = null;
	public RadioButton tabRadio0 = null;
	public RadioButton tabRadio1 = null;
	public RadioButton tabRadio2 = null;
	public RadioButton tabRadio3 = null;
	public RadioButton tabRadio4 = null;
	public RadioButton tabRadio5 = null;
	public RadioButton tabRadio6 = null;
	public ImageView indicatorImage = null;
	/**
	 * Last x offset of the tab indicator, used as the start of the next slide animation in
	 * onCheckedChanged.
	 */
	public float indicatorX = 0.0F;
	public ScrollTabView tabScroll = null;
	public AlipayLayout alipayLayout = null;
	public View unionPayView = null;
	public View prepaidView = null;
	public View mayiCoinView = null;
	public View newUnionPayView = null;
	public View junNetView = null;
	public View mo9View = null;
	public WechatPayLayout wechatPayLayout = null;
	public View continueMayiCoinView = null;
	public View firstMayiCoinView = null;
	public TextView titleText = null;
	public TextView gameNameText = null;
	public TextView accountNameText = null;
	public TextView productNameText = null;
	public TextView productPriceText = null;
	public ImageView returnButton = null;
	public ImageView helpButton = null;
	public ImageView logoButton = null;
	public RelativeLayout cancelReasonRow1 = null;
	public RelativeLayout cancelReasonRow2 = null;
	public RelativeLayout cancelReasonRow3 = null;
	public RelativeLayout cancelReasonRow4 = null;
	public RelativeLayout contactTypeRow = null;
	public RadioButton cancelReasonRadio1 = null;
	public RadioButton cancelReasonRadio2 = null;
	public RadioButton cancelReasonRadio3 = null;
	public RadioButton cancelReasonRadio4 = null;
	public TextView cancelReasonText1 = null;
	public TextView cancelReasonText2 = null;
	public TextView cancelReasonText3 = null;
	public TextView cancelReasonText4 = null;
	public TextView contactText = null;
	public EditText otherReasonEdit = null;
	public EditText contactEdit = null;
	public Dialog cancelDialog = null;
	public Dialog alertDialog = null;
	public Dialog prepaidChoiceDialog = null;
	/**
	 * Raw pay-type string from the launching Intent. initPayLayouts tests it for codes such as
	 * "0", "10" or "43" to decide which screens exist.
	 */
	public String payType = null;
	/**
	 * Labels of the screens added to contentScroll, in the same order, so index i names screen i.
	 * selectPayType reads it by position.
	 */
	public List<String> payTypeNames = null;
	public List<RelativeLayout> reasonRows = null;
	public List<RadioButton> reasonRadios = null;
	public List<TextView> reasonTexts = null;
	public List<String> contactTypes = null;
	public Handler handler = null;
	public LinearLayout couponLayout = null;
	public TextView couponText = null;
	public TextView totalText = null;
	public LinearLayout couponItemLayout = null;
	public LinearLayout totalLayout = null;
	public View couponView = null;
	public View totalView = null;
	public Dialog couponDialog = null;
	/**
	 * Attempt counter shared by queryPayStatus and queryWechatPayStatus. The confirm button of the
	 * processing dialog resets it to 0 before queryPayStatus starts.
	 */
	public int retryCount = 0;
	/**
	 * Position of the coin tab in payTypeNames, or -1 while no such tab has been added.
	 */
	public int mayiCoinTabIndex = -1;
	/**
	 * Set by the prepaid broadcast when its payment also used coins. Together with
	 * mayiCoinCharged, it picks the wording of the processing dialog.
	 */
	public boolean useMayiCoin = false;
	/**
	 * Stays true unless the prepaid broadcast reports chargeMayibi as "failed".
	 */
	public boolean mayiCoinCharged = true;
	public ImageView officialImage = null;
	public ProgressDialog progressDialog = null;
	/**
	 * Values from fetchPayInfo (bid, status, money, contacts, product_money). layoutHandler hands
	 * them to the AlipayLayout and WechatPayLayout screens.
	 */
	public Map<String, String> payParams = new HashMap<String, String>();
	/**
	 * Coupon value from loadCoupons. While it is empty, setCouponRowsVisible keeps the coupon and
	 * total rows hidden.
	 */
	public String couponMoney = "";
	/**
	 * Used by the processing dialog to swallow back key events with a repeat count of 0, so back
	 * does not close it. Other keys are left to the dialog's own handling.
	 */
	public DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};
	/**
	 * Holds "0" while one of the first two tabs is selected and "OTHER_PAY_TYPE" otherwise;
	 * selectPayType sets it.
	 */
	public String payTypeCode = "0";
	public String defaultPayType = "10";

	/**
	 * Created during field initialisation on the main thread, so its messages run there. Message 1
	 * sets payScroll to the screen height, 3 applies the fetchPayInfo result, 5 reports a discount
	 * failure, and 2 or any other value sets WRAP_CONTENT. The layout params are written back in
	 * every case.
	 */
	public Handler layoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams params = payScroll.getLayoutParams();
			if (msg.what == 1) {
				params.height = screenHeight;
			} else if (msg.what == 3) {
				// Only a payStatus of 1 carries a sale price. Example: money "9.5" against
				// productPrice "10" differs, so the after-rebate row shows "9.5元". Money "10"
				// hides the row, and an empty money changes neither.
				if (payStatus == 1) {
					money = payParams.get("money");
					if (!TextUtils.isEmpty(money)
							&& Float.valueOf(money).floatValue() != Float.valueOf(productPrice).floatValue()) {
						showAfterRebate();
						afterRebateText.setText(money + "元");
						launchFinishPage();
					} else if (money != null && !money.equals("")
							&& Float.valueOf(money).floatValue() == Float.valueOf(productPrice).floatValue()) {
						hideAfterRebate();
						launchFinishPage();
					}
				}

				// The pay screens get payParams even when payStatus is not 1; in that case
				// fetchPayInfo has only updated the status entry.
				if (alipayLayout != null) {
					alipayLayout.setData(payParams);
				}
				if (PaymentConstants.IS_SHOW_WECHAT_PAY && wechatPayLayout != null)
					wechatPayLayout.setData_wechat(payParams);
			} else if (msg.what == 5) {
				Toast.makeText(activity, "获取折扣价格失败，请稍后再试", Toast.LENGTH_SHORT).show();
				dismissProgress();
				PaymentLog.getInstance().d(msg.what + "获取折扣价格失败");
			} else {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			payScroll.setLayoutParams(params);
		}
	};

	/**
	 * Uses BigDecimal built from the decimal string of each double. So 10.0 minus 9.9 yields 0.1
	 * instead of the 0.09999999999999964 that plain double subtraction gives.
	 */
	public static double subtract(double price, double couponPrice) {
		BigDecimal b1 = new BigDecimal(Double.toString(price));
		BigDecimal b2 = new BigDecimal(Double.toString(couponPrice));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * Posts to handler so it can be called from network callbacks. The row appears only when money
	 * is set, payStatus is 1 and money differs from productPrice; this method never hides it.
	 */
	public final void showAfterRebate() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (money != null && payStatus == 1) {
					if (Float.valueOf(money).floatValue() != Float.valueOf(productPrice).floatValue()) {
						afterRebateLayout.setVisibility(View.VISIBLE);
						lineView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Posted through handler; starts PaymentCenterFinish with isFinish set to "1". Callers include
	 * layoutHandler, selectPayType for the first two tabs and loadCoupons. Any exception from
	 * startActivity is printed and dropped.
	 */
	public final void launchFinishPage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent();
					intent.putExtra("isFinish", "1");
					intent.setClass(MMYPayMain.this, PaymentCenterFinish.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the reason form to the user-center endpoint as two parallel arrays, pairing a with
	 * stapayleave, plus the reason index, text, contact-type index and contact. The reply is only
	 * logged: status 1 and any other status give the same log line, and failures are logged too.
	 */
	public final void submitCancelPayReason() {
		String[] nameValuePairs = { "a", "xleavestate", "xleavereason", "xcontactstate", "xcontact" };
		String[] values = { "stapayleave", String.valueOf(cancelReasonIndex), cancelReason,
				String.valueOf(contactTypeIndex), cancelContact };
		RequestFactory.createRequestFactory().request(activity, PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL,
				nameValuePairs, values, new ResponseCallBack() {
					@Override
					public void onFail(Object object) {
						PaymentLog.getInstance().d(object.toString());
					}

					@Override
					public void onSuccess(Object object) {
						try {
							String result = (String) object;
							PaymentLog.getInstance()
									.d("PaymentCenterInstance submitAccountCancelPay  result : " + result);
							String state = new JSONObject(result).getString("status");
							if (state != null && state.equals("1")) {
								PaymentLog.getInstance().d("PaymentCenterInstance submitAccountCancelPay  state: " + state);
							} else {
								PaymentLog.getInstance().d("PaymentCenterInstance submitAccountCancelPay  state: " + state);
							}
						} catch (Exception ex) {
							PaymentLog.getInstance().E("MMYPayMain", ex);
						}
					}
				});
	}

	/**
	 * Keeps the side list and price label in step when the user swipes contentScroll to another
	 * screen.
	 */
	@Override
	public void onScreenChanged(int curScreen, int preScreen, Boolean fromUser, int scrolling) {
		System.out.println("当前：" + curScreen);
		selectPayType(curScreen);
	}

	/**
	 * Builds the four-option reason form with a contact row and shows it. Every radio, row and the
	 * free-text field is wired to ReasonClickListener. Submitting or cancelling both end in
	 * returnResult with payResult false, which finishes the activity.
	 */
	public final void showCancelReasonDialog(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		reasonRadios = new ArrayList<RadioButton>();
		reasonTexts = new ArrayList<TextView>();
		reasonRows = new ArrayList<RelativeLayout>();
		MyDialogContentView dialogContentView = new MyDialogContentView(activity);
		dialogContentView.setTitle("您放弃支付的原因是?");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout cancelLayout = (RelativeLayout) inflater
				.inflate(ResourceUtil.getLayoutId("paycenter_layout_account_cancel_pay"), null);
		dialogContentView.addView(cancelLayout);
		contactTypeRow = (RelativeLayout) cancelLayout.findViewById(ResourceUtil.getViewId("ra_contact_type"));
		otherReasonEdit = (EditText) cancelLayout.findViewById(ResourceUtil.getViewId("et_cancel_other_reason"));
		contactEdit = (EditText) cancelLayout.findViewById(ResourceUtil.getViewId("et_cancel_pay_contact"));
		cancelReasonRow1 = (RelativeLayout) cancelLayout.findViewById(ResourceUtil.getViewId("ra_cancel_reason_1"));
		cancelReasonRow2 = (RelativeLayout) cancelLayout.findViewById(ResourceUtil.getViewId("ra_cancel_reason_2"));
		cancelReasonRow3 = (RelativeLayout) cancelLayout.findViewById(ResourceUtil.getViewId("ra_cancel_reason_3"));
		cancelReasonRow4 = (RelativeLayout) cancelLayout.findViewById(ResourceUtil.getViewId("ra_cancel_reason_4"));
		cancelReasonRadio1 = (RadioButton) cancelLayout.findViewById(ResourceUtil.getViewId("ck_cancel_reason_1"));
		cancelReasonRadio2 = (RadioButton) cancelLayout.findViewById(ResourceUtil.getViewId("ck_cancel_reason_2"));
		cancelReasonRadio3 = (RadioButton) cancelLayout.findViewById(ResourceUtil.getViewId("ck_cancel_reason_3"));
		cancelReasonRadio4 = (RadioButton) cancelLayout.findViewById(ResourceUtil.getViewId("ck_cancel_reason_4"));
		cancelReasonText1 = (TextView) cancelLayout.findViewById(ResourceUtil.getViewId("tv_cancel_reason_1"));
		cancelReasonText2 = (TextView) cancelLayout.findViewById(ResourceUtil.getViewId("tv_cancel_reason_2"));
		cancelReasonText3 = (TextView) cancelLayout.findViewById(ResourceUtil.getViewId("tv_cancel_reason_3"));
		cancelReasonText4 = (TextView) cancelLayout.findViewById(ResourceUtil.getViewId("tv_cancel_reason_4"));
		contactText = (TextView) cancelLayout.findViewById(ResourceUtil.getViewId("tv_contact"));
		reasonRadios.add(cancelReasonRadio1);
		reasonRadios.add(cancelReasonRadio2);
		reasonRadios.add(cancelReasonRadio3);
		reasonRadios.add(cancelReasonRadio4);
		reasonRows.add(cancelReasonRow1);
		reasonRows.add(cancelReasonRow2);
		reasonRows.add(cancelReasonRow3);
		reasonRows.add(cancelReasonRow4);
		reasonTexts.add(cancelReasonText1);
		reasonTexts.add(cancelReasonText2);
		reasonTexts.add(cancelReasonText3);
		reasonTexts.add(cancelReasonText4);
		// Radio i and row i select the same reason, because the lists were filled in matching
		// order just above.
		for (int i = 0; i < reasonRadios.size(); i++) {
			reasonRadios.get(i).setOnClickListener(new ReasonClickListener());
			reasonRows.get(i).setOnClickListener(new ReasonClickListener());
		}
		contactTypeRow.setOnClickListener(new ReasonClickListener());
		otherReasonEdit.setOnClickListener(new ReasonClickListener());
		// Focusing the free-text field selects the fourth reason (index 3). All radios are cleared
		// and their labels grayed, then the fourth radio is checked and darkened, and the current
		// text is taken as the reason.
		otherReasonEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					for (int i = 0; i < reasonRadios.size(); i++) {
						reasonRadios.get(i).setChecked(false);
					}
					int grayColor = MMYPayMain.this.getResources()
							.getColor(ResourceUtil.getColorId("paycenter_dark_gray_text"));
					for (int i = 0; i < reasonTexts.size(); i++) {
						reasonTexts.get(i).setTextColor(grayColor);
					}
					int blackColor = MMYPayMain.this.getResources()
							.getColor(ResourceUtil.getColorId("paycenter_big_black"));
					cancelReasonIndex = 3;
					cancelReason = otherReasonEdit.getText().toString();
					otherReasonEdit.setEnabled(true);
					otherReasonEdit.setFocusable(true);
					otherReasonEdit.requestFocus();
					cancelReasonText4.setTextColor(blackColor);
					cancelReasonRadio4.setChecked(true);
				}
			}
		});
		// showCancelConfirmDialog also uses cancelDialog, so any dialog still open under that
		// field is closed before it is replaced.
		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}
		cancelDialog = DialogFactory.createDialog(activity, dialogContentView);
		dialogContentView.setButton_2("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The contact, and for index 3 the free text, are read at submit time,
							// because the user may have typed after choosing the option.
							cancelContact = contactEdit.getText().toString();
							if (cancelReasonIndex == 3) {
								cancelReason = otherReasonEdit.getText().toString();
							}
							// Checks run in order: a reason must be chosen, option 3 needs
							// non-blank text, and that text must be 5 to 50 characters long.
							// Example: "too slow" has 8 characters and passes, while "no" fails
							// the length check.
							if (cancelReasonIndex == -1) {
								Toast.makeText(MMYPayMain.this, "请选择放弃支付的原因", Toast.LENGTH_SHORT).show();
								return;
							}
							if (cancelReasonIndex == 3 && (cancelReason == null || cancelReason.trim().equals(""))) {
								Toast.makeText(MMYPayMain.this, "请填写放弃原因", Toast.LENGTH_SHORT).show();
								return;
							}
							if (cancelReasonIndex == 3 && (cancelReason.length() < 5 || cancelReason.length() > 50)) {
								Toast.makeText(MMYPayMain.this, "请输入5到50字原因", Toast.LENGTH_SHORT).show();
								return;
							}
							// The reason is sent only after validation passes. returnResult then
							// reports failure and finishes without waiting for the server reply.
							submitCancelPayReason();
							MMYInstance.payResult = false;
							returnResult();
						} catch (Exception ex) {
							PaymentLog.getInstance().E("MMYPayMain", ex);
						}
					}
				});
			}
		});
		// Back or an outside tap (allowed below) cancels the dialog, which also reports failure
		// and closes the screen.
		cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MMYInstance.payResult = false;
						returnResult();
					}
				});
			}
		});
		// Width is 80% of the screen. Height is 70% when the screen is at least 900 px tall,
		// otherwise 80%. Example: 1080 x 1920 gives 864 x 1344, while 720 x 800 gives 576 x 640.
		double screenWidth = PaymentScreenUtil.getScreenWidth(activity);
		int width = (int) (screenWidth * 0.8);
		int screenHeight = PaymentScreenUtil.getScreenHeight(activity);
		double heightBase = PaymentScreenUtil.getScreenHeight(activity);
		int height;
		if (screenHeight >= 900) {
			height = (int) (heightBase * 0.7);
		} else {
			height = (int) (heightBase * 0.8);
		}
		Window dialogWindow = cancelDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.show();
	}

	/**
	 * Shows payFailedMsg in a modal dialog whose only exit is its button. The button sets
	 * payResult false and calls returnResult to report failure and finish. Any alertDialog still
	 * open is closed first.
	 */
	public final void showPayFailDialog(final Activity activity, String payFailedMsg) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final MyDialogContentView dialogContentView = new MyDialogContentView(activity);
		dialogContentView.setTitle(ResourceUtil.getStringId("pay_title"));
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
		TextView contentText = (TextView) contentLayout
				.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		contentText.setText(payFailedMsg);
		contentText.setVisibility(View.VISIBLE);
		dialogContentView.addView(contentLayout);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = DialogFactory.createDialog(activity, dialogContentView);
		// Consumes every key, back included, so only the button can close the dialog.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		dialogContentView.setButton_2(ResourceUtil.getStringId("Ensure"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MMYInstance.payResult = false;
				alertDialog.dismiss();
				returnResult();
			}

		});

		double screenWidth = PaymentScreenUtil.getScreenWidth(activity);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(lp);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Lists coupons in a CouponDialog. Picking one updates the coupon text and total and records
	 * COUPOU_STATUS and COUPOU_ID in PaymentConstants. Exceptions while building or showing the
	 * dialog are logged.
	 */
	public final void showCouponDialog(Context context) {
		try {
			CouponDialog contentView = new CouponDialog(activity, coupons);
			if (couponDialog != null && couponDialog.isShowing()) {
				couponDialog.dismiss();
			}
			couponDialog = DialogFactory.createDialog(context, contentView);
			contentView.setOnClick(new CouponDialog.CouponClickListener() {
				@Override
				public void onCouponClick(CouponBean.DataBean.ListBean couponBean) {
					// When isClick() is true, the coupon is applied: the total is PRODUCT_PRICE
					// minus the coupon value. COUPOU_STATUS becomes "1" only when that total is
					// exactly zero. Example: price 10 with coupon 10 gives 0.0 and "1", while
					// coupon 3 gives 7.0 and "-1".
					if (couponBean.isClick()) {
						double price = Double.parseDouble(PaymentConstants.PRODUCT_PRICE);
						double couponPrice = Double.parseDouble(couponBean.getCoupon());
						couponText.setText("满" + couponBean.getCoupon() + "元减" + couponBean.getCoupon() + "元");
						double total = subtract(price, couponPrice);
						totalText.setText(total + "元");
						if (total != 0.0) {
							PaymentConstants.COUPOU_STATUS = "-1";
						} else {
							PaymentConstants.COUPOU_STATUS = "1";
						}
						PaymentConstants.COUPOU_ID = "" + couponBean.getId();
					} else {
						// Otherwise the coupon is dropped, its id cleared and the full price shown
						// again.
						PaymentConstants.COUPOU_STATUS = "-1";
						PaymentConstants.COUPOU_ID = "";
						couponText.setText("可使用优惠券");
						totalText.setText(PaymentConstants.PRODUCT_PRICE + "元");
					}
					if (couponDialog != null && couponDialog.isShowing()) {
						couponDialog.dismiss();
					}
				}
			});
			int screenWidth = PaymentScreenUtil.getScreenWidth(context);
			Window dialogWindow = couponDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.y = 0;
			lp.width = (int) (screenWidth * 0.8);
			dialogWindow.setAttributes(lp);
			couponDialog.show();
		} catch (Exception ex) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", ex);
		}
	}

	/**
	 * Tells the user the payment is being checked. The text gains a conversion note when a type
	 * "4" payment also used coins, and a failure note when that coin charge did not succeed.
	 */
	public final void showPayProcessingDialog(final Intent intent) {
		String payProcessing;
		if (PaymentConstants.MMY_PAY_TYPE == "4" && useMayiCoin) {
			payProcessing = "正在验证支付有效性，商品将稍后发送到您的账户，余额将转换为蚂蚁币";
		} else {
			payProcessing = "正在验证支付有效性，商品将稍后发送到您的账户";
		}

		String message;
		if (PaymentConstants.MMY_PAY_TYPE == "4" && useMayiCoin && !mayiCoinCharged) {
			message = "正在验证支付有效性，商品将稍后发送到您的账户，余额转换为蚂蚁币失败，请联系客服";
		} else {
			message = payProcessing;
		}

		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setOnKeyListener(backKeyListener);
		dialog.setMessage(message);
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// Server polling runs only for types other than "6", "4", "12", "3" and "43". It
				// starts on a pool thread with the counter reset, and queryPayStatus then posts
				// each attempt to handler after a delay.
				if (!PaymentConstants.MMY_PAY_TYPE.equals("6") && !PaymentConstants.MMY_PAY_TYPE.equals("4")
						&& !PaymentConstants.MMY_PAY_TYPE.equals("12") && !PaymentConstants.MMY_PAY_TYPE.equals("3")
						&& !PaymentConstants.MMY_PAY_TYPE.equals("43")) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							retryCount = 0;
							queryPayStatus();
						}
					};
					PaymentThreadPoolManager.getInstance().addTask(r);
				}
				// The trade callback hears of success with this type and intent whether or not
				// polling was started.
				if (paymentCenter.getTradeCallback() != null) {
					paymentCenter.getTradeCallback().onTradeSuccess(PaymentConstants.MMY_PAY_TYPE, 1, intent);
				}

				PaymentLog.getInstance().d("pay_success");
				System.out.println(
						"这是支付界面的检查： 2" + PaymentSharedPerferenceUtil.getInstance(MMYPayMain.this).getBoolean("isBindPhone", false));
				// With a bound phone (see checkBindPhone), the dialog closes and the activity
				// finishes with result 1. Otherwise the dialog is refreshed and the result is set,
				// but the activity stays open.
				if (PaymentSharedPerferenceUtil.getInstance(MMYPayMain.this).getBoolean("isBindPhone", false)) {
					dialog.dismiss();
					setResult(1, intent);
					finish();

				} else {
					dialog.refresh();
					setResult(1, intent);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Asks the user to confirm leaving an unfinished payment. Confirming opens the reason form
	 * when MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE is set, and otherwise reports failure through
	 * returnResult. The other button only closes the dialog. The method is synchronized on the
	 * activity.
	 */
	public final synchronized void showCancelConfirmDialog(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		MyDialogContentView dialogContentView = new MyDialogContentView(activity);
		dialogContentView.setTitle(ResourceUtil.getStringId("pay_title"));
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
		TextView contentText = (TextView) contentLayout
				.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		contentText.setText("支付尚未完成,您确定放弃此次支付吗?");
		contentText.setVisibility(View.VISIBLE);
		dialogContentView.addView(contentLayout);
		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}
		cancelDialog = DialogFactory.createDialog(activity, dialogContentView);
		dialogContentView.setButton_1(ResourceUtil.getStringId("Cancel"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
		dialogContentView.setButton_2("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
				if (PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE) {
					showCancelReasonDialog(activity);
				} else {
					MMYInstance.payResult = false;
					returnResult();
				}
			}
		});
		int screenWidth = PaymentScreenUtil.getScreenWidth(activity);
		int width = (int) (screenWidth * 0.8);
		Window dialogWindow = cancelDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = width;
		dialogWindow.setAttributes(lp);
		cancelDialog.setCanceledOnTouchOutside(false);
		cancelDialog.show();
	}

	/**
	 * Clears the reason form before a new choice: the index goes back to 0, the reason to null,
	 * focus leaves the free-text field, every radio is unchecked and every label grayed.
	 * showCancelReasonDialog must have filled the lists and fields first.
	 */
	public final void resetCancelReason(Context activity) {
		cancelReasonIndex = 0;
		cancelReason = null;
		otherReasonEdit.clearFocus();
		int size = reasonRadios.size();
		for (int i = 0; i < size; i++) {
			reasonRadios.get(i).setChecked(false);
		}
		int grayColor = activity.getResources().getColor(ResourceUtil.getColorId("paycenter_dark_gray_text"));
		size = reasonTexts.size();
		for (int i = 0; i < size; i++) {
			reasonTexts.get(i).setTextColor(grayColor);
		}
	}

	/**
	 * Runs on handler. The four coupon views show only when visible is true and couponMoney is
	 * non-empty; otherwise all four are hidden.
	 */
	public final void setCouponRowsVisible(final boolean visible) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (visible && !TextUtils.isEmpty(couponMoney)) {
					couponItemLayout.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.VISIBLE);
					couponView.setVisibility(View.VISIBLE);
					totalView.setVisibility(View.VISIBLE);
				} else {
					couponItemLayout.setVisibility(View.GONE);
					totalLayout.setVisibility(View.GONE);
					couponView.setVisibility(View.GONE);
					totalView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Central tab switch. It highlights the list entry, restores PRODUCT_PRICE to the Intent
	 * price, toggles the coupon and rebate rows, updates the price label and moves contentScroll.
	 * It is called from list clicks, swipes, the end of initPayLayouts and the delayed coin
	 * preselect.
	 */
	public void selectPayType(int position) {
		System.out.println("select:" + position);
		payTypeAdapter.setSelectedIndex(position);
		payTypeAdapter.notifyDataSetChanged();
		System.out.println("当前选中的是：" + payTypeNames.get(position));

		// Restoring originalPrice drops any price change from an earlier selection before the
		// label is rebuilt.
		PaymentConstants.PRODUCT_PRICE = originalPrice;
		// Positions 0 and 1 keep the coupon rows, the rebate row and the "0" code; every other
		// position hides them. The rows still need couponMoney, or a differing discounted money,
		// to actually appear.
		if (position != 0 && position != 1) {
			setCouponRowsVisible(false);
			hideAfterRebate();
			payTypeCode = "OTHER_PAY_TYPE";
		} else {
			setCouponRowsVisible(true);
			showAfterRebate();
			payTypeCode = "0";
			launchFinishPage();
		}

		// A tab whose label mentions coins shows the price as a coin amount, the price times 1.0.
		// For example, "6" becomes 6.0 followed by the coin label.
		if (payTypeNames.get(position).contains("蚂蚁币")) {
			double coin = Double.valueOf(PaymentConstants.PRODUCT_PRICE) * 1.0;
			productPriceText.setText(coin + "蚂蚁币");
		} else {
			productPriceText.setText(PaymentConstants.PRODUCT_PRICE + "元");
		}
		// When the call came from onScreenChanged, the scroll layout is already on this screen, so
		// no scroll is started.
		if (position != contentScroll.getCurScreen()) {
			contentScroll.scrollToScreen(position);

			PaymentLog.getInstance().d("position :　" + position);
		}
	}

	/**
	 * Lists contactTypes in a dialog. ChoiceListAdapter reports the picked row to handler as
	 * message 104, and ContactTypeHandler closes this dialog and shows the choice.
	 */
	public final void showPrepaidChoiceDialog(final Activity activity) {
		if ((activity == null) || (activity.isFinishing())) {
			return;
		}
		final MyDialogContentView dialogContentView = new MyDialogContentView(activity);
		dialogContentView.setTitle("请选择联系方式");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout prepaidChoiceLayout = (LinearLayout) inflater
				.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"), null);
		ListView prepaidCardListView = (ListView) prepaidChoiceLayout
				.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
		// the chosen item is reported to the handler as message 104
		ChoiceListAdapter adapter = new ChoiceListAdapter(activity, 104, this.contactTypes, this.handler);
		prepaidCardListView.setAdapter(adapter);
		dialogContentView.addView(prepaidChoiceLayout);
		if (this.prepaidChoiceDialog != null && this.prepaidChoiceDialog.isShowing()) {
			this.prepaidChoiceDialog.dismiss();
		}
		this.prepaidChoiceDialog = DialogFactory.createDialog(activity, dialogContentView);
		double screenWidth = PaymentScreenUtil.getScreenWidth(activity);

		Window dialogWindow = this.prepaidChoiceDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = (int) (screenWidth * 0.8D);
		dialogWindow.setAttributes(lp);
		this.prepaidChoiceDialog.setCanceledOnTouchOutside(false);
		this.prepaidChoiceDialog.show();
	}

	/**
	 * Asks the server whether the logged-in user has a bound phone, but only while the cached
	 * isBindPhone flag is false. Once status 1 stores true, later calls send nothing. The flag
	 * decides whether the processing dialog finishes the activity. Parse errors are printed and
	 * failures ignored.
	 */
	public final void checkBindPhone() {
		if (!PaymentSharedPerferenceUtil.getInstance(this).getBoolean("isBindPhone", false)) {
			String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
			String[] nameValuePairs = { "uid" };
			String[] values = { uid };
			RequestFactory.createRequestFactory().request(this, ApiConfig.MMY_PAY_USER_BIND_PHONE, nameValuePairs,
					values, new ResponseCallBack() {
						@Override
						public void onSuccess(Object object) {
							if (object != null) {
								String string = object.toString();
								try {
									JSONObject jsonObject = new JSONObject(string);
									int status = jsonObject.getInt("status");
									if (status == 1) {
										PaymentSharedPerferenceUtil.getInstance(MMYPayMain.this).putBoolean("isBindPhone", true);
									} else {
										PaymentSharedPerferenceUtil.getInstance(MMYPayMain.this).putBoolean("isBindPhone", false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFail(Object object) {
						}
					});
		}
	}

	/**
	 * Does nothing when progressDialog is null or already hidden.
	 */
	public final void dismissProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Requests the first 20 coupons for this order and device. A usable coupon (non-empty value,
	 * status "0") shows the coupon rows at the full price. Any other parsed reply, and a failed
	 * request, goes to clearCoupon, which in turn fetches discount data.
	 */
	public final void loadCoupons() {
		String mobileInfo = PaymentDevice.getMMYDeviceInfo(MMYPayMain.this, PaymentConstants.ORDER_ID,
				PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
				PaymentConstants.PRODUCT_DESC, "");
		int page = 1;
		int pagesize = 20;
		String[] nameValuePairs = { "mobileinfo", "page", "pagesize" };
		String[] values = { mobileInfo, page + "", pagesize + "" };
		RequestFactory.createRequestFactory().request(this, ApiConfig.MMY_DIVISIONCOUPON_LIST, nameValuePairs,
				values, new ResponseCallBack() {
					@Override
					public void onSuccess(final Object object) {
						// Parsing runs on handler because the branch touches views. A null or
						// empty reply does nothing at all, not even clearCoupon.
						if (object != null && !TextUtils.isEmpty(object.toString()))
							handler.post(new Runnable() {
								@Override
								public void run() {
									String result = object.toString();
									Gson gson = new Gson();
									CouponBean bean = gson.fromJson(result, CouponBean.class);
									if (bean.getStatus() == 1) {
										if (bean != null && bean.getData() != null) {
											CouponBean.DataBean.CouponInfoBean couponBean;
											if (bean.getData().getCouponInfo() != null
													&& !TextUtils.isEmpty(
															(couponBean = bean.getData().getCouponInfo()).getValue())
													&& !TextUtils.isEmpty(couponBean.getStatus())
													&& couponBean.getStatus().equals("0")) {
												couponMoney = couponBean.getValue();
												hideAfterRebate();
												setCouponRowsVisible(true);
												double price = Double.parseDouble(PaymentConstants.PRODUCT_PRICE);
												double couponPrice = Double.parseDouble(couponMoney);
												PaymentConstants.COUPOU_STATUS = "-1";
												PaymentConstants.COUPOU_ID = "";
												// A coupon larger than the price cannot apply.
												// Example: price 5 with coupon 10 shows the
												// no-coupon text, while price 20 with coupon 10
												// shows the available text. Both keep the total at
												// the full price until the user picks a coupon in
												// showCouponDialog.
												if (price < couponPrice) {
													couponText.setText("无可用优惠券");
													totalText.setText(PaymentConstants.PRODUCT_PRICE + "元");
												} else {
													couponText.setText("可使用优惠券");
													totalText.setText(PaymentConstants.PRODUCT_PRICE + "元");
												}
												launchFinishPage();

											} else {
												clearCoupon();
											}
											// The list is replaced only by a non-empty one, so an
											// empty reply leaves coupons as it was. onClick opens
											// the coupon dialog only when coupons has entries.
											if (bean.getData().getList() != null
													&& bean.getData().getList().size() > 0) {
												coupons = bean.getData().getList();
											}
										}
									} else {
										clearCoupon();
									}
								}
							});
					}

					@Override
					public void onFail(Object object) {
						clearCoupon();
					}
				});
	}

	/**
	 * Returns the x offset of the tab indicator for the checked tab. That is 0 for tab 0 or no
	 * checked tab, tabRadio0's width for tab 1, and tabRadio1's width times the index for tabs 2
	 * to 6. Example: with 120 px tabs and tab 3 checked, the offset is 360.
	 */
	public final float getIndicatorOffset() {
		float position = 0.0f;
		if (!tabRadio0.isChecked()) {
			if (tabRadio1.isChecked()) {
				position = tabRadio0.getWidth();
			} else if (tabRadio2.isChecked()) {
				position = tabRadio1.getWidth() * 2;
			} else if (tabRadio3.isChecked()) {
				position = tabRadio1.getWidth() * 3;
			} else if (tabRadio4.isChecked()) {
				position = tabRadio1.getWidth() * 4;
			} else if (tabRadio5.isChecked()) {
				position = tabRadio1.getWidth() * 5;
			} else if (tabRadio6.isChecked()) {
				position = tabRadio1.getWidth() * 6;
			}
		}
		return position;
	}

	/**
	 * Posts uid, app key and product price. A status of 1 brings back the discounted money and
	 * seller details into payParams. Every parsed reply caches paycid in preferences, hides the
	 * coupon rows and sends message 3, so layoutHandler updates the views on the main thread.
	 */
	public final void fetchPayInfo() {
		String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
		String appKey = PaymentConstants.MMY_APPKEY;
		// productPrice keeps the price sent here. layoutHandler, showAfterRebate and returnResult
		// compare the discounted money with it.
		productPrice = PaymentConstants.PRODUCT_PRICE;
		String[] nameValuePairs = { "uid", "appKey", "money" };
		String[] values = { uid, appKey, productPrice };
		RequestFactory.createRequestFactory().request(this, ApiConfig.MMY_PAY_INFO, nameValuePairs, values,
				new ResponseCallBack() {
					@Override
					public void onSuccess(Object object) {
						if (object != null) {
							try {
								String result = object.toString();
								JSONObject json = new JSONObject(result);
								// getInt and getString throw when a key is missing. The catch then
								// logs the error, and the steps after the failing line, including
								// message 3, are skipped.
								payStatus = json.getInt("status");
								String paycid = json.getString("paycid");
								PaymentSharedPerferenceUtil.getInstance(MMYPayMain.this).putString("paycid", paycid);
								if (payStatus == 1) {
									bid = json.getString("bid");
									bname = json.getString("bname");
									qq = json.getString("qq");
									phone = json.getString("phone");
									wechat = json.getString("wechat");
									status = String.valueOf(payStatus);
									saleMoney = json.getString("salemoney");
									payParams.put("bid", bid);
									payParams.put("status", status);
									payParams.put("bname", bname);
									payParams.put("qq", qq);
									payParams.put("phone", phone);
									payParams.put("wechat", wechat);
									payParams.put("money", saleMoney);
									payParams.put("product_money", productPrice);
								} else {
									String status = String.valueOf(payStatus);
									payParams.put("status", status);
									hideAfterRebate();
								}
								setCouponRowsVisible(false);
								layoutHandler.sendEmptyMessage(3);
							} catch (Exception ex) {
								PaymentLog.getInstance().E("异常---", ex);
							}
						}

					}

					@Override
					public void onFail(Object object) {
						System.out.println("访问网络失败...");
					}
				});
	}

	/**
	 * Posted to handler; hides the rebate row and its divider without checking any state.
	 */
	public void hideAfterRebate() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				afterRebateLayout.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * Listens for the result broadcasts from the pay screens and for the finish broadcast.
	 * onDestroy unregisters the receiver.
	 */
	public final void registerPayReceiver() {
		payResultReceiver = new PayResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvodex.peyment.unionpay2");
		intentFilter.addAction("com.pelvodex.payment.pay.alipay");
		intentFilter.addAction("com.pelvodex.payment.pay.prepaid");
		intentFilter.addAction("com.pelvodex.payment.pay.mayicoin");
		intentFilter.addAction("com.pelvodex.payment.pay.mo9");
		intentFilter.addAction("com.pelvodex.payment.pay.junnet");

		intentFilter.addAction("com.pelvodex.payment.roll");
		intentFilter.addAction("com.pelvodex.payment.coupon");
		intentFilter.addCategory("android.intent.category.DEFAULT");
		intentFilter.addAction("com.pelvodex.paymeny.pay.chargesuccess");

		// From API 33 the receiver is registered as not exported. On earlier versions, senders
		// must hold the package's PAY_RESULT permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payResultReceiver, intentFilter, getPackageName() + ".permission.PAY_RESULT", null);
		}
	}

	/**
	 * Adds one screen per enabled code to contentScroll and its label to payTypeNames in the same
	 * step, keeping screen index and label index equal, then selects position 0. Any exception
	 * shows a toast and finishes the activity.
	 */
	public final void initPayLayouts() {
		try {
			payTypeNames = new ArrayList<String>();
			contentScroll = (ScrollLayout) findViewById(ResourceUtil.getViewId("sl_content"));

			// The coin balance, 0 when no user or balance is known, is compared with the price
			// converted at PELVODEX_PAY_EXCHANGE_RATE.
			double mmyCoin = (PaymentConstants.NOW_LOGIN_USER != null
					&& PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() != null)
							? Double.valueOf(PaymentConstants.NOW_LOGIN_USER.getMaYiCoin()) : 0.0D;
			double chargeMCoin = Double.valueOf(PaymentConstants.PRODUCT_PRICE)
					* PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
			// Codes "0" and "4" are tested with PayTypeAdapter.hasCode, the rest with
			// String.contains. The AlipayLayout is built whenever its code is present, and
			// layoutHandler feeds it data, but it becomes a screen only when IS_SHOW_ALIPAY is
			// set.
			if (PayTypeAdapter.hasCode(payType, "0")) {
				alipayLayout = new AlipayLayout(activity);
				if (PaymentConstants.IS_SHOW_ALIPAY) {
					contentScroll.addView(alipayLayout);
					payTypeNames.add("支付宝");
				}
			}
			if (payType.contains("10")) {
				if (PaymentConstants.IS_SHOW_WECHAT_PAY) {
					wechatPayLayout = new WechatPayLayout(activity);
					contentScroll.addView(wechatPayLayout);
					payTypeNames.add("微信支付");
				}
			}
			if (payType.contains("43")) {
				payTypeNames.add("蚂蚁券");
				mayiRollLayout = new MayiRollLayout(activity);
				contentScroll.addView(mayiRollLayout);
			}
			if (payType.contains("8")) {
				payTypeNames.add("银行卡");
				newUnionPayView = new NewUnionPayLayout(activity);
				contentScroll.addView(newUnionPayView);
			}
			if (payType.contains("13")) {
				unionPayView = new UnionPayLayout(activity);
				contentScroll.addView(unionPayView);
				payTypeNames.add("银行卡");
			}
			if (PayTypeAdapter.hasCode(payType, "4")) {
				prepaidView = new PrepaidCardLayout(activity);
				contentScroll.addView(prepaidView);
				payTypeNames.add("充值卡");
			}
			if (payType.contains("6")) {
				// In user-center mode, a balance above the converted price also preselects the
				// coin tab. The post runs 100 ms later, after the selectPayType(0) at the end of
				// this method, so the coin tab wins. Example: at a rate of 10, price 5 needs more
				// than 50 coins.
				if (mmyCoin > chargeMCoin) {
					if (PaymentConstants.MMY_IS_UCENTER_PAY) {
						payTypeNames.add("蚂蚁币");
						mayiCoinView = new MayiCoinLayout(activity);
						contentScroll.addView(mayiCoinView);
						mayiCoinTabIndex = payTypeNames.size() - 1;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								selectPayType(mayiCoinTabIndex);
							}
						}, 100);
					}
				} else {
					if (PaymentConstants.MMY_IS_UCENTER_PAY) {
						payTypeNames.add("蚂蚁币");
						mayiCoinView = new MayiCoinLayout(activity);
						contentScroll.addView(mayiCoinView);
						mayiCoinTabIndex = payTypeNames.size() - 1;
					}
				}
			}
			if (payType.contains("12")) {
				junNetView = new JunNetCardLayout(activity);
				contentScroll.addView(junNetView);
				payTypeNames.add("骏网卡");
			}
			if (payType.contains("14")) {
				mo9View = new Mo9PayLayout(activity);
				contentScroll.addView(mo9View);
				payTypeNames.add("先玩后付");
			}

			// Code "15" adds two screens in a row, each with its own label.
			if (payType.contains("15")) {
				firstMayiCoinView = new FristMaYiCoinPayLayout(activity);
				contentScroll.addView(firstMayiCoinView);
				payTypeNames.add("首充码");
			}

			if (payType.contains("15")) {
				continueMayiCoinView = new ContinueMaYiCoinPayLayout(activity);
				contentScroll.addView(continueMayiCoinView);
				payTypeNames.add("续充码");
			}

			selectPayType(0);

		} catch (Exception ex) {
			PaymentLog.getInstance().E("MMYPayMain", ex);

			Toast.makeText(activity, "获取支付插件失败，请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * List clicks pass their row position straight to selectPayType, so rows are expected in the
	 * same order as the screens.
	 */
	public final void initPayTypeList() {
		payTypeAdapter = new PayTypeAdapter(this, payType);
		payTypeList.setAdapter(payTypeAdapter);
		payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPayType(position);
			}
		});
	}

	/**
	 * Reads the result only while the pay type is "8". "success" reports success through
	 * returnResult, "fail" or "cancel" show the failure dialog, and any other value is ignored. A
	 * null Intent returns at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			return;

		if (PaymentConstants.MMY_PAY_TYPE.equals("8")) {
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				MMYInstance.payResult = true;
				returnResult();
			} else if (result.equalsIgnoreCase("fail") || result.equalsIgnoreCase("cancel")) {
				MMYInstance.payResult = false;
				showPayFailDialog(this, "支付未成功,请返回游戏界面重新下单");
			}
		}
	}

	/**
	 * Slides the indicator in 100 ms from its last offset to the checked tab's offset, recolours
	 * all tabs, highlights the checked one and scrolls contentScroll to the same index. indicatorX
	 * is then stored, and the tab strip is scrolled to that offset.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		PaymentLog.getInstance().d("onCheckedChanged");
		AnimationSet animationSet = new AnimationSet(true);
		resetTabColors();
		animationSet.addAnimation(new TranslateAnimation(indicatorX, getIndicatorOffset(), 0, 0));
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);
		indicatorImage.startAnimation(animationSet);

		if (arg1 == tabRadio0.getId()) {
			tabRadio0.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(0);
		} else if (arg1 == tabRadio1.getId()) {
			tabRadio1.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(1);
		} else if (arg1 == tabRadio2.getId()) {
			tabRadio2.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(2);
		} else if (arg1 == tabRadio3.getId()) {
			tabRadio3.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(3);
		} else if (arg1 == tabRadio4.getId()) {
			tabRadio4.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(4);
		} else if (arg1 == tabRadio5.getId()) {
			tabRadio5.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(5);
		} else if (arg1 == tabRadio6.getId()) {
			tabRadio6.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
			contentScroll.scrollToScreen(6);
		}
		indicatorX = getIndicatorOffset();
		tabScroll.smoothScrollTo((int) indicatorX, 0);
	}

	/**
	 * Return and logo both open the leave confirmation, and help opens PaymentCenterQuestion. The
	 * coupon row opens the coupon dialog only when coupons has entries.
	 */
	@Override
	public void onClick(View v) {
		if (v == returnButton || v == logoButton) {
			showCancelConfirmDialog(this);
		} else if (v == helpButton) {
			Intent intent = new Intent();
			intent.setClass(this, PaymentCenterQuestion.class);
			startActivity(intent);
		} else if (v == couponLayout) {
			if (coupons != null && coupons.size() > 0) {
				showCouponDialog(this);
			}
		}
	}

	/**
	 * Order matters. initData creates handler, which later steps post to. readIntentExtras sets
	 * payType and prices before initViews builds the list and screens from them, and loadCoupons
	 * and showOrderInfo then read those prices. If readIntentExtras calls finish, the remaining
	 * steps still run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// requestWindowFeature must come before setContentView. Portrait is locked except on API
		// 26.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT != 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_main"));

		initData();
		readIntentExtras();
		initViews();
		loadCoupons();
		showOrderInfo();
		registerPayReceiver();
		setListeners();

		checkBindPhone();
	}

	/**
	 * Closes the cancel dialog, unregisters the receiver once (the field is then nulled), clears
	 * MMY_ISPAY and closes the coin screen's progress.
	 */
	@Override
	public void onDestroy() {
		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}
		super.onDestroy();
		if (payResultReceiver != null) {
			unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
		PaymentConstants.MMY_ISPAY = false;

		if (mayiCoinView != null) {
			((MayiCoinLayout) mayiCoinView).dismissProgress();
		}

	}

	/**
	 * Back opens the leave confirmation, and the event is then passed on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelConfirmDialog(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A long press on the title shows version and channel details, built on a pool thread; null or
	 * empty channels are left out. A long press on the official image runs verifyOfficial. Returns
	 * false, so the event is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == titleText) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					String channel = PaymentDevice.getChanelFromXml(activity);
					String ad = PaymentDevice.getAdChannel(activity);
					String my = PaymentDevice.getMarketChannel(activity);
					String text = "版本:" + PaymentConstants.SDK_VERSIONNAME + "-" + PaymentConstants.SDK_VERSIONCODE;
					if (channel != null && !channel.equals(""))
						text += ",channel:" + channel;
					if (my != null && !my.equals(""))
						text += ",my:" + my;
					if (ad != null && !ad.equals(""))
						text += ",ad:" + ad;

					PaymentToast.ToastLong(activity, text);
				}
			};
			PaymentThreadPoolManager.getInstance().addTask(task);
		} else if (v == officialImage) {
			verifyOfficial();
		}
		return false;
	}

	/**
	 * When wechatCheckPending is set, it is cleared first, so the check runs once. A loading
	 * dialog is shown, the thread waits 1 s, and then queryWechatPayStatus starts polling.
	 */
	@Override
	public void onResume() {
		if (wechatCheckPending) {
			wechatCheckPending = false;
			progressDialog = new LoadingDialog(activity);
			progressDialog.setMessage("微信支付安全校验中");
			progressDialog.show();
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			queryWechatPayStatus();
		}

		super.onResume();
	}

	/**
	 * Returns false so touches on contentScroll pass on to normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Runs on every focus change. It refreshes screenHeight, installs the keyboard-state listener
	 * and resizes contentScroll to fill the space left below the header. Example: 1920 minus a 600
	 * px content block, a 100 px title and half the title again leaves 1170 px.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		screenHeight = PaymentScreenUtil.getScreenHeight(this);
		KeyboardListenLinearLayout layout = (KeyboardListenLinearLayout) findViewById(
				ResourceUtil.getViewId("rl_pay_key"));
		layout.setOnKeyboardStateChangedListener(new KeyboardListenLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				Message mes = new Message();
				switch (state) {
				// State -3 makes payScroll wrap its content and intercept touches, while
				// contentScroll consumes every touch, so its screens cannot be swiped.
				case -3:
					mes.what = 2;
					layoutHandler.sendMessageAtTime(mes, 500);
					payScroll.interceptEnabled = true;
					contentScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					break;
				// State -2 returns payScroll to full screen height and lets touches reach
				// contentScroll again.
				case -2:
					mes.what = 1;
					layoutHandler.sendMessageAtTime(mes, 500);
					payScroll.interceptEnabled = false;
					contentScroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					break;
				default:
					break;
				}
			}
		});
		LinearLayout content = (LinearLayout) findViewById(ResourceUtil.getViewId("ll_content_height"));
		LinearLayout payTitle = (LinearLayout) findViewById(ResourceUtil.getViewId("rl_pay_title"));
		Message mes = new Message();
		mes.what = 1;

		// Message 1 sets payScroll to the full screen height before contentScroll is sized.
		layoutHandler.sendMessage(mes);
		ViewGroup.LayoutParams contentParams = contentScroll.getLayoutParams();
		contentParams.height = screenHeight - content.getHeight() - payTitle.getHeight() - payTitle.getHeight() / 2;
		contentScroll.setLayoutParams(contentParams);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Gets the shared PaymentCenterInstance and creates the three contact-type labels whose
	 * indices ContactTypeHandler uses.
	 */
	public final void initData() {
		paymentCenter = PaymentCenterInstance.getInstance(activity);

		// handler is a ContactTypeHandler, so runnables posted by the other methods run on the
		// main thread, and it also receives message 104.
		handler = new ContactTypeHandler(activity);
		contactTypes = new ArrayList<String>();
		contactTypes.add("邮箱");
		contactTypes.add("QQ");
		contactTypes.add("电话");
	}

	/**
	 * Binds the header, order, coupon and rebate views, then builds the pay-type list and the
	 * screens. layoutHandler and the coupon methods expect these fields to be set.
	 */
	public final void initViews() {
		accountNameText = (TextView) findViewById(ResourceUtil.getViewId("tv_account_name_value"));
		gameNameText = (TextView) findViewById(ResourceUtil.getViewId("tv_game_name_value"));
		payTypeList = (ListView) findViewById(ResourceUtil.getViewId("lv_pay_title"));
		payScroll = (ScrollViewExtend) findViewById(ResourceUtil.getViewId("sl_pay_scroll"));
		productNameText = (TextView) findViewById(ResourceUtil.getViewId("tv_product_name_value"));
		productPriceText = (TextView) findViewById(ResourceUtil.getViewId("tv_product_price_value"));
		couponLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("tv_coupon_linear"));
		couponItemLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("tv_coupon_item"));
		totalLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("tv_thesum_linear"));
		couponText = (TextView) findViewById(ResourceUtil.getViewId("tv_coupon"));
		totalText = (TextView) findViewById(ResourceUtil.getViewId("tv_Thesum"));
		couponView = findViewById(ResourceUtil.getViewId("coupon_View"));
		totalView = findViewById(ResourceUtil.getViewId("thesum_View"));

		LinearLayout topBar = (LinearLayout) findViewById(ResourceUtil.getViewId("rl_pay_title"));
		titleText = (TextView) topBar.findViewById(ResourceUtil.getViewId("tv_top_title_pay_new"));
		titleText.setText("木蚂蚁支付");
		returnButton = (ImageView) topBar.findViewById(ResourceUtil.getViewId("iv_top_return_pay_new"));
		helpButton = (ImageView) topBar.findViewById(ResourceUtil.getViewId("iv_top_help_pay_new"));
		logoButton = (ImageView) topBar.findViewById(ResourceUtil.getViewId("iv_top_logo_pay_new"));
		helpButton.setVisibility(View.VISIBLE);

		officialImage = (ImageView) findViewById(ResourceUtil.getViewId("iv_official"));

		afterRebateText = (TextView) findViewById(ResourceUtil.getViewId("tv_after_rebate"));
		afterRebateLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("ll_after_rebate"));
		lineView = findViewById(ResourceUtil.getViewId("view_line"));

		keyboardLayout = (KeyboardListenLinearLayout) findViewById(ResourceUtil.getViewId("rl_pay_key"));

		// initPayTypeList comes first because initPayLayouts ends in selectPayType, which uses
		// payTypeAdapter.
		initPayTypeList();

		initPayLayouts();
	}

	/**
	 * Shows the account name (the SDK user name, or the logged-in user's name in user-center
	 * mode), the app name, the product name and the Intent price in yuan.
	 */
	public final void showOrderInfo() {
		if (!PaymentConstants.MMY_IS_UCENTER_PAY) {
			accountNameText.setText(PaymentConstants.MMY_USER_NAME);
		} else {
			accountNameText.setText(PaymentConstants.NOW_LOGIN_USER.getName());
		}
		gameNameText.setText(PaymentConstants.MMY_APP_NAME);
		productNameText.setText(PaymentConstants.PRODUCT_NAME);
		productPriceText.setText(PaymentConstants.PRODUCT_PRICE + "元");

	}

	/**
	 * Copies product name, description and price from the Intent into PaymentConstants, resets the
	 * coupon state and keeps the price in originalPrice. A missing extra or an unparsable price
	 * lands in the catch with a price of 0. Example: "0.005", or a missing price, closes the
	 * screen with a toast, while "0.01" passes.
	 */
	public final void readIntentExtras() {
		double price;
		try {
			AppInitializer.init(MMYPayMain.this);
			Bundle data = getIntent().getExtras();
			originalPrice = data.getString("productPrice");
			PaymentConstants.COUPOU_STATUS = "-1";
			PaymentConstants.COUPOU_ID = "";
			PaymentConstants.PRODUCT_PRICE = originalPrice;
			PaymentConstants.PRODUCT_NAME = data.getString("productName");
			PaymentConstants.PRODUCT_DESC = data.getString("productDesc");
			PaymentLog.getInstance().d(PaymentConstants.PRODUCT_NAME + "\t" + PaymentConstants.PRODUCT_PRICE
					+ "\t" + PaymentConstants.PRODUCT_DESC);
			payType = data.getString("payType");
			price = Double.valueOf(PaymentConstants.PRODUCT_PRICE);
		} catch (Exception ex) {
			PaymentLog.getInstance().E("MMYPayMain", ex);
			price = 0.0;
		}
		if (price < 0.01) {
			Toast.makeText(activity, "支付金额不能小于0.01元", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * On handler: resets the coupon state, fetches discount data, and shows the no-coupon text
	 * with the full price.
	 */
	public final void clearCoupon() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				PaymentConstants.COUPOU_STATUS = "-1";
				PaymentConstants.COUPOU_ID = "";
				fetchPayInfo();
				couponText.setText("无可用优惠券");
				totalText.setText(PaymentConstants.PRODUCT_PRICE + "元");

			}
		});

	}

	/**
	 * Builds a result Intent with the order fields. On success it posts the processing dialog,
	 * which reports to the trade callback. On failure it sets RESULT_CANCELED, calls onTradeFail
	 * and finishes at once.
	 */
	public final void returnResult() {
		PaymentLog.getInstance().d("MMYOrder.payResult=" + MMYInstance.payResult);
		final Intent intent = new Intent();
		intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
		intent.putExtra("orderId", PaymentConstants.ORDER_ID);
		intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
		intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
		intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
		if (MMYInstance.payResult) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (payStatus == 1 && Float.valueOf(money).floatValue() != Float.valueOf(productPrice).floatValue()
							&& payTypeCode != "0") {
					}

					showPayProcessingDialog(intent);
				}
			});
		} else {
			setResult(RESULT_CANCELED, intent);
			if (paymentCenter.getTradeCallback() != null) {
				paymentCenter.getTradeCallback().onTradeFail(PaymentConstants.MMY_PAY_TYPE, 0, intent);
			}

			PaymentLog.getInstance().d("pay_failed");
			finish();
		}
	}

	/**
	 * Shows a loading dialog and waits a random 1000 to 1999 ms on a new thread. Then, on handler,
	 * it shows a fixed toast and closes and clears the dialog. No request is made.
	 */
	public final void verifyOfficial() {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage("安全性验证中...");
		progressDialog.show();

		final int time = (int) Math.round((Math.random()) * 999 + 1000);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					handler.post(new Runnable() {
						@Override
						public void run() {
							PaymentToast.ToastLong(activity, "已验证为官方应用，请放心支付");
							if (null != progressDialog && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
				} catch (Exception ex) {
					PaymentLog.getInstance().E("MMYPayMain", ex);
				}
			}
		}.start();
	}

	/**
	 * Paints every tab label in the default dark colour, so that onCheckedChanged can then
	 * highlight one.
	 */
	public final void resetTabColors() {
		int size = tabRadios.size();
		for (int i = 0; i < size; i++) {
			tabRadios.get(i).setTextColor(activity.getResources().getColor(ResourceUtil.getColorId("paycenter_big_black")));
		}
	}

	/**
	 * Polls the status endpoint chosen by pay type up to five times. Attempt n, counting from 0,
	 * waits (n+1) x 2 s on handler: 2, 4, 6, 8 and 10 s, 30 s in all. Status "1" ends the loop,
	 * while an error or any other status raises retryCount and schedules the next attempt. A
	 * failed request reports failure without retrying. After the fifth try, onTradeFail is called.
	 */
	public final void queryPayStatus() {
		int count = retryCount;
		if (count < 5) {
			handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			String url = null;
			String currentPayType = PaymentConstants.MMY_PAY_TYPE;
			if (currentPayType == "0") {
				url = PaymentServerInterface.PELVODEX_REQUEST_ALIPAY_PAY_STATUS;
			} else if (currentPayType == "5") {
				url = PaymentServerInterface.PELVODEX_REQUEST_PAYECO_PAY_STATUS;
			} else if (currentPayType == "8") {
				url = PaymentServerInterface.PELVODEX_REQUEST_NEW_UNION_PAY_STATUS;
			} else if (currentPayType == "10") {
				url = PaymentServerInterface.PELVODEX_REQUEST_WECHAT_STATUS;
			} else if (currentPayType == "13") {
				url = PaymentServerInterface.PELVODEX_REQUEST_PAYECO2_PAY_STATUS;
			}
			String deviceInfo = PaymentDevice.getMMYDeviceInfo(MMYPayMain.this, PaymentConstants.ORDER_ID,
					PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
					PaymentConstants.PRODUCT_DESC, "");
			// mobileinfo, carrying order and device details, is the only parameter sent.
			String[] nameValuePairs = { "mobileinfo" };
			String[] values = { deviceInfo };
			RequestFactory.createRequestFactory().request(MMYPayMain.this, url, nameValuePairs, values, new ResponseCallBack() {
				@Override
				public void onFail(Object object) {
					PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "实际支付失败");
					Intent intent = new Intent();
					intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
					intent.putExtra("orderId", PaymentConstants.ORDER_ID);
					intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
					intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
					intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
					if (paymentCenter.getTradeCallback() != null) {
						paymentCenter.getTradeCallback().onTradeFail(PaymentConstants.MMY_PAY_TYPE, 0, intent);
					}
				}

				@Override
				public void onSuccess(Object object) {
					boolean success = false;
					try {
						String result = (String) object;
						PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + result);
						if (result == null || result.equals("") || result.trim().length() <= 0) {
							throw new Exception("服务器返回数据空 payResult:" + MMYInstance.payResult);
						}
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if (status.equals("1")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MMYPayMain.this, "实际支付成功", Toast.LENGTH_SHORT).show();
								}
							});
							PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号："
									+ PaymentConstants.ORDER_ID + "支付成功 status:" + status);
							success = true;
						} else if (json.has("message")) {
							String msg = json.getString("message");
							PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号："
									+ PaymentConstants.ORDER_ID + "支付失败 原因:" + msg);
						}
					} catch (Exception ex) {
						PaymentLog.getInstance().E("MMYPayMain", ex);
					}
					// Any non-success counts as one try, including empty text or bad JSON caught
					// above.
					if (!success) {
						retryCount++;
						queryPayStatus();
					}
				}
			});
			}
			}, (count + 1) * 2000);
		} else {
			PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "实际支付失败");
			Intent intent = new Intent();
			intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
			intent.putExtra("orderId", PaymentConstants.ORDER_ID);
			intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
			intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
			intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
			if (paymentCenter.getTradeCallback() != null) {
				paymentCenter.getTradeCallback().onTradeFail(PaymentConstants.MMY_PAY_TYPE, 0, intent);
			}
		}
	}

	/**
	 * Polls the status endpoint while the shared retryCount is below 3. On status "1" it closes
	 * the progress dialog, sets payResult true and calls returnResult. Otherwise it waits 2 s when
	 * the count is 1, or 3 s when it is 2, before the next request. Once the count reaches 3, the
	 * failure dialog is shown.
	 */
	public final void queryWechatPayStatus() {
		if (retryCount < 3) {
			String deviceInfo = PaymentDevice.getMMYDeviceInfo(MMYPayMain.this, PaymentConstants.ORDER_ID,
					PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
					PaymentConstants.PRODUCT_DESC, "");
			String[] nameValuePairs = { "mobileinfo" };
			String[] values = { deviceInfo };

			RequestFactory.createRequestFactory().request(this, PaymentServerInterface.PELVODEX_REQUEST_WECHAT_STATUS,
					nameValuePairs, values, new ResponseCallBack() {
						// Reset at the start of each reply, so each reply counts only its own
						// result.
						public boolean success;

						@Override
						public void onSuccess(Object object) {
							try {
								success = false;
								String result = (String) object;
								PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + result);
								if (result != null && !result.equals("") && result.trim().length() > 0) {
									JSONObject json = new JSONObject(result);
									String status = json.getString("status");
									if (status.equals("1")) {
										success = true;
										dismissProgress();
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(MMYPayMain.this, "实际支付成功", Toast.LENGTH_SHORT).show();
											}
										});
										PaymentLog.getInstance()
												.d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号："
														+ PaymentConstants.ORDER_ID + "支付成功" + " status:" + status);
										MMYInstance.payResult = true;
										returnResult();
									} else if (json.has("message")) {
										String msg = json.getString("message");
										PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号："
												+ PaymentConstants.ORDER_ID + "支付失败" + " 原因:" + msg);
									}
								} else {
									throw new Exception("服务器返回数据空" + " payResult:" + MMYInstance.payResult);
								}
							} catch (Exception ex) {
								PaymentLog.getInstance().E("MMYPayMain", ex);
							}
							if (!success) {
								try {
									switch (retryCount) {
									case 1:
										Thread.sleep(2000);
										break;
									case 2:
										Thread.sleep(3000);
										break;
									default:
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								queryWechatPayStatus();
							}
							// The count rises after every reply, success or not.
							retryCount++;
						}

						@Override
						public void onFail(Object object) {
							// A failed request is only logged, and no further request is made.
							PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "实际支付失败");
						}
					});
		} else {
			MMYInstance.payResult = false;
			dismissProgress();
			PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "   5次请求，实际支付失败");
			handler.post(new Runnable() {
				@Override
				public void run() {
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
				}
			});
		}
	}

	/**
	 * Wires the listeners this activity implements. The list's item listener is set in
	 * initPayTypeList.
	 */
	public final void setListeners() {
		contentScroll.setOnScreenChangeListener(this);
		contentScroll.setOnTouchListener(this);
		returnButton.setOnClickListener(this);
		titleText.setOnLongClickListener(this);
		helpButton.setOnClickListener(this);
		logoButton.setOnClickListener(this);
		officialImage.setOnLongClickListener(this);
		couponLayout.setOnClickListener(this);
	}

	/**
	 * Runs on the main looper of the given context. Message 104 is acted on only while the contact
	 * choice dialog is showing. arg1 indexes contactTypes, so 0, 1 and 2 pick the first, second
	 * and third label.
	 */
	public class ContactTypeHandler extends Handler {
		public ContactTypeHandler(Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {

			if ((msg.what == 104) && (prepaidChoiceDialog != null) && (prepaidChoiceDialog.isShowing())) {
				prepaidChoiceDialog.dismiss();
				contactTypeIndex = msg.arg1;
				contactText.setText(contactTypes.get(contactTypeIndex));

				PaymentLog.getInstance().d("联系方式 : " + contactTypeIndex);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Shared by every radio, every row, the contact row and the free-text field of the reason
	 * form. It first calls resetCancelReason, then marks the tapped option. Rows 1 to 3 give
	 * indices 0 to 2 with fixed texts, and row 4 or the text field gives 3 with the typed text and
	 * moves focus there.
	 */
	public class ReasonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetCancelReason(activity);
			int blackColor = activity.getResources().getColor(ResourceUtil.getColorId("paycenter_big_black"));
			if (v == cancelReasonRadio1 || v == cancelReasonRow1) {
				cancelReasonIndex = 0;
				cancelReason = "就是进来看看";
				cancelReasonText1.setTextColor(blackColor);
				cancelReasonRadio1.setChecked(true);
			} else if (v == cancelReasonRadio2 || v == cancelReasonRow2) {
				cancelReasonIndex = 1;
				cancelReason = "重新选择其它道具购买";
				cancelReasonText2.setTextColor(blackColor);
				cancelReasonRadio2.setChecked(true);
			} else if (v == cancelReasonRadio3 || v == cancelReasonRow3) {
				cancelReasonIndex = 2;
				cancelReason = "没有想要的支付方式";
				cancelReasonText3.setTextColor(blackColor);
				cancelReasonRadio3.setChecked(true);
			} else if (v == cancelReasonRadio4 || v == cancelReasonRow4 || v == otherReasonEdit) {
				cancelReasonIndex = 3;
				cancelReason = otherReasonEdit.getText().toString();
				otherReasonEdit.setEnabled(true);
				otherReasonEdit.setFocusable(true);
				otherReasonEdit.requestFocus();
				cancelReasonText4.setTextColor(blackColor);
				cancelReasonRadio4.setChecked(true);
			} else if (v == contactTypeRow) {
				showPrepaidChoiceDialog(activity);
			}
		}
	}

	/**
	 * Handles one result per broadcast. Each pay action sets MMY_PAY_TYPE, and a missing payState
	 * shows the failure dialog at once. Otherwise the order id is stored, "success" leads to
	 * returnResult, and anything else shows the payFailedMsg extra. Each action expects extras on
	 * the intent.
	 */
	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = false;
			PaymentLog.getInstance().d("监听支付");
			String action = intent.getAction();
			// The unionpay2 result is JSON in upPay.Rsp. Response code "0000" is success, "W101"
			// also sets chargeFailed, and every code other than "0000" shows the failure dialog
			// and returns.
			if ("com.pelvodex.peyment.unionpay2".equals(action)) {
				PaymentConstants.MMY_PAY_TYPE = "13";
				String payResult = intent.getExtras().getString("upPay.Rsp");
				UpPay upPay = (UpPay) MessageConverter.fromMessage(payResult, UpPay.class, MessageConverter.TYPE_JSON);
				String result = upPay.getRespCode();
				if (!result.equals("0000")) {
					if (result.equals("W101")) {
						chargeFailed = true;
					}
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}
				success = true;
			} else if (action.equals("com.pelvodex.payment.pay.alipay")) {
				PaymentConstants.MMY_PAY_TYPE = "0";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				} else {
					// A non-success here records isCancelPay in chargeFailed, then falls through
					// to the shared failure path.
					chargeFailed = intent.getExtras().getBoolean("isCancelPay");
				}
			} else if (action.equals("com.pelvodex.payment.pay.prepaid")) {
				PaymentConstants.MMY_PAY_TYPE = "4";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");

				// Prepaid success calls returnResult directly after noting coin use. A coin charge
				// reported as "failed" clears mayiCoinCharged, which changes the processing text.
				// A non-success falls through to the shared failure path.
				if (payResult.equals("success")) {
					MMYInstance.payResult = true;
					if (intent.getExtras().getBoolean("useMayiCoin")) {
						useMayiCoin = true;
						String chargeResult = intent.getExtras().getString("chargeMayibi");
						if (chargeResult != null && chargeResult.equals("failed")) {
							mayiCoinCharged = false;
						}
					}
					returnResult();
					return;
				}
			} else if (action.equals("com.pelvodex.payment.roll")) {
				PaymentConstants.MMY_PAY_TYPE = "43";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				}
			} else if (action.equals("com.pelvodex.payment.coupon")) {
				// The coupon action reports under the same type, "43", as the roll action.
				PaymentConstants.MMY_PAY_TYPE = "43";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				}
			} else if (action.equals("com.pelvodex.payment.pay.mayicoin")) {
				PaymentConstants.MMY_PAY_TYPE = "6";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				}
			} else if (action.equals("com.pelvodex.payment.pay.junnet")) {
				PaymentConstants.MMY_PAY_TYPE = "12";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				}
			} else if (action.equals("com.pelvodex.payment.pay.mo9")) {
				PaymentConstants.MMY_PAY_TYPE = "3";
				String payResult = intent.getExtras().getString("payState");
				if (payResult == null) {
					MMYInstance.payResult = false;
					showPayFailDialog(MMYPayMain.this, "支付未成功,请返回游戏界面重新下单");
					return;
				}

				PaymentConstants.ORDER_ID = intent.getExtras().getString("orderId");
				if (payResult.equals("success")) {
					success = true;
				}
			} else if (action.equals("com.pelvodex.paymeny.pay.chargesuccess")) {
				// chargesuccess only closes this screen, with no result or callback.
				MMYPayMain.this.finish();
				return;
			} else {
				// Unlisted actions show an error toast and change no state.
				Toast.makeText(context, "返回结果出错", Toast.LENGTH_LONG).show();
				return;
			}

			// Shared end for the pay actions that did not return early.
			if (!success) {
				String payFailedMsg = intent.getExtras().getString("payFailedMsg");
				MMYInstance.payResult = false;

				showPayFailDialog(MMYPayMain.this, payFailedMsg);
			} else {
				MMYInstance.payResult = true;
				returnResult();
			}
		}
	}
}
