/*
 * Runs the user-center UI of the payment module from one shared controller. It shows the
 * bind-phone, password-changed and notice dialogs, routes to the user center or login screen, logs
 * out, fetches notice and forum data, and starts payments. Every getInstance call replaces the
 * static context, main-thread handler and center instance, but the controller object is created
 * only once. Server replies arrive through ResponseCallBack, and UI changes are posted to the
 * main-looper handler. finish dismisses every open dialog and drops the handler; after that,
 * bind-phone replies return without touching the UI until getInstance runs again.
 */
package com.pelvodex.paymentmain.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.DialogFactory;
import com.pelvodex.FloatMenuController;
import com.pelvodex.LoadingDialog;
import com.pelvodex.NetworkUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.util.PaymentUserInfoUtil;
import com.pelvodex.paymentmain.view.EditTextWithDel;
import com.pelvodex.paymentmain.view.MyDialogContentView;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;

import org.json.JSONObject;

public class PaymentUsercenterContro {

	/**
	 * Shared controller, created on the first getInstance call and reused afterwards.
	 */
	public static PaymentUsercenterContro instance;

	/**
	 * Overwritten by every getInstance call, so showFloat, go2Ucenter(), getAnnouncement,
	 * getForumInfo, createNoticeDialog and pay all use the most recent caller's context.
	 */
	public static Context context;

	/**
	 * Main-thread handler that getInstance rebuilds and finish sets to null; the bind-phone
	 * callbacks check it for null before posting.
	 */
	public static Handler myHandler;

	/**
	 * Refreshed on each getInstance call; pay uses it to send a logged-out user to login, and
	 * LogoutSuccessRunnable reads the logout callback from it.
	 */
	public static PaymentCenterInstance mCenterInstance;

	/** 公共的SharedPerferenceUtil */
	public PaymentSharedPerferenceUtil mShareUtils;

	/** 提醒绑定手机的对话框 */
	public Dialog dialog_remindBind = null;

	/** 修改密码完成的对话框 */
	public Dialog dialog_complete = null;

	/** SDK公告的对话框 */
	public Dialog dialog_notice = null;

	/**
	 * Only finish touches this field; loginout and remindBindDialog create their own local loading
	 * dialogs instead.
	 */
	public LoadingDialog dialog = null;

	public FloatMenuController floatMenu;
	/**
	 * Last notice text from getAnnouncement, replaced by a default message when the server sends
	 * an empty value or the text "null".
	 */
	public String notice_content = null;

	/**
	 * Only the preferences helper is set up here; the static context and handler come from
	 * getInstance.
	 */
	public PaymentUsercenterContro(Context context) {
		mShareUtils = PaymentSharedPerferenceUtil.getInstance(context);

	}

	/**
	 * The context is stored first so that the handler and center instance are built from it. The
	 * singleton check comes afterwards, so a later call with another context moves the statics to
	 * the new context but does not rebuild mShareUtils.
	 */
	public static PaymentUsercenterContro getInstance(Context context) {
		PaymentUsercenterContro.context = context;
		myHandler = new Handler(PaymentUsercenterContro.context.getMainLooper());
		mCenterInstance = PaymentCenterInstance.getInstance(PaymentUsercenterContro.context);
		if (instance == null) {
			instance = new PaymentUsercenterContro(context);
		}
		return instance;
	}

	/**
	 * Creates the floating menu lazily from the static context and reuses it until closeFloat
	 * runs.
	 */
	public void showFloat(){
		if(floatMenu==null){
			floatMenu=new FloatMenuController(context);
		}
		floatMenu.showMenu();
	}

	/**
	 * Drops the reference after dismissing, so the next showFloat builds a new menu.
	 */
	public void closeFloat(){
		if(floatMenu!=null){
			floatMenu.dismissMenu();
			floatMenu=null;
		}
	}



	@Deprecated
	public void checkLogin() {
	}

	/**
	 * Reminds the user to bind a phone only when the stored user_type is exactly "normal" and the
	 * saved phone is null or blank; any other type, or no type at all, shows nothing.
	 */
	public void checkUserState(final Context context) {
		if (context != null) {
			PaymentUserInfoUtil.getInstance(context).getModifyPass();
			String phoneNum = PaymentUserInfoUtil.getInstance(context).getUserPhone();
			String type = mShareUtils.getString("user_type", null);
			// 普通账户未绑定手机时提醒绑定
			if (type != null && type.equals("normal")) {
				if (phoneNum == null || phoneNum.trim().length() <= 0) {
					remindBindDialog(context);
				}
			}	
		}
	}

	/**
	 * @注释: 显示修改密码完成的对话框。
	 * @param context
	 * @name：PaymentUsercenterContro
	 */
	public void modifyPwd(final Context context) {
		try {
			String userName = PaymentUserInfoUtil.getInstance(context).getUserName();
			if (context != null) {
				// Kept in the field so the button handler and finish can dismiss it.
				dialog_complete = new Dialog(context, ResourceUtil.getStyleId("paycenter_notitle_dialog_style"));
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_dialog_complete"), null);
				Button btn_submit = (Button) layout.findViewById(ResourceUtil.getViewId("btn_complete_submit"));
				TextView tv_title = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_complete_dialog_title"));
				tv_title.setText(ResourceUtil.getStringId("str_paycenter_compelete_title"));
				btn_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click work is posted to the main handler; it closes the dialog and
						// clears the field before calling go2ModifyPwd.
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								if (dialog_complete != null && dialog_complete.isShowing()) {
									dialog_complete.dismiss();
									dialog_complete = null;
								}
								instance.go2ModifyPwd();
							}
						});
					}
				});
				// The content fills the dialog's width and wraps its height.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog_complete.setContentView(layout, lp);
				dialog_complete.setCanceledOnTouchOutside(false);
				// Outside touches are disabled and this listener consumes every key, Back
				// included, so the submit button is the only way to close the dialog.
				dialog_complete.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				dialog_complete.show();
			}
		} catch (Exception e) {
			// Any failure while building the dialog, such as a missing resource, is logged and
			// nothing is shown.
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}

	/**
	 * @注释: 提示手机绑定。
	 * @param context
	 * @name：PaymentUsercenterContro
	 */
	public void remindBindDialog(final Context context) {
		if (context != null) {
			try {
				// Local to this call and captured by the callbacks below, so each reminder gets
				// its own spinner.
				final LoadingDialog dialog = new LoadingDialog(context);
				dialog.setTitle("提示");
				dialog.setMessage("正在绑定手机。");
				dialog_remindBind = new Dialog(context, ResourceUtil.getStyleId("paycenter_dialogstyle_new"));
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout layout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_dialog_bindphone"), null);
				RelativeLayout la_bindphone = (RelativeLayout) layout.findViewById(ResourceUtil.getViewId("la_bindphone"));
				final Button btn_submit = (Button) la_bindphone.findViewById(ResourceUtil.getViewId("btn_bindphone_submit"));
				Button btn_cancel = (Button) la_bindphone.findViewById(ResourceUtil.getViewId("btn_bindphone_cancel"));
				final EditTextWithDel et_phoneNum = (EditTextWithDel) la_bindphone.findViewById(ResourceUtil.getViewId("et_paycenter_bindphone_phone"));
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel dismisses the reminder dialog and clears its field on the main
						// thread.
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								if (dialog_remindBind != null && dialog_remindBind.isShowing()) {
									dialog_remindBind.dismiss();
									dialog_remindBind = null;
								}
							}
						});
					}
				});

				btn_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phoneNum = et_phoneNum.getText().toString();
						// Only the length is checked. Exactly 11 characters passes, for example
						// "13800000000"; 10 or 12 characters go to the toast branch. Non-digit
						// characters are not rejected here.
						if (phoneNum != null && phoneNum.length() == 11) {
							myHandler.post(new Runnable() {

								@Override
								public void run() {
									dialog.show();
								}
							});
							String userName = PaymentUserInfoUtil.getInstance(context).getUserName();
							String password = PaymentUserInfoUtil.getInstance(context).getPass();
							// The request sends the stored user name and password with the typed
							// phone, and passes null for the two other fields.
							AccountFactory.createFactory(context).completeInfo(userName, password, null, null, phoneNum, new ResponseCallBack() {
										@Override
										public void onSuccess(Object responseMsg) {
											// Once finish has nulled the handler, the reply is
											// dropped without any UI change.
											if (myHandler == null) {
												return;
											}
											try {
												JSONObject json = (JSONObject) responseMsg;
												// Success means only that completeCode equals
												// "success"; any other value shows the server's
												// message. A missing key throws JSONException and
												// lands in the catch.
												if (json.getString("completeCode").equals("success")) {
													myHandler.post(new Runnable() {

														@Override
														public void run() {
															// On success the spinner closes, a toast confirms
															// the binding, and the reminder dialog is dismissed
															// and cleared.
															dialog.dismiss();
															PaymentToast.ToastShort(context, "绑定手机成功。");
															if (dialog_remindBind != null && dialog_remindBind.isShowing()) {
																dialog_remindBind.dismiss();
																dialog_remindBind = null;
															}
														}
													});

												} else {
													final String message = json.getString("message");
													myHandler.post(new Runnable() {
														@Override
														public void run() {
															if (dialog != null && dialog.isShowing()) {
																dialog.dismiss();
															}
															PaymentToast.ToastShort(context, "绑定失败，" + message);
														}
													});
												}
											} catch (Exception e) {
												// Parse errors, including a reply that is not a
												// JSONObject, are shown to the user with the
												// exception message.
												final String msg = e.getMessage();
												PaymentLog.getInstance().E("PaymentUserContro", e);
												myHandler.post(new Runnable() {

													@Override
													public void run() {
														if (dialog != null && dialog.isShowing()) {
															dialog.dismiss();
														}
														PaymentToast.ToastShort(context, "绑定失败，" + msg);
													}
												});
											}
										}

										@Override
										public void onFail(Object failMsg) {
											// The field is read once into a local, so the null
											// check and the post use the same handler even if
											// finish clears the field in between.
											final Handler handler = myHandler;
											if (handler == null) {
												return;
											}
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
													}
													PaymentToast.ToastShort(context, "绑定失败，请检查网络稍后重试。");
												}
											});
										}
									});

						} else {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									PaymentToast.ToastShort(context, "手机号必须是11位。");
								}
							});
						}
					}
				});
				dialog_remindBind.setContentView(layout);
				Window dialogWindow = dialog_remindBind.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialog_remindBind.setCanceledOnTouchOutside(false);
				// Centered, and touches outside do not close it; only cancel or a successful bind
				// do.
				dialog_remindBind.show();
			} catch (Exception e) {
				PaymentLog.getInstance().E("PaymentUsercenterContro", e);
			}
		}
	}

	@Deprecated
	public void clearAllAccount() {

	}

	/**
	 * @注释: 退出手机用户帐号。
	 * @name：PaymentUsercenterContro
	 */
	public void loginout(final Context context, String nowAccount) {
		// The loading dialog is shown before the account check. The logout request goes out only
		// for a non-empty account, and this controller, the context and the dialog are passed to
		// LogoutCallbackImpl.
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.setMessage("正在注销。。");
		dialog.show();
		
		if(!TextUtils.isEmpty(nowAccount)){
			
			AccountFactory.createFactory(context).loginOut(nowAccount, new LogoutCallbackImpl(PaymentUsercenterContro.this, context, dialog));

		}
	}

	/**
	 * Releases every dialog this controller holds and nulls the shared handler; getInstance must
	 * run again before the handler-based methods can post.
	 */
	public void finish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (dialog_complete != null) {
			dialog_complete.dismiss();
			dialog_complete = null;
		}

		if (dialog_notice != null) {
			dialog_notice.dismiss();
			dialog_notice = null;
		}

		if (dialog_remindBind != null) {
			dialog_remindBind.dismiss();
			dialog_remindBind = null;
		}

		if (myHandler != null) {
			myHandler = null;
		}
	}

	/**
	 * 跳转到个人中心。
	 *
	 */
	@Deprecated
	public void go2Ucenter() {
		// Uses the static context. FLAG_ACTIVITY_NEW_TASK lets startActivity work when that
		// context is not an Activity.
		if (context != null) {
			UserBean bean = PaymentConstants.NOW_LOGIN_USER;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A user counts as logged in only when NOW_LOGIN_USER exists and its login type is
			// exactly "loginin"; otherwise a reminder toast appears and the code-login screen
			// opens.
			if (bean == null || !bean.getLoginType().equals("loginin")) {
				PaymentToast.ToastLong(context, "亲,请先登录哦~");
				intent.setClass(context, PaymentCenterCodeLogin.class);
				context.startActivity(intent);
			} else {
				intent.setClass(context, PaymentCenterMain.class);
				context.startActivity(intent);
			}

		}

	}
	
	/**
	 * Same routing as go2Ucenter() but with the given context. It returns true for any non-null
	 * context, whichever screen opened, and false only for null.
	 */
	public boolean go2Ucenter(final Context context) {
		boolean result=false;
		
		if (context != null) {
			result=true;
			UserBean bean = PaymentConstants.NOW_LOGIN_USER;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (bean == null || !bean.getLoginType().equals("loginin")) {
				PaymentToast.ToastLong(context, "亲,请先登录哦~");
				intent.setClass(context, PaymentCenterCodeLogin.class);
				context.startActivity(intent);
			} else {
				intent.setClass(context, PaymentCenterMain.class);
				context.startActivity(intent);
			}

		}
		return result;

	}

	@Deprecated
	public void go2ModifyPwd() {

	}

	/**
	 * @注释: 检测服务端是否有公告通知。
	 * @name：PaymentUsercenterContro
	 */
	public void getAnnouncement() {
		// Sends the single parameter a=gamenotice to the user-center URL.
		String[] keys = { "a" };
		String[] vals = { "gamenotice" };
		RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys, vals, new ResponseCallBack() {

			@Override
			public void onSuccess(Object responseMsg) {
				try {
					String result = (String) responseMsg;
					if (result != null && result.trim().length() > 0) {
						PaymentLog.getInstance().d("get notice result:" + result);
						JSONObject json = new JSONObject(result);
						// getString throws when status, notice_content or notice_url is absent,
						// and the catch only logs it, so a partial reply shows no notice.
						String status = json.getString("status");
						// Only status "1" continues, and a notice is shown only when notice_url is
						// also non-blank.
						if (status != null && status.equals("1")) {
							notice_content = json.getString("notice_content");
							if(notice_content==null||notice_content.equals("null")||notice_content.equals("")){
								notice_content="游戏有礼包领取哦~";
							}
							final String noticeUrl = json.getString("notice_url");
							if (noticeUrl != null && noticeUrl.trim().length() > 0) {
								// Dialog creation is posted to a handler on the static context's
								// main looper, so it runs on the UI thread whichever thread
								// delivers the reply.
								Handler myhandler = new Handler(context.getMainLooper());
								myhandler.post(new Runnable() {
									@Override
									public void run() {
										createNoticeDialog(context, notice_content, noticeUrl);
									}
								});

							}
						}
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentUserContro", e);
				}
			}

			@Override
			public void onFail(Object failMsg) {
				if (failMsg != null) {
					PaymentLog.getInstance().d("get notice result:" + failMsg.toString());
				}

			}
		});
	}

	/**
	 * @注释: 创建提示公告的dialog.
	 * @param context
	 * @param content
	 * @param url
	 * @name：PaymentUsercenterContro
	 */
	private void createNoticeDialog(final Context context, String content, final String url) {
		try {
			// The content view is built with the static context, while the dialog uses the passed
			// context; getAnnouncement passes that same static context.
			final MyDialogContentView view = new MyDialogContentView(PaymentUsercenterContro.context);
			view.setTitle("示例支付");
			LayoutInflater inflater = LayoutInflater.from(PaymentUsercenterContro.context);
			LinearLayout layout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
			TextView tv_content = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
			view.addView(layout);
			// A notice still on screen is dismissed before the field is replaced, so at most one
			// notice from this controller is visible.
			if (dialog_notice != null && dialog_notice.isShowing()) {
				dialog_notice.dismiss();
			}
			dialog_notice = DialogFactory.createDialog(context, view);
			// The first button only closes the notice; the second opens the URL in a browser and
			// then closes it.
			view.setButton_1("您放弃支付的原因是?", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog_notice != null && dialog_notice.isShowing()) {
						dialog_notice.dismiss();
					}

				}
			});

			view.setButton_2("查看", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoUrl(context, url);
					if (dialog_notice != null && dialog_notice.isShowing()) {
						dialog_notice.dismiss();
					}

				}
			});
			// Worked example: a 1080 px wide screen gives (int)(1080 * 0.8) = 864 px of dialog
			// width, centered with no vertical offset.
			int width = PaymentScreenUtil.getScreenWidth(context);
			double temp = width;
			// Window setup failures are logged in this inner catch, and the dialog is left
			// unshown.
			try {
				Window dialogWindow = dialog_notice.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				lp.y = 0;
				lp.width = (int) (temp * 0.8);
				dialogWindow.setAttributes(lp);
				dialog_notice.show();
			} catch (Exception e) {
				PaymentLog.getInstance().E("PaymentUsercenterContro", e);
			}

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}

	/**
	 * @注释: 获取论坛地址。
	 * @name：PaymentUsercenterContro
	 */
	public void getForumInfo() {
		// Asks the user-center URL for a=getApkUrl.
		String[] keys = { "a" };
		String[] vals = { "getApkUrl" };
		RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys, vals, new ResponseCallBack() {

			@Override
			public void onSuccess(Object responseMsg) {
				try {
					String result = (String) responseMsg;
					if (result != null && result.trim().length() > 0) {
						PaymentLog.getInstance().d("get forum result:" + result);
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						JSONObject packageInfo = null;
						// With any status other than "1", packageInfo stays null and the forum
						// constants are left untouched.
						if (status != null && status.equals("1")) {
							packageInfo = json.getJSONObject("packageInfo");
						}
						// The forum is enabled only when packageInfo has bbs_url; otherwise both
						// constants keep their earlier values.
						if (packageInfo != null && packageInfo.has("bbs_url") && packageInfo.getString("bbs_url") != null) {
							PaymentConstants.MMY_FORUM_IS_CAN_USE = true;
							PaymentConstants.MMY_FORUM_URL = packageInfo.getString("bbs_url");
						}
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentUserContro", e);
				}
			}

			@Override
			public void onFail(Object failMsg) {
				PaymentLog.getInstance().d("get forum result:" + failMsg.toString());
			}
		});
	}

	/**
	 * 使用浏览器打开指定的网址。
	 *
	 * @param context
	 * @param url
	 */
	private void gotoUrl(Context context, String url) {
		Uri uri;
		try {
			// A null or unparsable URL, or no app that can handle the view intent, ends in the
			// catch and is only logged.
			uri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}

	/**
	 * @注释: 支付接口.
	 * @param context
	 * @param productName
	 * @param productPrice
	 * @param productDesc
	 */
	public synchronized void pay(Context context, String productName, String productPrice, String productDesc) {
		// The method is synchronized on the controller, so concurrent pay calls run one at a time.
		// With no network it shows a toast and returns without throwing.
		PaymentLog.getInstance().d("准备支付");
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前网络不可用，请设置网络。", Toast.LENGTH_SHORT).show();
			PaymentLog.getInstance().d("checkNetIsCanUse");
			return;
		}

		PaymentLog.getInstance().d("-------------");
		// A non-Wi-Fi connection only shows a suggestion toast, and the payment continues.
		if (!NetworkUtil.isWifiConnected(context)) {
			Toast.makeText(context, "您当前使用的不是wifi网络，建议使用wifi网络。", Toast.LENGTH_SHORT).show();
			PaymentLog.getInstance().d("isWifiActive");
		}

		PaymentLog.getInstance().d("-------------");
		// Required values are checked in this order: area, user name, description, price, product
		// name. A null or whitespace-only value throws IllegalArgumentException for the first
		// failing one; for example, a price of "  " with all else set fails with the productPrice
		// message.
		if (PaymentConstants.MMY_USER_AREA == null || PaymentConstants.MMY_USER_AREA.trim().length() <= 0) {
			throw new IllegalArgumentException("userArea can not be null");
		}
		PaymentLog.getInstance().d("1");
		if (PaymentConstants.MMY_USER_NAME == null || PaymentConstants.MMY_USER_NAME.trim().length() <= 0) {
			throw new IllegalArgumentException("userName can not be null");
		}
		PaymentLog.getInstance().d("2");
		if (productDesc == null || productDesc.trim().length() <= 0) {
			throw new IllegalArgumentException("productDesc can not be null");
		}
		PaymentLog.getInstance().d("3");
		if (productPrice == null || productPrice.trim().length() <= 0) {
			throw new IllegalArgumentException("productPrice can not be null");
		}
		PaymentLog.getInstance().d("4");
		if (productName == null || productName.trim().length() <= 0) {
			throw new IllegalArgumentException("productName can not be null");
		}
		PaymentLog.getInstance().d("IllegalArgumentException");

		// Login state is read through the static context, not the context passed in. Any type
		// other than "loginin" shows a toast and opens login instead of paying.
		String usertype = PaymentUserInfoUtil.getInstance(PaymentUsercenterContro.context).getUserLoginType();
		if (!usertype.equals("loginin")) {
			Toast.makeText(PaymentUsercenterContro.context, "请登录之后再使用支付功能！", 0).show();
			mCenterInstance.go2Login(PaymentUsercenterContro.context);
		} else {
			// Marks the payment as started from the user center, then hands the caller's arguments
			// to MMYInstance.
			PaymentConstants.MMY_IS_UCENTER_PAY = true;
			MMYInstance.getMMYInstance().pay(context, productName, productPrice, productDesc);
		}

	}

}
