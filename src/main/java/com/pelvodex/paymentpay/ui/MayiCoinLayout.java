/*
 * An Android view that pays an order from the user's coin balance and tops that balance up with a
 * card password. A pay tap requests an order id from the server. It then pays at once or first
 * asks for a payment password, submits the coin payment, and polls the server for the final result
 * with growing delays. The network callbacks hand all UI work to PayHandler by posting numbered
 * states; PayHandler updates the balance, re-enables the pay button and broadcasts the outcome.
 * Order data, the logged-in user and the balance live in static PaymentConstants fields that other
 * payment code also reads.
 */
package com.pelvodex.paymentpay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.CardValidator;
import com.pelvodex.DialogFactory;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.view.EditTextWithDel;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Must be constructed with an MMYPayMain as its context, because the constructor casts to it. The
 * activity is held weakly, so handler messages that arrive after it is gone do nothing.
 */
public class MayiCoinLayout extends FrameLayout {

	public Context context = null;
	public RelativeLayout rootLayout = null;
	public Button payButton = null;
	public TextView balanceView = null;
	public TextView remindView = null;
	public TextView chargeView = null;
	public EditText cardEditText = null;
	public View mayiCardView;
	public Button cardChargeButton = null;
	/**
	 * Shared by getOrder, chargeMayiCard and each handler state that calls dismissProgress; only
	 * one progress dialog is tracked at a time.
	 */
	public ProgressDialog pd = null;
	public Dialog dialog = null;
	/**
	 * Created in the constructor without a looper argument, so its messages run on the
	 * constructing thread's looper, normally the UI thread.
	 */
	public PayHandler handler = null;
	/**
	 * Written by the password dialog's confirm button and read when state 1 runs payWithMayiCoin;
	 * it stays empty when the server reports that no payment password is set.
	 */
	public String payPassword = "";
	/**
	 * Counts the result queries already made for the current payment; reset to 0 after a
	 * successful payment or charge, or once the fifth query has failed.
	 */
	public int retryCount = 0;

	public WeakReference<MMYPayMain> activityRef = null;

	public MayiCoinLayout(Context context) {
		super(context);
		this.context = context;
		// Throws ClassCastException when the context is not an MMYPayMain.
		activityRef = new WeakReference<MMYPayMain>((MMYPayMain) context);
		handler = new PayHandler();
		// initView must run first, because it finds balanceView and remindView, which initContent
		// fills.
		initView(context);
		initContent();
	}

	// 请求蚂蚁币订单号
	private void getOrder() {

		PaymentLog.getInstance().d("pay_mayi_coin");
		PaymentConstants.MMY_PAY_TYPE = "蚂蚁币支付";
		// Removing the listener blocks repeat taps while the order request is in flight. States 0,
		// 2 and 3 and the password dialog's cancel set it back.
		payButton.setOnClickListener(null);
		pd = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
		// 设置请求参数
		String postValues = null;
		postValues = PaymentDevice.getMMYDeviceInfo(context,
				PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE,
				PaymentConstants.PRODUCT_DESC, null);
		// The request posts two fields: the action name under "a" and the device and order info
		// under "mobileinfo". queryPayResult uses the same shape with a different action.
		String[] postKeys = { "a", "mobileinfo" };
		String[] postValue = { PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER,
				postValues };
		String postUrl = PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL;
		RequestFactory.createRequestFactory().request(context, postUrl,
				postKeys, postValue, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						String result = (String) obj;
						// A null or empty body counts as an order failure (state 0) and is not
						// parsed.
						if (result == null || result.equals("")) {
							postState(0);
						} else {
							try {
								PaymentLog.getInstance().d(
										"蚂蚁币获取订单:" + result);
								JSONObject jsonObj = new JSONObject(result);
								String status = jsonObj.getString("status");
								// Only status "1" with a non-empty order_id continues. That id
								// replaces PaymentConstants.ORDER_ID, which later requests and
								// broadcasts read. Any JSON error falls into the catch and ends in
								// state 0.
								if (status.equals("1")) {
									PaymentConstants.ORDER_ID = jsonObj
											.getString("order_id");
									PaymentLog.getInstance().i(
											"PaymentConstants.ORDER_ID:"
													+ PaymentConstants.ORDER_ID);
									if (PaymentConstants.ORDER_ID != null
											&& PaymentConstants.ORDER_ID
													.length() > 0) {
										// The flag is overwritten only when the response carries
										// it; otherwise the value already stored is kept.
										if (jsonObj.has("pay_pass_is_set")) {
											PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS = jsonObj
													.getString("pay_pass_is_set");
										}
										// "0" means no payment password is set, so state 1 pays
										// straight away with payPassword as it stands. Any other
										// value asks the user for the password first.
										if (PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS
												.equals("0")) {
											// 没有设置支付密码
											postState(1);
										} else {
											showPasswordDialog();
										}

									} else {
										// 订单号为空
										PaymentLog.getInstance().d(
												"蚂蚁币获取订单失败:"
														+ jsonObj.toString());
										postState(0);
									}
								} else {
									// 订单获取失败
									PaymentLog.getInstance().d(
											"蚂蚁币获取订单失败:"
													+ jsonObj.toString());
									postState(0);
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("MayiCoinLayout", e);
								postState(0);
							}
						}

					}

					@Override
					public void onFail(Object obj) {
						// Marks the attempt as failed on the shared MMYInstance before reporting
						// state 0.
						MMYInstance.payResult = false;
						PaymentLog.getInstance().d("蚂蚁币获取订单失败:"+obj.toString());
						postState(0);
					}
				});
	}

	/**
	 * Can be called repeatedly: it does nothing when no dialog is showing, and exceptions from
	 * dismiss are only logged.
	 */
	public void dismissProgress() {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("MayiCoinLayout", e);
		}
	}

	/**
	 * @param what
	 *            0,获取订单失败 1,支付 2,支付成功 3,支付失败 4,查询支付结果 5,充值成功 6,充值失败
	 */
	public final void postState(int what) {
		// 创建消息
		Message msg = new Message();
		// Sending through the handler makes handleMessage run on the handler's looper, whatever
		// thread the caller is on.
		msg.what = what;
		handler.sendMessage(msg);
	}

	public final void postStateWithMessage(int what, String msg0) {
		// 创建消息
		Message msg = new Message();
		msg.what = what;
		// The text carried here is what states 3 and 6 show to the user.
		msg.obj = msg0;
		handler.sendMessage(msg);
	}

	public class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// If the activity has been collected, the message is dropped without any UI work.
				MMYPayMain p = activityRef.get();
				if (p != null) {
					// The intent is built for every message but broadcast only in states 2, 3 and
					// 5. setPackage limits delivery to this app's own package.
					Intent intent = new Intent();
					intent.setAction("com.pelvodex.payment.pay.mayicoin");
					intent.setPackage(context.getPackageName());
					intent.putExtra("orderId", PaymentConstants.ORDER_ID);
					intent.putExtra("productPrice",
							PaymentConstants.PRODUCT_PRICE);
					intent.putExtra("productDesc",
							PaymentConstants.PRODUCT_DESC);
					intent.putExtra("productName",
							PaymentConstants.PRODUCT_NAME);
					switch (msg.what) {
					case 0:
						dismissProgress();
						payButton.setOnClickListener(clickListener);
						Toast.makeText(context, "获取订单失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what+"获取订单失败");
						break;
					case 1:
						// Uses the password stored by the dialog; the payment callback answers
						// with state 4 (go on polling) or state 3.
						payWithMayiCoin(payPassword);
						break;
					case 2:
						dismissProgress();
						payButton.setOnClickListener(clickListener);
						PaymentLog.getInstance().d("蚂蚁币支付成功");
						// queryPayResult stored the new balance before posting state 2.
						// parseDouble shows a balance of "12" as "12.0".
						balanceView.setText(""
								+ Double.parseDouble(PaymentConstants.NOW_LOGIN_USER
										.getMaYiCoin()));
						intent.putExtra("payState", "success");
						context.sendBroadcast(intent);
						break;
					case 3:
						dismissProgress();
						payButton.setOnClickListener(clickListener);
						String payFailedMsg = "支付失败，请稍后再试";
						// The toast appears only when a message was supplied; without one, the
						// default text still goes into the broadcast.
						if (msg.obj != null) {
							payFailedMsg = msg.obj.toString();
							Toast.makeText(context, payFailedMsg,
									Toast.LENGTH_SHORT).show();
						}
						intent.putExtra("payFailedMsg", payFailedMsg);
						intent.putExtra("payState", "failed");
						context.sendBroadcast(intent);
						break;
					case 4:
						// Each state 4 starts the next delayed query in the polling loop.
						queryPayResult();
						break;
					case 5:
						payButton.setOnClickListener(clickListener);
						Toast.makeText(context, "蚂蚁币充值成功", Toast.LENGTH_SHORT)
								.show();
						balanceView.setText(""
								+ Double.parseDouble(PaymentConstants.NOW_LOGIN_USER
										.getMaYiCoin()));
						dismissProgress();
						// The charge-success broadcast keeps the order extras but goes out under
						// its own action.
						intent.setAction("com.pelvodex.paymeny.pay.chargesuccess");
						context.sendBroadcast(intent);
					break;
					case 6:
						// The pay button listener is left alone here, because card charging never
						// removed it.
						if (msg.obj != null) {
							String payFailedMsg2 = msg.obj.toString();
							Toast.makeText(context, payFailedMsg2,
									Toast.LENGTH_SHORT).show();
						}
						dismissProgress();
					default:
						break;
					}
				} else {
					return;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	}

	/**
	 * 显示支付密码输入框
	 */
	public final void showPasswordDialog() {
		// Posting to the main looper lets getOrder's network callback open the dialog whatever
		// thread it runs on.
		Handler h = new Handler(context.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				MyDialogContentView content = new MyDialogContentView(context);
				content.setTitle(ResourceUtil.getStringId("pay_title"));
				LayoutInflater factory = LayoutInflater.from(context);
				final LinearLayout dialogView = (LinearLayout) factory
						.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"),
								null);
				final EditTextWithDel pinEdit = (EditTextWithDel) dialogView
						.findViewById(ResourceUtil.getViewId("et_paycenter_dialog"));
				pinEdit.setVisibility(View.VISIBLE);
				content.addView(dialogView);
				// Only one password dialog is tracked, so an open one is closed before it is
				// replaced.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = DialogFactory.createDialog(context, content);
				content.setButton_2("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 输入支付密码
						payPassword = pinEdit.getText().toString();

						// The 6 to 13 range is inclusive and checked on the trimmed text, but the
						// untrimmed text is what gets paid with. For example, "123456" passes and
						// "12345" gets the length toast.
						int length = payPassword.trim().length();
						if (payPassword != null && length > 0) {
							if (length >= 6 && length <= 13) {
								// 支付
								postState(1);
							} else {
								Toast.makeText(context, "支付密码长度为6至13位",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "支付密码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Cancelling ends the flow without paying: the progress dialog closes and the pay
				// button works again.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					// 支付取消监听
					@Override
					public void onCancel(DialogInterface dialog) {
						dismissProgress();
						payButton.setOnClickListener(clickListener);
					}
				});
				double width = PaymentScreenUtil.getScreenWidth(context);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				lp.y = 0;
				// The dialog is 80% of the screen width; a 1080-pixel screen gives an 864-pixel
				// dialog.
				lp.width = (int) (width * 0.8);
				window.setAttributes(lp);
				// An outside touch does not cancel the dialog, so it does not reach onCancel.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * 使用余额支付
	 */
	public final void payWithMayiCoin(String password) {
		String mayiCoinStr = null;
		try {
			// The coin amount equals the product price at a rate of 1:1, so "6" becomes 6.0 and is
			// sent as "6.0". If the price does not parse, mayiCoinStr stays null and payMayiCoint
			// receives null.
			double mayiCoin = Double.valueOf(PaymentConstants.PRODUCT_PRICE);
			mayiCoin *= 1;
			PaymentLog.getInstance().d("支付蚂蚁币：" + mayiCoin);
			mayiCoinStr = String.valueOf(mayiCoin);
		} catch (Exception e) {
			PaymentLog.getInstance().E("MayiCoinLayout", e);
		}
		String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
		AccountFactory.createFactory(context).payMayiCoint(uid, mayiCoinStr,
				password, PaymentConstants.PRODUCT_PRICE,
				PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_DESC,
				PaymentConstants.ORDER_ID, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						String tishi = null;
						boolean suc = false;
						try {
							if (obj != null) {
								PaymentLog.getInstance().d(
										"支付成功，剩余蚂蚁币：" + obj.toString());
								// The callback is expected to deliver the remaining balance as a
								// Double. Any other type makes this cast throw, and the catch
								// reports state 3.
								double money = (Double) obj;
								// A non-negative balance means the debit went through. The final
								// outcome is still confirmed by polling (state 4), with retryCount
								// restarted at 0.
								if (money >= 0) {
									retryCount = 0;
                                    PaymentLog.getInstance().i("修改当前蚂蚁币余额为:"+money);
									PaymentConstants.NOW_LOGIN_USER
											.setMaYiCoin(String.valueOf(money));
									suc = true;
									postState(4);
								}
							}
							if (!suc) {
								tishi = "支付失败，请联系客服";
								postStateWithMessage(3, tishi);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("MayiCoinLayout", e);
							tishi = "支付失败，请稍候再试";
							postStateWithMessage(3, tishi);
						}
					}

					@Override
					public void onFail(Object obj) {
						String tishi = null;
						if (obj != null) {
							tishi = "支付失败,请稍候再试,失败原因:" + obj.toString();
						} else {
							tishi = "支付失败,请检查网络状况后重新尝试";
						}
						postStateWithMessage(3, tishi);
					}

				});
	}

	/**
	 * 处理页面元素点击事件监听
	 */
	public OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same listener is bound to three views in bindListeners, and the tapped view's
			// identity picks the action.
			if (v == payButton) {
				// 无需验证时获取订单
				if (!VerificationActivity.needsVerification(getContext())) {
					// Reached only when needsVerification returns false; otherwise a pay tap does
					// nothing here.
					double mayiCoin = 0;
					double orderPrice = 0;
					UserBean user = PaymentConstants.NOW_LOGIN_USER;
					if (user != null) {
						if (user.getMaYiCoin() != null) {
							mayiCoin = Double.valueOf(
									PaymentConstants.NOW_LOGIN_USER.getMaYiCoin())
									.doubleValue();
						}
					}
					orderPrice = Double.valueOf(PaymentConstants.PRODUCT_PRICE)
							.doubleValue();
					// 获取订单
					getOrder();
				}
			} else if (v == cardChargeButton) {
				// 蚂蚁卡充值
				String cardNumber = cardEditText.getText().toString();
				// Emptiness is checked on the trimmed text, but the untrimmed card text goes to
				// the validator and to the charge request.
				if (cardNumber != null && cardNumber.trim().length() > 0) {
					if (CardValidator.isValid(cardNumber)) {
						chargeMayiCard(cardNumber);
					} else {
						Toast.makeText(context, "蚂蚁卡密码只能包含数字和字母",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "蚂蚁卡密码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == chargeView) {
				// 显示充值布局
				if (mayiCardView.getVisibility() == View.INVISIBLE) {
					// Only INVISIBLE switches to VISIBLE; a GONE panel stays hidden and a visible
					// one is left as it is.
					mayiCardView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 蚂蚁卡充值
	 * 
	 * @param cardPwd
	 */
	public final void chargeMayiCard(String cardPwd) {
		// Unlike getOrder, this does not remove the pay button listener.
		pd = ProgressDialog.show(context, "请稍候", "正在充值蚂蚁币...");
		String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
		AccountFactory.createFactory(context).mayiCardCharge(uid, cardPwd,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						String tishi = null;
						boolean suc = false;
						try {
							if (obj != null) {
								// As in payWithMayiCoin, the result is expected to be the new
								// balance as a Double. A null or negative result reports state 6.
								double money = (Double) obj;
								if (money >= 0) {
									PaymentLog.getInstance().d(
											"充值成功，剩余蚂蚁币：" + obj.toString());
									retryCount = 0;
									PaymentConstants.NOW_LOGIN_USER
											.setMaYiCoin(String.valueOf(money));
									suc = true;
									postState(5);
								}
							}
							if (!suc) {
								tishi = "蚂蚁卡充值失败，请联系客服";
								postStateWithMessage(6, tishi);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("MayiCoinLayout", e);
							tishi = "蚂蚁卡充值失败:" + e.getMessage();
							postStateWithMessage(6, tishi);
						}
					}

					@Override
					public void onFail(Object obj) {
						// String concatenation writes "null" when obj is null.
						String tishi = "蚂蚁卡失败，请稍候再试,失败原因:" + obj;
						postStateWithMessage(6, tishi);
					}

				});
	}

	/**
	 * 实际的支付结果查询接口支付结果查询
	 */
	public final void queryPayResult() {
		// At most five queries run, with retryCount going from 0 to 4. The delay is (retryCount +
		// 1) × 2000 ms, so the waits are 2, 4, 6, 8 and 10 s. That adds up to 30 s before the
		// fifth failure resets the count.
		if (retryCount < 5) {
			PaymentLog.getInstance().d("请求mayicoin index:" + retryCount);
			// The query runs on the handler's looper after the delay.
			handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			// 设置请求参数
			String postValues = null;
			postValues = PaymentDevice.getMMYDeviceInfo(context,
					PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
					PaymentConstants.PRODUCT_NAME,
					PaymentConstants.PRODUCT_PRICE,
					PaymentConstants.PRODUCT_DESC, "");
			String[] postKeys = { "a", "mobileinfo" };
			String[] postValue = { PaymentServerInterface.PELVODEX_PAY_SUBMIT_PAY_RESULT,
					postValues };
			String postUrl = PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL;
			RequestFactory.createRequestFactory().request(context, postUrl,
					postKeys, postValue, new ResponseCallBack() {

						@Override
						public void onSuccess(Object obj) {
							boolean b = false;
							try {
								String payResult = (String) obj;
								PaymentLog.getInstance().d(
										"服务器返回这笔蚂蚁币订单的最终支付情况 ------" + payResult);

								// An empty body is thrown so that the catch treats it as
								// retryable.
								if (payResult == null || payResult.equals("")
										|| payResult.trim().length() <= 0) {
									throw new Exception("服务器返回数据空 "
											+ "payResult:" + payResult);
								} else {
									JSONObject jsonObj = new JSONObject(
											payResult);
									String payStatus = jsonObj
											.getString("status");
									// 状态已解析，不再重试
									b = true;
									// Once the status is parsed there is no retry. "1" posts
									// success, "0" posts failure with the server's message, and
									// any other status posts state 3 with the default text. Both
									// "1" and "0" carry the new coin balance. A missing coin or
									// message field throws after b is set, and the catch clears b
									// so the query is retried.
									if (payStatus != null
											&& payStatus.equals("1")) {
										double jbNum = jsonObj
												.getDouble("coin");
										PaymentConstants.NOW_LOGIN_USER
												.setMaYiCoin(String
														.valueOf(jbNum));
										postState(2);
									} else if (payStatus != null
											&& payStatus.equals("0")) {
										double jbNum = jsonObj
												.getDouble("coin");
										PaymentConstants.NOW_LOGIN_USER
												.setMaYiCoin(String
														.valueOf(jbNum));
										String errorMessage = jsonObj
												.getString("message");
										postStateWithMessage(3, errorMessage);
									} else {
										postState(3);
									}
								}
							} catch (Exception e) {
								b = false;
								PaymentLog.getInstance().E("MayiCoinLayout", e);
							}
							// Only empty or unparseable responses are retried; a transport failure
							// in onFail ends the flow at once with state 3.
							if (b == false) {
								retryCount++;
								queryPayResult();
							}
						}

						@Override
						public void onFail(Object obj) {
							PaymentLog.getInstance().d("蚂蚁币支付失败:"+obj.toString());
							postState(3);
						}
					});
			}
			}, (retryCount + 1) * 2 * 1000);
		} else {
			// Resetting lets the next payment start counting from zero.
			retryCount = 0;
			PaymentLog.getInstance().d("蚂蚁币实际支付失败");
			postStateWithMessage(3, "支付失败，请稍后再试。");
		}
	}

	/**
	 * 启动蚂蚁充值中心网页
	 * 
	 * @param url
	 */
	public final void openBrowser(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "充值中心");
		intent.setClass(context, PaymentMiniBrowserActivity.class);
		// getContext() is the activity passed to the constructor, so the browser activity starts
		// from an activity context.
		getContext().startActivity(intent);
	}

	/**
	 * 初始化界面元素
	 */
	public final void initView(Context context) {

		// The layout is inflated without a parent and then added to fill this view.
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_mayicoin"), null);
		addView(rootLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		payButton = (Button) rootLayout
				.findViewById(ResourceUtil.getViewId("btn_goto_pay_mayicoin"));
		remindView = (TextView) rootLayout.findViewById(ResourceUtil
				.getViewId("tv_mayicoin_remind"));
		balanceView = (TextView) rootLayout.findViewById(ResourceUtil
				.getViewId("tv_mayicoin_balance"));
		chargeView = (TextView) rootLayout.findViewById(ResourceUtil
				.getViewId("tv_mayicoin_charge"));
		cardEditText = (EditText) rootLayout
				.findViewById(ResourceUtil.getViewId("et_mayicoin_card_charge"));
		mayiCardView = rootLayout.findViewById(ResourceUtil
				.getViewId("la_mayi_card"));
		cardChargeButton = (Button) rootLayout.findViewById(ResourceUtil
				.getViewId("btn_mayicoin_card_charge_sibmit"));
		TextView versionTextView = (TextView) rootLayout.findViewById(ResourceUtil
				.getViewId("tv_channel_version_mayicoin"));
		// The label joins a fixed prefix, the channel read by PaymentDevice and the stored
		// "paycid" preference; a missing preference shows as "null".
		versionTextView.setText("v4.1.5"+"  "+PaymentDevice.getChanelFromXml(context)+" - "+PaymentSharedPerferenceUtil.getInstance(context).getString("paycid",
				null));
		// Listeners are bound last, after all views are found, because bindListeners uses each of
		// them.
		bindListeners();
	}

	public final void initContent() {
		// 更新界面上的蚂蚁币余额

		if (PaymentConstants.NOW_LOGIN_USER != null
				&& PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() != null) {
			balanceView.setText(""
					+ Double.parseDouble(PaymentConstants.NOW_LOGIN_USER
							.getMaYiCoin()));

		} else {
			balanceView.setText("0");
		}
		SpannableString sp = new SpannableString("PC访问 wallet.example 进行充值再到手机端直接支付更方便");
		int color = context.getResources().getColor(
				ResourceUtil.getColorId("paycenter_green"));
		// Colours characters 4 to 18 of the reminder text in paycenter_green; the end index 19 is
		// exclusive.
		sp.setSpan(new ForegroundColorSpan(color), 4, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		remindView.setText(sp);
		remindView.setGravity(Gravity.CENTER_VERTICAL);
		// Tapping anywhere on the reminder opens the charge centre page through openBrowser.
		remindView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openBrowser(""+ApiConfig.PAY_CENTER_URL);
			}

		});
	}

	public final void uploadInfo(String info) {
		// Requires a logged-in user, because user is dereferenced straight away; both callbacks
		// ignore the outcome.
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		AccountFactory.createFactory(context).sendInfoToServer(user.getUid(),
				user.getName(), info, new ResponseCallBack() {
					@Override
					public void onFail(Object obj) {
					}

					@Override
					public void onSuccess(Object obj) {
					}
				});
	}

	/**
	 * The first two callbacks only print to standard output; the real work happens in
	 * afterTextChanged.
	 */
	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			System.out.println("onTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			System.out.println("beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable et) {
			if (et != null) {
				String content = et.toString().trim();
				// Only the exact trimmed text "MMYTEST" uploads that text, together with the
				// user's id and name.
				if (content.equals("MMYTEST")) {
					uploadInfo(content);
				}
			}
		}
	};

	/**
	 * 关联界面元素监听
	 */
	public final void bindListeners() {
		// One listener serves all three clickable views and branches on which view was tapped.
		payButton.setOnClickListener(clickListener);
		chargeView.setOnClickListener(clickListener);
		cardChargeButton.setOnClickListener(clickListener);
		cardEditText.addTextChangedListener(textWatcher);
	}

}
