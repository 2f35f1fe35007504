/*
 * Runs a prepaid-card payment form inside a FrameLayout: it reads card number, password and face
 * value, then checks them and compares the value with the global product price before it submits
 * an order. Submitting posts the card data to the order endpoint. It then polls the status
 * endpoint through delayed Handler messages, backing off until it gets a final answer or runs out
 * of retries. Network callbacks never touch the UI directly; they post numbered messages to
 * PayResultHandler, which restores the button, closes the progress dialog, shows toasts or dialogs
 * and broadcasts the result. State is shared through instance fields, the static payType and the
 * global PaymentConstants values (ORDER_ID, MMY_PAY_TYPE, PRODUCT_PRICE).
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ResourceUtil;
import com.pelvodex.DialogFactory;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 骏网卡充值
 */
public class JunNetCardLayout extends FrameLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

	private RelativeLayout contentLayout = null;
	private EditText cardNumberEdit = null;// 卡号
	private EditText cardPasswordEdit = null;// 密码
	private EditText cardPriceEdit = null;// 面值
	private Button btn_payJunNet = null;
	private Dialog dialog = null;
	/**
	 * Both lengths are exact, not maxima: validateInput rejects any trimmed number or password
	 * whose length differs from 16.
	 */
	private int cardNumberLength = 16;// 卡号长度
	private int cardPasswordLength = 16; // 卡密长度
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;
	/**
	 * These three fields hold the last values read by validateInput; both submit paths and the
	 * delayed message 2 send whatever they contain, so validateInput must run before an order is
	 * requested.
	 */
	private String cardNumber = "";
	private String cardPassword = "";
	private String price = "0.0";
	/**
	 * Shared by scheduleQueryPayStatus, which derives the poll delay from it, and queryPayStatus,
	 * which gives up once it reaches 5.
	 */
	private int retryCount = 0;

	/**
	 * 测试模式
	 */
	private boolean testMode = false;

	/**
	 * 区分支付类型
	 */
	private static int payType = 1;

	/**
	 * @return the payType
	 */
	public static int getPayType() {
		// Static, so one value is shared by every instance; the shortfall path sets 17 and the
		// surplus path 16, while an exact-price payment leaves whatever was last set (initially
		// 1).
		return payType;
	}

	/**
	 * 点击事件监听器
	 */
	private OnClickListener clickListener = new SubmitClickListener();

	/**
	 * Order matters: the handler must exist before any request callback can post to it, and
	 * initViews must fill the view fields before bindListeners attaches listeners to them. The
	 * no-argument Handler binds to the looper of the thread running this constructor, so all
	 * message handling runs there.
	 */
	public JunNetCardLayout(Context context) {
		super(context);

		this.context = context;

		// 初始化回调Handler
		handler = new PayResultHandler();

		// 初始化视图及UI标签
		initViews();

		// 绑定监听器
		bindListeners();
	}

	// 提交骏网卡订单
	public void requestJunnetOrder(String cardPrice, String cardNumber, String password) {
		PaymentLog.getInstance().d("showJunnet");
		// 支付方式
		PaymentConstants.MMY_PAY_TYPE = "12";

		// 取消点击
		btn_payJunNet.setOnClickListener(null);

		// Removing the click listener above blocks a second submit while this request runs; the
		// handler's failure and success cases (1, 4, 5, 6) put the listener back and close this
		// dialog.
		progressDialog = ProgressDialog.show(context, "请稍候", "正在提交支付...");

		// Packs device and product details into one string sent as the mobileinfo parameter; the
		// last argument is null here but an empty string in queryPayStatus.
		String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,

				PaymentConstants.ORDER_ID,

				PaymentConstants.MMY_PAY_TYPE,

				PaymentConstants.PRODUCT_NAME,

				PaymentConstants.PRODUCT_PRICE,

				PaymentConstants.PRODUCT_DESC,

				null);

		// Keys and values pair up by index, so both arrays must keep the same order and length.
		String[] keys = new String[] {

		"mobileinfo",

		"cardMoney",

		"cardNumber",

		"cardPassword" };

		String[] values = new String[] { deviceInfo, cardPrice, cardNumber, password };

		RequestFactory.createRequestFactory().request(

				context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_JUNNET, keys,

				values, new ResponseCallBack() {

					// Request failure becomes message 1, which re-enables the button and shows the
					// text in a toast.
					@Override
					public void onFail(Object obj) {
						// 获取订单失败
						Message msg = Message.obtain();
						msg.obj = "获取订单失败，请稍候再试。";
						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							String result = (String) obj;
							try {
								// getString throws a JSONException when a key is absent, which
								// drops into the catch below and reports the same order failure as
								// a transport error.
								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								if (status.equals("1")) {
									// Stored globally because the status query, the success
									// broadcast and addMayiCoin all read it from PaymentConstants.
									PaymentConstants.ORDER_ID = json.getString("order_id");
									PaymentLog.getInstance().d("orderId=" + PaymentConstants.ORDER_ID);
									if (PaymentConstants.ORDER_ID == null || PaymentConstants.ORDER_ID.equals("")) {
										// 获取订单失败的消息体
										Message msg = Message.obtain();
										msg.obj = "获取订单失败，请稍候再试。";
										msg.what = 1;
										handler.sendMessage(msg);
										return;
									} else {
										// Resetting here makes the first poll wait 2000 ms,
										// whatever earlier orders left in the counter.
										retryCount = 0;
										// 发送消息，开始查询支付结果
										scheduleQueryPayStatus();
									}
								} else {
									// Any status other than "1" forwards the server's message text
									// to message 1 for display.
									String message = json.getString("message");
									Message msg = Message.obtain();
									msg.obj = message;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("JunnetCardLayout", e);
								// 获取订单失败的消息体
								Message msg = Message.obtain();
								msg.obj = "获取订单失败，请稍候再试。";
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}
				});
	}

	/**
	 * 显示充值成功提示
	 */
	private void showRechargeSuccessDialog() {

		// Shown after a successful payment when payType is 17, so the user knows the card value
		// went to their coin balance.
		MyDialogContentView contentView = new MyDialogContentView(context);

		contentView.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);

		TextView dialContent = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));

		dialContent.setText("充值蚂蚁币成功，请到用户中心查看蚂蚁币余额");

		dialContent.setVisibility(View.VISIBLE);

		contentView.addView(layout);

		// Closes any dialog still showing before the field is overwritten, so the dialog field
		// keeps pointing at the one on screen.
		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
		}

		dialog = DialogFactory.createDialog(context, contentView);

		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		int width = PaymentScreenUtil.getScreenWidth(context);

		int height = PaymentScreenUtil.getScreenHeight(context);

		// Width is 80% of the screen, or 50% when landscape; e.g. 1080x1920 gives 864 px,
		// 1920x1080 gives 960 px.
		int dialogWidth = (int) ((width) * 0.8);

		if (height < width) {

			dialogWidth = (int) ((width) * 0.5);
		}

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);

		lp.y = 0;

		lp.width = dialogWidth;

		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 发送某个值的消息
	 */
	public void sendMessageWhat(int what) {
		// Posts a bare message with only what set; the dialogs use it with 2 to start the order
		// from the handler.
		Message msgNew = new Message();
		msgNew.what = what;
		handler.sendMessage(msgNew);
	}

	/**
	 * 延时发送查询支付结果的消息
	 */
	private void scheduleQueryPayStatus() {
		// The delay grows with each retry: retryCount 0 waits 2000 ms, 1 waits 4000, 4 waits
		// 10000, and at 5 the message fires at once so queryPayStatus can report final failure.
		// Worst case is about 30 s of waiting.
		handler.sendEmptyMessageDelayed(0, retryCount < 5 ? (retryCount + 1) * 2000 : 0);
	}

	/**
	 * 卡面值不足提示
	 */
	private void showShortfallDialog() {

		// Shown when the card value is below the product price; Cancel only closes the dialog,
		// while Ensure posts message 2, which submits the order with the stored card fields.
		MyDialogContentView contentView = new MyDialogContentView(context);

		contentView.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);

		TextView dialContent = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));

		dialContent.setText("充值卡面值不足以购买道具，将直接转换为蚂蚁币，供下次购买行为(转换为蚂蚁币需要扣除20%手续费)");

		dialContent.setVisibility(View.VISIBLE);

		contentView.addView(layout);

		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
		}

		dialog = DialogFactory.createDialog(context, contentView);

		contentView.setButton_1(ResourceUtil.getStringId("Cancel"), new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// 如果选择继续支付
				// 发送消息，提交订单
				sendMessageWhat(2);
			}
		});

		int screenWidth = PaymentScreenUtil.getScreenWidth(context);

		int screenHeight = PaymentScreenUtil.getScreenHeight(context);

		int dialogWidth = (int) ((screenWidth) * 0.8);

		if (screenHeight < screenWidth) {

			dialogWidth = (int) ((screenWidth) * 0.5);
		}

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);

		lp.y = 0;

		lp.width = dialogWidth;

		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 现在支付面值大于商品价格提示
	 */
	private void showSurplusDialog() {

		// Shown when the card value exceeds the product price; its single button always continues
		// to submit through message 2.
		MyDialogContentView contentView = new MyDialogContentView(context);

		contentView.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);

		TextView dialContent = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));

		dialContent.setText("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值");

		dialContent.setVisibility(View.VISIBLE);

		contentView.addView(layout);

		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
		}

		dialog = DialogFactory.createDialog(context, contentView);

		contentView.setButton_2(ResourceUtil.getStringId("Ensure"), new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// 发送消息，提交订单
				sendMessageWhat(2);
			}
		});

		int width = PaymentScreenUtil.getScreenWidth(context);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);

		lp.y = 0;

		// Unlike the other two dialogs, this width stays at 80% of the screen even in landscape.
		lp.width = (int) ((width) * 0.8);

		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 加载布局文件paycenter_layout_junnet_card
		contentLayout = (RelativeLayout) LayoutInflater.from(context)

				.inflate(ResourceUtil.getLayoutId("paycenter_layout_junnet_card"), null);

		// -1 is MATCH_PARENT, so the inflated form fills this frame in both directions.
		addView(contentLayout, -1, -1);

		cardNumberEdit = (EditText) contentLayout.findViewById(ResourceUtil.getViewId("et_junnet_card_number"));

		cardPasswordEdit = (EditText) contentLayout.findViewById(ResourceUtil.getViewId("et_junnet_card_pass"));

		cardPriceEdit = (EditText) contentLayout.findViewById(ResourceUtil.getViewId("et_junnet_card_price"));

		btn_payJunNet = (Button) contentLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_junnet_card"));

	}

	/**
	 * 查询支付结果
	 */
	private void queryPayStatus() {
		// Each call makes one status request; failures and unreadable replies increment retryCount
		// and reschedule, so at most five requests go out before the else branch reports failure.
		if (retryCount < 5) {
			PaymentLog.getInstance().d("请求JunnetCardLayout index:" + retryCount);

			String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,

					PaymentConstants.ORDER_ID,

					PaymentConstants.MMY_PAY_TYPE,

					PaymentConstants.PRODUCT_NAME,

					PaymentConstants.PRODUCT_PRICE,

					PaymentConstants.PRODUCT_DESC,

					""

			);

			String[] keys = new String[] {

			"mobileinfo",

			"test",

			"cardPrice" };

			// The test flag is always sent as "0"; price is the face value last read by
			// validateInput.
			String[] values = new String[] { deviceInfo, "0", price };

			RequestFactory.createRequestFactory().request(

					context,

					PaymentServerInterface.PELVODEX_REQUEST_JUNNET_STATUS,

					keys,

					values,

					new ResponseCallBack() {

						@Override
						public void onFail(Object obj) {
							// A transport failure counts as one retry and schedules the next poll
							// with a longer delay.
							retryCount++;
							scheduleQueryPayStatus();
						}

						@Override
						public void onSuccess(Object obj) {

							// Set only when the reply cannot be read, so a definite success or
							// failure stops polling.
							boolean isTry = false;

							try {
								String payResult = (String) obj;
								PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + payResult);

								// Null, empty or all-whitespace replies throw into the catch
								// below, which counts them as a retry, not a failure.
								if (payResult != null && !payResult.equals("") && payResult.trim().length() > 0) {
									JSONObject jobj = new JSONObject(payResult);
									String status = jobj.getString("status");
									if (status.equals("1")) { // 支付成功，提交服务器没出现错误
										PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号："
												+ PaymentConstants.ORDER_ID + "支付成功" + " status:" + status);

										Message msg = Message.obtain();
										msg.what = 4;
										handler.sendMessage(msg);
									} else if (status.equals("0")) { // 支付失败
										Message msg = Message.obtain();
										msg.what = 5;
										String message = jobj.getString("message");
										msg.obj = message;
										handler.sendMessage(msg);
									} else { // 其他情况
										Message msg = Message.obtain();
										msg.what = 5;
										msg.obj = "支付失败~";
										handler.sendMessage(msg);
									}
								} else {
									// Reaches the catch below, same as a JSON parse error or a
									// missing status key.
									throw new Exception("服务器返回数据 payResult:" + payResult);
								}

							} catch (Exception e) {
								PaymentLog.getInstance().E("JunnetCardLayout", e);
								isTry = true;
							}

							// 允许重试时
							if (isTry) {
								retryCount++;
								// 发送查询支付结果
								scheduleQueryPayStatus();
							}
						}
					});
		} else {
			// 将重试次数清零
			retryCount = 0;

			// Runs only after five retries; the counter was cleared above so a later order starts
			// from zero.
			PaymentLog.getInstance().d("骏网卡实际支付失败");
			// 支付失败
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = "骏网卡支付失败，请稍后再试";
			handler.sendMessage(msg);
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// 绑定点击事件监听器
		cardNumberEdit.setOnClickListener(clickListener);
		// SubmitClickListener acts only on the pay button, so clicks on these fields do nothing
		// beyond the default edit behaviour.
		cardPasswordEdit.setOnClickListener(clickListener);

		// 绑定焦点监听事件
		cardNumberEdit.setOnFocusChangeListener(this);
		cardPasswordEdit.setOnFocusChangeListener(this);

		// 绑定回车监听事件
		cardNumberEdit.setOnEditorActionListener(this);
		cardPasswordEdit.setOnEditorActionListener(this);

		// 绑定按钮的点击事件处理方法
		btn_payJunNet.setOnClickListener(clickListener);

		// 长按按钮切换测试模式
		btn_payJunNet.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so releasing it can still
				// deliver a normal click to the button.
				setTestMode(!isTestMode());
				Toast.makeText(getContext(), "充值是否是测试模式：" + isTestMode(), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}

	/**
	 * 校验用户输入：面值不能为空，卡号和密码都必须为数字，且长度必须等于限定值。
	 * 
	 * @return 校验ok返回true，校验不通过返回false.
	 */
	private boolean validateInput() {
		// 卡号
		cardNumber = cardNumberEdit.getText().toString();
		// 卡号密码
		cardPassword = cardPasswordEdit.getText().toString();
		// 充值金额
		price = cardPriceEdit.getText().toString();
		// 校验的结果
		boolean result = false;
		// 声明校验错误的提示消息文字
		String message = null;

		try {

			// Only empty text and the exact string "0.00" are rejected here; values such as "0"
			// pass, and callers parse the text with Double.valueOf.
			if (price == null || price.equals("") || price.equals("0.00")) {
				message = "请输入充值金额。";
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			}
			// 查看卡号是否为空
			if (cardNumber == null || cardNumber.trim().equals("")) {
				message = "充值卡卡号不能为空。";
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			}
			// 查看卡密是否为空
			if (cardPassword == null || cardPassword.trim().equals("")) {
				message = "充值卡密码不能为空。";
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			}
			// 查看卡号和密码是否全都为数字
			Pattern p = Pattern.compile("^[0-9]*$");
			Matcher m1 = p.matcher(cardNumber);
			Matcher m2 = p.matcher(cardPassword);
			boolean cardNumberResult = m1.matches();
			boolean cardPasswordResult = m2.matches();
			if (!cardNumberResult || !cardPasswordResult) {
				message = "充值卡卡号和密码都必须为数字。";
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// Example: a 15-digit number passes the digit test but fails here because the
				// required length is exactly 16.
				if (cardNumber.trim().length() != cardNumberLength) {
					message = "充值卡卡号输入错误，请检查卡号重新输入";
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
					return false;
				}
				if (cardPassword.trim().length() != cardPasswordLength) {
					message = "充值卡密码输入错误，请检查密码重新输入";
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
					return false;
				}
				result = true;
			}
		} catch (Exception e) {
			// Any unexpected exception shows a generic prompt; result is still false, so nothing
			// is submitted.
			message = "请重新输入充值卡相关信息";
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}

		return result;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action on the number field keeps focus there and is consumed, so the keyboard
		// does not advance on its own.
		if (v == cardNumberEdit) {
			PaymentLog.getInstance().d("卡号");
			cardNumberEdit.setFocusable(true);
			cardNumberEdit.setFocusableInTouchMode(true);
			cardNumberEdit.requestFocus();
			return true;
		} else if (v == cardPasswordEdit) {

			if (actionId == EditorInfo.IME_ACTION_DONE) {

				if (validateInput()) {

					// Example: face value "50" against product price "30" takes the surplus branch
					// with payType 16; "20" takes the shortfall branch with 17; "30" submits
					// directly.
					double payPrice = Double.valueOf(price);

					double productPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE);

					if (payPrice < productPrice) {

						payType = 17;

						showShortfallDialog();

					} else if (payPrice > productPrice) {

						payType = 16;

						showSurplusDialog();

					} else {

						requestJunnetOrder(price, cardNumber, cardPassword);
					}

				}

			}

			// Returning true consumes the action so the keyboard's default handling does not run.
			return true;
		}

		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hides the hint while a field has focus and puts it back when focus leaves.
		if (v == cardNumberEdit) {
			if (hasFocus) {
				cardNumberEdit.setHint("");
			} else {
				cardNumberEdit.setHint("请输入充值卡序列号");
			}
		} else if (v == cardPasswordEdit) {
			if (hasFocus) {
				cardPasswordEdit.setHint("");
			} else {
				cardPasswordEdit.setHint("请输入充值卡密码");
			}
		}
	}

	/**
	 * 充值成功后的回调消息处理器
	 */
	class PayResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 polls status, 1 reports an order failure, 2 submits the order, 4
			// handles payment success, 5 payment failure, 6 failure with no server reply. The
			// try-catch keeps an exception in any case from propagating out of handleMessage.
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					queryPayStatus();
					break;
				case 1:
					// 恢复点击
					btn_payJunNet.setOnClickListener(clickListener);
					dismissProgressDialog();
					String message = null;
					if (msg.obj != null) {
						message = (String) msg.obj;
					}

					if (message != null) {

						Toast.makeText(getContext(), "获取订单失败，请稍后再试,错误原因：" + message, Toast.LENGTH_SHORT).show();

					} else {

						Toast.makeText(getContext(), "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}

					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				case 2:
					// 提交订单
					requestJunnetOrder(price, cardNumber, cardPassword);
					break;
				case 4:
					// 关闭进度条
					dismissProgressDialog();
					btn_payJunNet.setOnClickListener(clickListener);

					// Extra coin handling runs only for user-centre payments: a surplus (16)
					// credits the difference, a shortfall (17) shows the success dialog.
					if (PaymentConstants.MMY_IS_UCENTER_PAY && getPayType() == 16) {

						addMayiCoin();

					} else if (PaymentConstants.MMY_IS_UCENTER_PAY && getPayType() == 17) {

						showRechargeSuccessDialog();
					}

					PaymentLog.getInstance().d("支付成功");
					// 支付成功通知
					Intent intent = new Intent();
					// Success and failure broadcasts use different actions, so listeners must
					// register for both to see every outcome.
					intent.setAction("com.pelvodex.payment.pay.prepaid");
					intent.putExtra("payState", "success");
					intent.putExtra("orderId", PaymentConstants.ORDER_ID);
					intent.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
					intent.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
					intent.putExtra("productName", PaymentConstants.PRODUCT_NAME);
					intent.putExtra("useMayiCoin", false);

					context.sendBroadcast(intent);
					break;
				case 5:
					// 恢复点击
					btn_payJunNet.setOnClickListener(clickListener);
					dismissProgressDialog();
					// 支付失败
					Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();

					// 支付失败通知
					Intent intent1 = new Intent();
					intent1.setAction("com.pelvodex.payment.pay.junnet");

					intent1.putExtra("orderId", PaymentConstants.ORDER_ID);
					intent1.putExtra("payState", "failed");
					// Every path shown that sends message 5 also sets a text obj, which this line
					// converts to the failure reason.
					intent1.putExtra("payFailedMsg", msg.obj.toString());

					context.sendBroadcast(intent1);

					PaymentLog.getInstance().d(msg.what + "支付失败，失败原因：" + msg.obj);
					break;
				case 6:
					// Same cleanup as case 5, but without a broadcast.
					btn_payJunNet.setOnClickListener(clickListener);
					dismissProgressDialog();
					// 支付失败
					Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "支付失败，失败原因：服务器无法连接或无返回数据");
					break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("PrepaidCardLayout", e);
			}
		}

		/**
		 * 关闭进度显示框
		 */
		private void dismissProgressDialog() {
			// The field is cleared only when a dialog was showing, so a second call does nothing.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * 添加蚂蚁币
		 */
		private void addMayiCoin() {
			// 充值卡面值超出商品价格的部分
			String addCoin = String.valueOf(Double.valueOf(price).doubleValue() - Double.valueOf(PaymentConstants.PRODUCT_PRICE).doubleValue());

			// The credit is face value minus product price as a double string, e.g. "50" and "30"
			// give "20.0". Success stores the new balance on the logged-in user; failures post 18,
			// success posts 17.
			AccountFactory.createFactory(context).addMayiCoint(PaymentConstants.NOW_LOGIN_USER.getUid(), addCoin, PaymentConstants.ORDER_ID,
					new ResponseCallBack() {
						// 蚂蚁币充值失败
						@Override
						public void onFail(Object obj) {
							String result = (String) obj;
							PaymentLog.getInstance().d("蚂蚁币充值失败:" + result);
							handler.sendEmptyMessage(18);
						}

						// 蚂蚁币充值成功
						@Override
						public void onSuccess(Object obj) {
							try {
								if (obj != null) {
									// The success callback's object must be a Double; any other
									// type throws into the catch and is reported as failure.
									String ycoin = String.valueOf(((Double) obj).doubleValue());
									PaymentConstants.NOW_LOGIN_USER.setMaYiCoin(ycoin);
									PaymentLog.getInstance().d("蚂蚁币充值成功，剩余蚂蚁币:" + ycoin);
									handler.sendEmptyMessage(17);
								} else {
									handler.sendEmptyMessage(18);
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("PrepaidCardLayout", e);
								handler.sendEmptyMessage(18);
							}
						}
					});
		}
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		// Returns the face value text read by the last validateInput call, not the live field
		// content.
		return price;
	}

	/**
	 * 是否测试模式
	 * 
	 * @return true:是，false:否
	 */
	public boolean isTestMode() {
		return testMode;
	}

	/**
	 * @param testMode
	 *            the testMode to set
	 */
	public boolean setTestMode(boolean testMode) {
		// Returns the value just set, so the long-press handler could use the result directly.
		this.testMode = testMode;
		return testMode;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @return the cardPassword
	 */
	public String getCardPassword() {
		return cardPassword;
	}

	/**
	 * 点击事件监听器
	 */
	private class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the pay button triggers submission; the same listener on the two edit fields
			// falls through without effect.
			if (v == btn_payJunNet) {

				// Submission is skipped entirely while VerificationActivity reports that
				// verification is still needed.
				if (!VerificationActivity.needsVerification(getContext())) {

					if (validateInput()) {

						double payPrice = Double.valueOf(getPrice());

						double productPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE);

						if (payPrice < productPrice) {

							setPayType(17);

							showShortfallDialog();

						} else if (payPrice > productPrice) {

							setPayType(16);

							showSurplusDialog();

						} else {

							requestJunnetOrder(getPrice(), getCardNumber(), getCardPassword());
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the shared static value read in handler case 4 and returns the argument unchanged.
	 */
	public static int setPayType(int payType) {

		JunNetCardLayout.payType = payType;

		return payType;
	}
}
