/*
 * Card top-up payment view: the user picks a card type and a face value from list dialogs, types a
 * numeric card serial and password, then pays. A pay action validates the input and compares the
 * face value with PaymentConstants.PRODUCT_PRICE. It may show an excess or shortfall notice before
 * requestOrder fetches an order id and merchant credentials. On success the handler starts a
 * background thread that encrypts and signs the card data, posts it to payUrl and, on a pending
 * reply, polls the server for the final status with growing delays. Background steps report back
 * only through numbered messages to MessageHandler, which updates the UI, re-enables the pay
 * button and broadcasts the outcome.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.CardEncryptor;
import com.pelvodex.ChoiceListAdapter;
import com.pelvodex.DialogFactory;
import com.pelvodex.ResourceUtil;
import com.pelvodex.SignUtil;
import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.factory.HttpApiFactory;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 充值卡支付视图
 * 
 */
public class PrepaidCardLayout extends FrameLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
	public RelativeLayout rootView = null;// 根视图
	/** 充值卡面值所在布局 **/
	public RelativeLayout priceLayout = null;
	/** 充值卡种类所在布局 **/
	public RelativeLayout typeLayout;
	/** 充值金额TextView **/
	public TextView priceText = null;
	/** 充值卡种类TextView **/
	public TextView typeText;
	/** 充值卡卡序列号输入框 **/
	public EditText cardNumberInput;
	/** 充值卡充值密码输入框 **/
	public EditText passwordInput = null;
	/** 充值金额选择图标 **/
	public ImageView priceChoiceIcon = null;
	/** 充值卡种类选择图标 **/
	public ImageView typeChoiceIcon;

	/** 充值按钮 **/
	public Button payButton = null;

	/** 充值卡种类选择窗体 **/
	public Dialog typeDialog = null;
	/** 充值卡面值选择窗体 **/
	public Dialog priceDialog = null;
	/** 支付提示确认窗口 **/
	public Dialog confirmDialog = null;

	/** 当前的充值卡类别 **/
	public int cardTypeIndex = -1;

	/** 当前充值卡类别的面值选项 **/
	public List<String> prices = null;

	/**
	 * Set by requestOrder from a successful order reply: orderDate is the device's current date as
	 * eight digits (year, month, day), and merchantId comes from pay_channel_info.
	 */
	public String orderDate = "";
	public String merchantId = "";
	/**
	 * pmId and pcId are chosen per card type by applyCardType and go into both the signed string
	 * and the posted form.
	 */
	public String pmId = "";
	public String pcId = "";
	/**
	 * Also read from pay_channel_info; used to encrypt the card data and appended to the signed
	 * string, but never placed in the posted form itself.
	 */
	public String merchantKey = "";
	/**
	 * Signature produced by startVerifyRequest and sent as the verifystring form field.
	 */
	public String verifyString = "";

	/**
	 * Minimum digit counts that validateInput requires for the serial and the password; zero until
	 * applyCardType sets them for a chosen type.
	 */
	public int cardNumberLength = 0;
	public int passwordLength = 0;

	/** 19Pay付款地址 **/
	public String payUrl = "";
	/** 用于支付时的提示 **/
	public ProgressDialog progressDialog = null;

	/** 充值卡卡号 **/
	public String cardNumber = "";
	/** 充值卡密码 **/
	public String cardPassword = "";
	/** 充值卡金额 **/
	public String cardMoney = "0.0";
	/** 重试支付的次数 **/
	public int retryCount = 0;

	public Context hostContext = null;// 宿主视图的上下文
	/**
	 * Handler bound to the looper of the thread that builds this view; every background step and
	 * callback reports through it, so UI work runs on that thread.
	 */
	public Handler messageHandler = null;// 消息处理的句柄
	/** 正常充值 **/
	public static int payMode = 1;

	/**
	 * Flipped by a long press on the pay button, which shows the new value in a toast.
	 */
	public boolean testMode = false;// 是否为测试模式，长按支付按钮切换

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PrepaidCardLayout(Context context) {
		super(context);
		this.hostContext = context;
		// The handler must exist before initViews and bindListeners. clickListener, although
		// declared further down, is a field initializer, so Java has already assigned it before
		// this constructor body runs.
		messageHandler = new MessageHandler();
		initViews();
		bindListeners();
	}

	/**
	 * Posts the signed card form to urlString and routes the reply: a pending result starts
	 * pollPayStatus, and any other parsed result posts message 7. failCount counts attempts, so a
	 * call starting at 0 tries at most twice. Any exception, including a missing tag or a
	 * non-numeric result code, triggers the second try; if that one also throws, the method
	 * returns without posting a message.
	 */
	public void requestWithRetry(Context context, String urlString, String[] keys, String[] values, int failCount) {
		if (failCount >= 2) {
			return;
		}
		failCount++;
		try {

			String response19pay = HttpApiFactory.getHttpApi(HttpApi.HTTP_CLIENT_POST).getUrlContentString(urlString, keys, values);

			PaymentLog.getInstance().d("19pay返回信息:" + response19pay);

			// A null or blank reply ends the call here with no message and no retry.
			if (response19pay == null || response19pay.trim().length() <= 0) {
			}
			else {
				// 获取返回的字符串结果标识
				int startIndex = 0;
				int endIndex = 0;

				startIndex = response19pay.indexOf("<resultstr>");
				endIndex = response19pay.indexOf("</resultstr>");
				// substring stops before the closing tag, so the element still carries its opening
				// tag, and cutting after the first '>' leaves only the text. Example:
				// <resultstr>0</resultstr> gives "<resultstr>0" and then "0".
				String resultStrElement = response19pay.substring(startIndex, endIndex);
				String resultStrText = resultStrElement.substring(resultStrElement.indexOf(">") + 1);

				startIndex = response19pay.indexOf("<result>");
				endIndex = response19pay.indexOf("</result>");
				String resultElement = response19pay.substring(startIndex, endIndex);
				String resultText = resultElement.substring(resultElement.indexOf(">") + 1);

				// result becomes 6 when the result text is exactly P. Otherwise it takes the
				// numeric code, so a code of 6 with any result text also leads to polling, while
				// every other value posts message 7.
				int code = Integer.valueOf(resultStrText);
				int result = 7;
				if (resultText.equals("P")) {
					result = 6;
				}
				else {
					result = code;
				}

				if (result == 6) {
					pollPayStatus();// 轮询订单状态
				}
				else {
					Message msg = new Message();
					msg.what = 7;
					messageHandler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentHttpRequestUtil", e);
			requestWithRetry(context, urlString, keys, values, failCount);// 重试
		}
	}

	/**
	 * 关闭当前显示的对话框
	 */
	public final void dismissProgressDialog() {
		// The field is nulled only when the dialog was showing; a dialog that exists but is hidden
		// keeps its reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Posts a message carrying only a what code, so MessageHandler handles it on its own looper
	 * thread whichever thread calls this.
	 */
	public void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		messageHandler.sendMessage(message);
	}

	/**
	 * 显示充值卡充值面额选择对话框
	 */
	public final void showPriceDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyDialogContentView contentView = new MyDialogContentView(hostContext);
		contentView.setTitle("请选择充值卡面额");
		LinearLayout dialogContent = (LinearLayout) layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"), null);
		ListView lv = (ListView) dialogContent.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
		// Code 103 matches the handler case that reads the chosen label from msg.obj and turns it
		// into cardMoney. prices must already be filled by applyCardType, which the click handler
		// ensures by refusing while cardTypeIndex is -1.
		ChoiceListAdapter adapter = new ChoiceListAdapter(hostContext, 103, prices, messageHandler);
		lv.setAdapter(adapter);

		contentView.addView(dialogContent);
		// An open price dialog is closed before the field is replaced, so this field never loses
		// track of a dialog that is still showing.
		if (priceDialog != null && priceDialog.isShowing()) {
			priceDialog.dismiss();
		}
		priceDialog = DialogFactory.createDialog(hostContext, contentView);

		double width = PaymentScreenUtil.getScreenWidth(hostContext);
		Window w = priceDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.y = 0;
		// The window is 80 percent of the screen width, for example 864 px on a screen 1080 px
		// wide.
		lp.width = (int) (width * 0.8);
		w.setAttributes(lp);
		priceDialog.show();
	}

	/**
	 * 显示充值成功对话框
	 */
	public final void showSuccessDialog() {

		MyDialogContentView contentView = new MyDialogContentView(hostContext);
		contentView.setTitle(ResourceUtil.getStringId("pay_title"));
		LayoutInflater layoutInflater = LayoutInflater.from(hostContext);
		LinearLayout dialogContent = (LinearLayout) layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
		TextView messageText = (TextView) dialogContent.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		messageText.setText("充值蚂蚁币成功，请到用户中心查看蚂蚁币余额");
		messageText.setVisibility(View.VISIBLE);
		contentView.addView(dialogContent);

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = DialogFactory.createDialog(hostContext, contentView);

		OnClickListener onClickListener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		};
		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), onClickListener1);

		int screenWidth = PaymentScreenUtil.getScreenWidth(hostContext);
		int screenHeight = PaymentScreenUtil.getScreenHeight(hostContext);
		int bgWidth = (int) (screenWidth * 0.8);
		// Landscape screens use half the width instead: on a 1920 by 1080 screen, 0.8 would give
		// 1536, and this rule lowers it to 960.
		if (screenHeight < screenWidth) {
			bgWidth = (int) (screenWidth * 0.5);
		}
		Window w = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.y = 0;
		lp.width = bgWidth;
		w.setAttributes(lp);
		// Touching outside the dialog does not close it; only the confirm button does.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * 显示充值卡种类选择框
	 */
	public final void showTypeDialog() {
		MyDialogContentView contentView = new MyDialogContentView(hostContext);
		contentView.setTitle("请选择充值卡类型");
		LayoutInflater layoutInflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogContent = (LinearLayout) layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"), null);
		ListView lv = (ListView) dialogContent.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
		List<String> choices = new ArrayList<String>();
		choices.add("全国移动充值卡");
		choices.add("全国联通一卡充");
		choices.add("全国电信卡");
		choices.add("福建移动呼呼通充值卡");
		choices.add("江苏移动充值卡");
		choices.add("辽宁移动电话缴费卡");
		choices.add("浙江移动缴费券");
		// Code 102 matches the handler case that passes the chosen label to applyCardType, so
		// these seven strings must stay identical to the ones applyCardType compares.
		ChoiceListAdapter adapter = new ChoiceListAdapter(hostContext, 102, choices, messageHandler);
		lv.setAdapter(adapter);
		contentView.addView(dialogContent);

		if (typeDialog != null && typeDialog.isShowing()) {
			typeDialog.dismiss();
		}
		typeDialog = DialogFactory.createDialog(hostContext, contentView);

		double width = PaymentScreenUtil.getScreenWidth(hostContext);
		Window w = typeDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.y = 0;
		lp.width = (int) (width * 0.8);
		w.setAttributes(lp);
		typeDialog.show();
	}

	/**
	 * 显示充值卡面额不足提示框
	 */
	public final void showInsufficientDialog() {
		MyDialogContentView contentView = new MyDialogContentView(hostContext);
		contentView.setTitle(ResourceUtil.getStringId("pay_title"));
		LayoutInflater layoutInflater = LayoutInflater.from(hostContext);
		LinearLayout dialogContent = (LinearLayout) layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
		TextView messageText = (TextView) dialogContent.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));

		messageText.setText("充值卡面值不足以购买道具，将直接转换为蚂蚁币，供下次购买行为(转换为蚂蚁币需要扣除5%手续费)");

		messageText.setVisibility(View.VISIBLE);
		contentView.addView(dialogContent);

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = DialogFactory.createDialog(hostContext, contentView);

		OnClickListener cancelClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		};
		// Cancel only closes the notice; payMode keeps the shortfall value the caller set.
		contentView.setButton_1(ResourceUtil.getStringId("Cancel"), cancelClick);

		OnClickListener ensureClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// Message 10 makes the handler call requestOrder, so confirming the shortfall
				// starts an order using the card's own face value.
				sendMessage(10);
			}
		};
		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), ensureClick);

		int screenWidth = PaymentScreenUtil.getScreenWidth(hostContext);
		int screenHeight = PaymentScreenUtil.getScreenHeight(hostContext);
		int bgWidth = (int) (screenWidth * 0.8);
		if (screenHeight < screenWidth) {
			bgWidth = (int) (screenWidth * 0.5);
		}
		Window w = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.y = 0;
		lp.width = bgWidth;
		w.setAttributes(lp);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * 显示充值卡面额超值提示框
	 */
	public final void showExcessDialog() {
		MyDialogContentView contentView = new MyDialogContentView(hostContext);
		contentView.setTitle(ResourceUtil.getStringId("pay_title"));
		LayoutInflater layoutInflater = LayoutInflater.from(hostContext);
		LinearLayout dialogContent = (LinearLayout) layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
		TextView messageText = (TextView) dialogContent.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));

		messageText.setText("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值");

		messageText.setVisibility(View.VISIBLE);
		contentView.addView(dialogContent);
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = DialogFactory.createDialog(hostContext, contentView);
		OnClickListener ensureClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// The excess notice has only a confirm button, which posts the same message 10 as
				// the shortfall notice.
				sendMessage(10);
			}
		};
		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), ensureClick);
		double width = PaymentScreenUtil.getScreenWidth(hostContext);
		Window w = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		lp.y = 0;
		lp.width = (int) (width * 0.8);
		w.setAttributes(lp);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	/**
	 * 初始化布局
	 */
	public final void initViews() {
		// The inflated layout fills this FrameLayout. Every lookup below goes through rootView, so
		// the layout must contain all of these ids.
		rootView = (RelativeLayout) LayoutInflater.from(hostContext).inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_card"), null);
		this.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		priceLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("la_prepaid_card_price_content"));
		typeLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("la_prepaid_card_type_content"));

		priceText = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_prepaid_card_price"));
		typeText = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_prepaid_card_type"));

		cardNumberInput = (EditText) rootView.findViewById(ResourceUtil.getViewId("et_prepaid_card_number"));
		passwordInput = (EditText) rootView.findViewById(ResourceUtil.getViewId("et_prepaid_card_pass"));

		priceChoiceIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_prepaid_card_price_choice"));
		typeChoiceIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId("iv_prepaid_card_type_choice"));

		payButton = (Button) rootView.findViewById(ResourceUtil.getViewId("btn_goto_pay_prepaid_card"));

	}

	/**
	 * 开启充值卡充值验证线程
	 */
	public final void startVerifyRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Everything in this runnable runs on the new thread, not the handler's. If no
				// card type is set, only message 3 is posted.
				if (cardTypeIndex == -1) {
					Message msg = new Message();
					msg.what = 3;
					messageHandler.sendMessage(msg);
				}
				else {
					PaymentLog.getInstance().d("cardMoney-->" + cardMoney);
					// 此处做一下加密
					try {
						// cardNumber and cardPassword are overwritten with their encrypted forms,
						// which both the signed string and sendPayRequest use. validateInput
						// refills them with plain text from the inputs on the next pay attempt.
						cardNumber = CardEncryptor.encrypt(cardNumber, merchantKey);
						cardPassword = CardEncryptor.encrypt(cardPassword, merchantKey);
						// Fields are joined as key=value pairs with & in this fixed order, ending
						// with merchant_key. The signature covers the encrypted card values, so
						// encryption has to happen first.
						String clearSignString = "version_id=" + "2.00" + "&merchant_id=" + merchantId + "&order_date=" + orderDate + "&order_id="
								+ PaymentConstants.ORDER_ID + "&amount=" + cardMoney + "&currency=" + "RMB" + "&cardnum1=" + cardNumber + "&cardnum2="
								+ cardPassword + "&pm_id=" + pmId + "&pc_id=" + pcId + "&merchant_key=" + merchantKey;

						verifyString = SignUtil.sign(clearSignString, "");

						PaymentLog.getInstance().d("充值卡信息验证串加密后:" + verifyString);

						// payUrl must be set before sendPayRequest, which reads it.
						payUrl = PaymentServerInterface.PELVODEX_19PAY_URL;
						sendPayRequest();
					} catch (Exception e) {
						PaymentLog.getInstance().E("PrepaidCardLayout", e);
						// A failure while encrypting or signing posts message 7, which closes the
						// progress dialog and re-enables the pay button.
						sendMessage(7);
					}
				}
			}
		}).start();

	}

	/**
	 * 发送支付请求
	 */
	public final void sendPayRequest() {
		// keys and values are parallel arrays matched by position, so a new field has to go at the
		// same index in both.
		String[] keys = new String[] { "version_id", "merchant_id", "verifystring", "order_date", "order_id", "amount", "cardnum1", "cardnum2",
				"currency", "pm_id", "pc_id", "notify_url" };

		String[] values = new String[] { "2.00", merchantId, verifyString, orderDate, PaymentConstants.ORDER_ID, cardMoney, cardNumber, cardPassword,
				"RMB", pmId, pcId, PaymentServerInterface.PELVODEX_19PAY_NOTIFY_URL };

		// Starting at 0 gives requestWithRetry its full two attempts; this still runs on the
		// thread started in startVerifyRequest.
		requestWithRetry(hostContext, payUrl, keys, values, 0);

	}

	/**
	 * 获取充值卡支付订单
	 */
	public void requestOrder() {
		PaymentLog.getInstance().d("show19Pay");

		// The shared pay type is set before device info is built; pollPayStatus later reads the
		// same value.
		PaymentConstants.MMY_PAY_TYPE = "4";

		// Removing the listener blocks repeat taps while the order is in flight. Messages 2, 4, 5,
		// 7, 8 and 9 put clickListener back.
		payButton.setOnClickListener(null);

		progressDialog = ProgressDialog.show(hostContext, "请稍候", "正在提交支付...");
		String paramsStr = PaymentDevice.getMMYDeviceInfo(hostContext, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC, null);

		String[] keys = new String[] { "mobileinfo", "cardPrice" };
		// cardMoney is the chosen face value, such as 50.00, not the product price.
		String[] values = new String[] { paramsStr, cardMoney };

		IRequest factory = RequestFactory.createRequestFactory();
		factory.request(hostContext, PaymentServerInterface.PELVODEX_REQUEST_ORDER_19PAY, keys, values, new ResponseCallBack() {

			@Override
			public void onFail(Object msg) {
				sendMessage(2);// 获取订单失败
			}

			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					String result = (String) data;

					try {
						JSONObject json = new JSONObject(result);

						// Status "1" means an order was issued. Any other status sends message 2
						// carrying the server's message text for the toast.
						if (json.getString("status").equals("1")) {
							PaymentConstants.ORDER_ID = json.getString("order_id");
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
							Date curDate = new Date(System.currentTimeMillis());
							orderDate = formatter.format(curDate);

							// pay_channel_info is read as a string and then parsed as its own JSON
							// object.
							JSONObject pay_channel_info_json = new JSONObject(json.getString("pay_channel_info"));
							merchantId = pay_channel_info_json.getString("merchant_id");
							merchantKey = pay_channel_info_json.getString("merchant_key");
							PaymentLog.getInstance().d("orderId=" + PaymentConstants.ORDER_ID);

							if (PaymentConstants.ORDER_ID == null || PaymentConstants.ORDER_ID.equals("")) {
								sendMessage(2);// 获取订单失败
							}
							else {
								// Resetting retryCount gives each new order a full set of five
								// status polls.
								retryCount = 0;
								sendMessage(1);// 订单获取成功
							}
						}
						else {
							// 获取订单失败显示错误信息
							String errorMsg = json.getString("message");
							Message msg = Message.obtain();
							msg.obj = errorMsg;
							msg.what = 2;
							messageHandler.sendMessage(msg);

						}
					} catch (Exception e) {
						PaymentLog.getInstance().E("PrepaidCardLayout", e);
						// A JSON error, such as a missing key, also ends as message 2, but without
						// server text.
						sendMessage(2);
					}

				}
			}
		});
	}

	/**
	 * 轮询充值卡支付结果
	 */
	public final void pollPayStatus() {
		// 最多轮询5次，每次等待时间逐次增加
		if (retryCount < 5) {

			PaymentLog.getInstance().d("请求19Pay index:" + retryCount);
			// Each attempt waits (retryCount + 1) * 2000 ms: 2, 4, 6, 8 and 10 seconds for counts
			// 0 to 4, so the five polls span about 30 seconds plus request time.
			messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

			// Device info is rebuilt with the ORDER_ID and pay type that requestOrder stored.
			String mobileinfo = PaymentDevice.getMMYDeviceInfo(hostContext, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
					PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC, "");
			String[] key = new String[] { "mobileinfo", "test", "cardPrice" };
			String[] value = new String[] { mobileinfo, "0", cardMoney };

			IRequest factory = RequestFactory.createRequestFactory();
			factory.request(hostContext, PaymentServerInterface.PELVODEX_REQUEST_19PAY_PAY_STATUS, key, value, new ResponseCallBack() {

				@Override
				public void onFail(Object msg) {
					// A failed request counts as one attempt and schedules the next poll.
					retryCount++;
					pollPayStatus();
				}

				@Override
				public void onSuccess(Object result) {
					boolean isComplete = false;
					Message message;
					JSONObject jsonObject;

					try {
						String payResult = (String) result;

						PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + payResult);
						if (payResult == null || payResult.equals("") || payResult.trim().length() <= 0) {
							throw new Exception("服务器返回数据 payResult:" + payResult);
						}

						jsonObject = new JSONObject(payResult);

						String payStatus = jsonObject.getString("status");

						// Status 1 posts message 4 for success. Status 0 and any other value both
						// end polling with message 5, the first with the server's message text and
						// the others with a fixed text.
						if (payStatus.equals("1")) {

							PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号：" + PaymentConstants.ORDER_ID + "支付成功 status:" + payStatus);
							message = Message.obtain();
							message.what = 4;
							messageHandler.sendMessage(message);
							isComplete = true;
						}
						else if (payStatus.equals("0")) {
							message = Message.obtain();
							message.what = 5;
							message.obj = jsonObject.getString("message");
							messageHandler.sendMessage(message);
							isComplete = true;
						}
						else {
							message = Message.obtain();
							message.what = 5;
							message.obj = "支付失败~";
							messageHandler.sendMessage(message);
							isComplete = true;
						}

					} catch (Exception e) {
						PaymentLog.getInstance().E("PrepaidCardLayout", e);
					}
					// isComplete stays false only when an exception was thrown, for example on an
					// empty reply or a missing key. That case is retried like a failed request.
					if (!isComplete) {
						retryCount++;
						pollPayStatus();
					}
					return;
				}
			});
			}
			}, (retryCount + 1) * 2 * 1000);
		}
		else {

			// After five unresolved attempts, retryCount is reset to 0 and message 5 reports the
			// failure.
			retryCount = 0;
			PaymentLog.getInstance().d("19pay实际支付失败");
			Message message = Message.obtain();
			message.what = 5;
			message.obj = "充值卡支付失败，请稍后再试";
			messageHandler.sendMessage(message);

		}
	}

	/**
	 * 绑定监听器
	 */
	public final void bindListeners() {
		// 按钮点击
		priceLayout.setOnClickListener(clickListener);
		// Each row and its arrow icon share clickListener, which opens the same dialog for either
		// one.
		typeLayout.setOnClickListener(clickListener);

		priceChoiceIcon.setOnClickListener(clickListener);
		typeChoiceIcon.setOnClickListener(clickListener);

		cardNumberInput.setOnClickListener(clickListener);
		passwordInput.setOnClickListener(clickListener);

		// Focus changes swap the input hints; editor actions move focus or start payment.
		cardNumberInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);

		cardNumberInput.setOnEditorActionListener(this);
		passwordInput.setOnEditorActionListener(this);

		payButton.setOnClickListener(clickListener);
		payButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				testMode = !testMode;

				Toast.makeText(PrepaidCardLayout.this.getContext(), "充值是否是测试模式：" + testMode, 0).show();
				return false;
			}
		});
	}

	/**
	 * 按钮监听类
	 */
	public class ButtonClickListener implements OnClickListener {

		public ButtonClickListener() {
		}

		@Override
		public void onClick(View v) {

			// The price picker opens only after a card type is set, because prices is filled by
			// applyCardType.
			if (v == priceLayout) {// 充值面额的那一行
				if (cardTypeIndex == -1) {
					Toast.makeText(PrepaidCardLayout.this.getContext(), "请先选择充值卡类型。", 0).show();
					return;
				}
				showPriceDialog();
			}
			else if (v == typeLayout) {// 充值类型的那一行
				showTypeDialog();
			}
			else if (v == priceChoiceIcon) {
				if (cardTypeIndex == -1) {
					Toast.makeText(PrepaidCardLayout.this.getContext(), "请先选择充值卡类型。", 0).show();
					return;
				}
				showPriceDialog();
			}
			else if (v == typeChoiceIcon) {
				showTypeDialog();
			}

			else if (v == payButton) {// 开始进行充值的那个按钮

				// Payment proceeds only when VerificationActivity.needsVerification returns false
				// for this context.
				if (!VerificationActivity.needsVerification(PrepaidCardLayout.this.getContext())) {
					if (validateInput()) {

						// These parses cannot fail, because validateInput has just parsed both
						// values. payMode 11 marks an excess card and 12 a shortfall; equal
						// amounts go straight to requestOrder and leave payMode as it was.
						double cardPrice = Double.valueOf(cardMoney);
						double productPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE);

						if (cardPrice > productPrice) {// 如果面值超过商品金额
							// 超值充值
							payMode = 11;
							showExcessDialog();

						}
						else if (cardPrice < productPrice) {// 如果面值小于商品金额
							// 不足充值
							payMode = 12;
							showInsufficientDialog();

						}
						else {// 如果金额刚好
							// /具体的支付流程
							requestOrder();
						}

					}
				}
			}
		}
	}

	/**
	 * 验证用户输入的充值卡信息
	 * 
	 * @return
	 */
	public final boolean validateInput() {

		// Reads the plain card number and password into the fields that startVerifyRequest later
		// encrypts.
		cardNumber = cardNumberInput.getText().toString();
		cardPassword = passwordInput.getText().toString();

		// The pattern accepts digits only, and also the empty string, so blank inputs pass here
		// and are caught by the empty checks below.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher matcherNo = p.matcher(cardNumber);
		Matcher matcherPwd = p.matcher(cardPassword);

		boolean isNumberRight = matcherNo.matches();
		boolean isPassWordRight = matcherPwd.matches();
		boolean pass = false;

		try {
			// These parses run first. After a type change cardMoney is empty, so Double.valueOf
			// throws and the catch shows the choose-amount toast. The checks then run in order,
			// and only the first one that fails shows a toast.
			double cardPrice = Double.valueOf(cardMoney);
			double productPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE);

			if (cardTypeIndex == -1) {
				Toast.makeText(getContext(), "请选择充值卡类型。", 0).show();
			}
			else if (cardMoney == null || cardMoney.equals("") || cardMoney.equals("0.00")) {
				Toast.makeText(getContext(), "请选择充值金额。", 0).show();
			}
			else if (!isNumberRight || !isPassWordRight) {
				Toast.makeText(getContext(), "充值卡卡号和密码都必须为数字。", 0).show();
			}
			else if (cardNumber == null || cardNumber.trim().equals("")) {
				Toast.makeText(getContext(), "充值卡卡号不能为空。", 0).show();
			}
			else if (cardNumber.trim().length() < cardNumberLength) {
				Toast.makeText(getContext(), "充值卡卡号输入错误，请检查卡号重新输入", 0).show();
			}
			else if (cardPassword == null || cardPassword.equals("")) {
				Toast.makeText(getContext(), "充值卡密码不能为空。", 0).show();
			}
			else if (cardPassword.trim().length() < passwordLength) {
				Toast.makeText(getContext(), "充值卡密码输入错误，请检查密码重新输入", 0).show();
			}
			else {
				pass = true;
			}

		} catch (Exception e) {
			Toast.makeText(getContext(), "请选择充值金额。", 0).show();
		}
		return pass;
	}

	/**
	 * 消息处理类
	 * 
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {

				// Codes: 1 order ready, 2 order failed, 3 no card type, 4 paid, 5 payment failed,
				// 7 request error, 8 and 9 coin credit added or not, 10 notice confirmed, 102 and
				// 103 list choices. Any exception is logged and the message is dropped.
				switch (msg.what) {

					case 1:
						// 此时已经获取到唯一的订单 开始支付
						startVerifyRequest();

						break;

					case 9:
						// The card payment is broadcast as success with chargeMayibi set to
						// failed: the order was paid, but the leftover coin credit was not added.
						payButton.setOnClickListener(clickListener);
						dismissProgressDialog();
						Intent chargeFailedIntent = new Intent();
						chargeFailedIntent.setAction("com.pelvodex.payment.pay.prepaid");
						chargeFailedIntent.putExtra("orderId", PaymentConstants.ORDER_ID);
						chargeFailedIntent.putExtra("payState", "success");
						chargeFailedIntent.putExtra("useMayiCoin", true);
						chargeFailedIntent.putExtra("chargeMayibi", "failed");
						hostContext.sendBroadcast(chargeFailedIntent);
						break;
					case 10:
						requestOrder();// 如果是不足充值 自动转为蚂蚁币充值
						break;
					case 2:
						payButton.setOnClickListener(clickListener);
						dismissProgressDialog();
						String msg2 = null;
						if (msg.obj != null) {
							msg2 = (String) msg.obj;
						}
						if (msg2 != null) {
							Toast.makeText(PrepaidCardLayout.this.getContext(), "获取订单失败，请稍后再试,错误原因：" + msg2, 0).show();
						}
						else {
							Toast.makeText(PrepaidCardLayout.this.getContext(), "获取订单失败，请稍后再试", 0).show();
						}

						PaymentLog.getInstance().d(msg.what + "获取订单失败");

						break;
					case 3:
						Toast.makeText(PrepaidCardLayout.this.getContext(), "请选择充值卡类型", 0).show();
						PaymentLog.getInstance().d(msg.what + "当前充值卡类型无效");
						break;
					case 4:
						dismissProgressDialog();
						payButton.setOnClickListener(clickListener);

						// When PaymentConstants.MMY_IS_UCENTER_PAY is set, an excess card (payMode
						// 11) credits the leftover as coins and reports through message 8 or 9,
						// and a shortfall (12) only shows the success dialog. Otherwise success is
						// broadcast together with the product details.
						if (PaymentConstants.MMY_IS_UCENTER_PAY && payMode == 11) {

							addMayiCoinAfterCharge();
						}

						else if (PaymentConstants.MMY_IS_UCENTER_PAY && payMode == 12) {
							showSuccessDialog();
						}
						else {
							// 充值成功之后广播返回
							PaymentLog.getInstance().d("支付成功");
							Intent intent = new Intent();
							intent.setAction("com.pelvodex.payment.pay.prepaid");
							intent.putExtra("payState", "success");
							intent.putExtra("orderId", PaymentConstants.ORDER_ID);
							intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
							intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
							intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
							intent.putExtra("useMayiCoin", false);

							hostContext.sendBroadcast(intent);
						}
						break;
					case 5:
						payButton.setOnClickListener(clickListener);
						dismissProgressDialog();
						Toast.makeText(PrepaidCardLayout.this.getContext(), "支付失败", 0).show();
						Intent intent = new Intent();
						intent.setAction("com.pelvodex.payment.pay.prepaid");
						intent.putExtra("orderId", PaymentConstants.ORDER_ID);
						intent.putExtra("payState", "failed");
						// msg.obj must be non-null because toString is called on it; every message
						// 5 sent in this class sets it.
						intent.putExtra("payFailedMsg", msg.obj.toString());
						hostContext.sendBroadcast(intent);
						PaymentLog.getInstance().d(msg.what + "支付失败，失败原因：" + msg.obj);
						break;

					case 102:
						// The case acts only while the type dialog is showing, so a selection
						// arriving after it closed is ignored. cardMoney is cleared so a face
						// value chosen for the old type cannot be paid with the new one.
						if (typeDialog != null && typeDialog.isShowing()) {
							typeDialog.dismiss();

							String selectedCardType = msg.obj.toString();
							typeText.setText(selectedCardType);
							priceText.setText("请选择");// 重置充值卡面值

							cardMoney = "";

							applyCardType(selectedCardType);

						}
						break;

					case 103:
						if (priceDialog != null && priceDialog.isShowing()) {
							priceDialog.dismiss();
							cardMoney = msg.obj.toString();
							priceText.setText(cardMoney);

							// A label such as "50元" is shown unchanged, then cut at the last 元 and
							// given .00, so cardMoney becomes "50.00".
							cardMoney = cardMoney.substring(0, cardMoney.lastIndexOf("元")) + ".00";
						}
						break;

					case 7:
						payButton.setOnClickListener(clickListener);
						dismissProgressDialog();
						Toast.makeText(PrepaidCardLayout.this.getContext(), "支付失败，充值卡请求参数错误，请稍候再试。", 0).show();
						break;
					case 8:
						payButton.setOnClickListener(clickListener);
						dismissProgressDialog();
						Intent chargedIntent = new Intent();
						chargedIntent.setAction("com.pelvodex.payment.pay.prepaid");
						chargedIntent.putExtra("orderId", PaymentConstants.ORDER_ID);
						chargedIntent.putExtra("payState", "success");
						chargedIntent.putExtra("useMayiCoin", true);
						chargedIntent.putExtra("chargeMayibi", "success");
						hostContext.sendBroadcast(chargedIntent);
						break;
				}
			} catch (Exception e) {

				PaymentLog.getInstance().E("PrepaidCardLayout", e);
			}
		}

		/** 充值卡面值充值完成后 自动以蚂蚁币方式添加 **/
		public final void addMayiCoinAfterCharge() {
			// The coin amount is the face value minus the product price; for example, 100.00 and
			// 30 give 70.0, which is sent as the text "70.0".
			double mayiCoin = Double.valueOf(cardMoney) - Double.valueOf(PaymentConstants.PRODUCT_PRICE);

			IAccountDao factory = AccountFactory.createFactory(hostContext);

			factory.addMayiCoint(PaymentConstants.NOW_LOGIN_USER.getUid(), String.valueOf(mayiCoin), PaymentConstants.ORDER_ID, new ResponseCallBack() {
				@Override
				public void onFail(Object msg) {
					PaymentLog.getInstance().d("蚂蚁币充值失败:" + (String) msg);
					messageHandler.sendEmptyMessage(9);
				}

				@Override
				public void onSuccess(Object result) {
					try {
						if (result != null) {
							// A non-null result must be a Double holding the new balance; any
							// other type throws and ends as message 9.
							Double dobsc = (Double) result;
							String rest = String.valueOf(dobsc);
							PaymentConstants.NOW_LOGIN_USER.setMaYiCoin(rest);
							PaymentLog.getInstance().d("蚂蚁币充值成功，剩余蚂蚁币:" + rest);
							messageHandler.sendEmptyMessage(8);
						}

						else {
							messageHandler.sendEmptyMessage(9);
						}
					} catch (Exception e) {
						PaymentLog.getInstance().E("PrepaidCardLayout", e);
						messageHandler.sendEmptyMessage(9);
					}
				}
			});
		}

		/**
		 * 根据用户选择的充值卡类型进行响应的处理
		 * 
		 * @param selectedCardType
		 */
		public final void applyCardType(String selectedCardType) {
			// Labels must match those in showTypeDialog exactly. An unknown label keeps the
			// previous type index, lengths and ids.
			if (selectedCardType.equals("全国移动充值卡")) {
				cardTypeIndex = 0;
				cardNumberLength = 17;
				passwordLength = 18;
				pcId = "CMJFK00010001";
				pmId = "CMJFK";
			}
			else if (selectedCardType.equals("全国联通一卡充")) {
				cardTypeIndex = 1;
				cardNumberLength = 15;
				passwordLength = 19;
				pcId = "LTJFK00020000";
				pmId = "LTJFK";
			}
			else if (selectedCardType.equals("全国电信卡")) {
				cardTypeIndex = 2;
				cardNumberLength = 19;
				passwordLength = 18;
				pcId = "DXJFK00010001";
				pmId = "DXJFK";
			}
			else if (selectedCardType.equals("福建移动呼呼通充值卡")) {
				cardTypeIndex = 3;
				cardNumberLength = 16;
				passwordLength = 17;
				pcId = "CMJFK00010014";
				pmId = "CMJFK";
			}
			else if (selectedCardType.equals("江苏移动充值卡")) {
				cardTypeIndex = 4;
				cardNumberLength = 16;
				passwordLength = 17;
				pcId = "CMJFK00010111";
				pmId = "CMJFK";
			}
			else if (selectedCardType.equals("辽宁移动电话缴费卡")) {
				cardTypeIndex = 5;
				cardNumberLength = 16;
				passwordLength = 21;
				pcId = "CMJFK00010102";
				pmId = "CMJFK";
			}
			else if (selectedCardType.equals("浙江移动缴费券")) {
				cardTypeIndex = 6;
				cardNumberLength = 10;
				passwordLength = 8;
				pcId = "CMJFK00010112";
				pmId = "CMJFK";
			}

			prices = new ArrayList<String>();
			// Cases 0 and 3 have no break and fall through. Type 0 gets eight values from 10 to
			// 500 yuan, type 1 the same list without 10, type 3 gets 10, 20, 30, 50 and 100, and
			// type 4 only 30, 50 and 100.
			switch (cardTypeIndex) {
				case -1:
					prices.add("请选择");
					break;

				case 0:// 移动
					prices.add("10元");
				case 1:// 联通
					prices.add("20元");
					prices.add("30元");
					prices.add("50元");
					prices.add("100元");
					prices.add("200元");
					prices.add("300元");
					prices.add("500元");
					break;

				case 2:// 电信
					prices.add("20元");
					prices.add("30元");
					prices.add("50元");
					prices.add("100元");
					break;

				case 3:// 福建移动
					prices.add("10元");
					prices.add("20元");
				case 4:// 江苏移动
					prices.add("30元");
					prices.add("50元");
					prices.add("100元");
					break;

				case 5:// 辽宁移动

					prices.add("10元");
					prices.add("20元");
					prices.add("30元");
					prices.add("50元");
					prices.add("100元");

					break;

				case 6:// 浙江移动缴费券
					prices.add("10元");
					prices.add("20元");
					prices.add("30元");
					prices.add("50元");
					prices.add("100元");
					prices.add("200元");
					break;
			}

			// setMaxEms bounds the fields' width in ems using these lengths; the typed length
			// itself is checked in validateInput.
			cardNumberInput.setMaxEms(cardNumberLength);
			passwordInput.setMaxEms(passwordLength);
		}
	}

	/**
	 * 焦点变化
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The hint is cleared while a field has focus and restored when focus leaves it.
		if (v == cardNumberInput) {
			if (hasFocus) {
				cardNumberInput.setHint("");
			}
			else {
				cardNumberInput.setHint("请输入充值卡序列号");
			}
		}
		else if (v == passwordInput) {
			if (hasFocus) {
				passwordInput.setHint("");
			}
			else {
				passwordInput.setHint("请输入充值卡密码");
			}
		}
	}

	/**
	 * 点击事件监听器
	 */
	public View.OnClickListener clickListener = new ButtonClickListener();

	/**
	 * 处理输入法动作按钮事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v == cardNumberInput) {
			PaymentLog.getInstance().d("卡号");
			// Any editor action from the serial field moves focus to the password field.
			passwordInput.setFocusable(true);
			passwordInput.setFocusableInTouchMode(true);
			passwordInput.requestFocus();
		}
		else if (v == passwordInput) {
			// Action id 6 is the IME Done action. It runs the same validation and amount
			// comparison as the pay button.
			if (actionId == 6) {
				if (validateInput()) {

					double cardPrice = Double.valueOf(cardMoney);
					double productPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE);

					if (cardPrice > productPrice) {// 如果面值超过商品金额
						// 超值充值
						payMode = 11;
						showExcessDialog();

					}
					else if (cardPrice < productPrice) {// 如果面值小于商品金额
						// 不足充值
						payMode = 12;
						showInsufficientDialog();

					}
					else {// 如果金额刚好
						// /具体的支付流程
						requestOrder();
					}
				}
			}
		}
		// Returning true consumes every editor action from these fields.
		return true;
	}

}
