/*
 * Runs the account registration screen: it collects a user name and password, checks them locally,
 * and sends them through the IAccountDao made by AccountFactory. The register button and the
 * keyboard Done action take the same path: copy the edit text into the userName and password
 * fields, validate, show a LoadingDialog, then call startRegist. The registration result and each
 * toast from sendToast come back as Messages to RegistHandler. The handler dismisses the dialog
 * and either shows the toast or, on success, opens the phone-binding screen and finishes. onCreate
 * must call initData before initViews, because sendToast and the focus check post through the
 * handler created there.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册相关Activity
 */
@SuppressWarnings("deprecation")
public class PaymentCenterRegist extends ZeusBaseActivity implements OnFocusChangeListener {

	/**
	 * Created in initData by AccountFactory; startRegist calls its regist method.
	 */
	public IAccountDao accountDao = null;

	/**
	 * Set to this activity in onCreate; the version-toast task and getContext read it.
	 */
	public Context context;

	/**
	 * 页头标题
	 */
	public TextView titleText = null;
	/**
	 * 用户名
	 */
	public String userName;

	/**
	 * 密码
	 */
	public String password;

	/**
	 * 注册按钮
	 */
	public Button registButton;
	/**
	 * 返回按钮
	 */
	public ImageView topLogo;

	public EditText userNameEdit;

	public EditText passwordEdit;

	/**
	 * 标题栏
	 */
	public RelativeLayout titleLayout = null;

	/**
	 * Created in initData; sendMessage and sendToast post to it, so neither may run before
	 * initData.
	 */
	public RegistHandler handler = null;

	/**
	 * 显示密码
	 */
	public ImageView display_password;

	// 注册等待对话框
	public LoadingDialog loadingDialog = null;

	// 密码是否可见,true可见，false不可见
	public boolean passwordVisiable = false;

	/**
	 * 疑难解答
	 */
	public TextView questionsText;

	/**
	 * 长按显示版本号和渠道号
	 */
	public TextView gameCenterText;

	/**
	 * Read from the isFloatRegist intent extra in onCreate, false when absent; on a successful
	 * registration it sets PaymentConstants.MMY_IS_FLOAT_OPREATE.
	 */
	public boolean isFloatRegist = false;

	/**
	 * 初始化数据
	 */
	public final void initData() {
		accountDao = AccountFactory.createFactory(this);
		handler = new RegistHandler();
	}

	/**
	 * 初始化相关控件
	 */
	public final void initViews() {

		// Views are looked up by resource name through ResourceUtil, so the layout set in onCreate
		// must already contain each of these ids.
		titleLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("la_usercenter_title_login"));

		topLogo = (ImageView) findViewById(ResourceUtil.getViewId("iv_top_logo"));
		// 注册按钮
		registButton = (Button) findViewById(ResourceUtil.getViewId("btn_regist_regist"));
		// 用户名输入框
		userNameEdit = (EditText) findViewById(ResourceUtil.getViewId("et_regist_user_name"));
		// 密码输入框
		passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("et_regist_password"));
		// 页头标题
		titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));

		display_password = (ImageView) findViewById(ResourceUtil.getViewId("iv_regist_display_pass"));

		questionsText = (TextView) findViewById(ResourceUtil.getViewId("tv_questions"));

		// Each view gets its own ViewClickListener instance; onClick tells them apart by comparing
		// v with the stored view fields, so those fields must be assigned above first.
		titleLayout.setOnClickListener(new ViewClickListener());
		questionsText.setOnClickListener(new ViewClickListener());
		topLogo.setOnClickListener(new ViewClickListener());
		registButton.setOnClickListener(new ViewClickListener());

		// Leaving the user name box runs the length check in onFocusChange; the password box's
		// keyboard Done action starts registration the same way the button does.
		userNameEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnEditorActionListener(new EditorActionListener());

		display_password.setOnClickListener(new ViewClickListener());
		gameCenterText = (TextView) findViewById(ResourceUtil.getViewId("tv_gamecenter"));
		gameCenterText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Reading the channel values runs on the shared thread pool. The toast shows the
				// version name, then each channel value that is neither null nor empty.
				PaymentThreadPoolManager.getInstance().addTask(new Runnable() {

					@Override
					public void run() {
						String chanel = PaymentDevice.getChanelFromXml(context);
						String adChanel = PaymentDevice.getAdChannel(context);
						String marketAppChannel = PaymentDevice
								.getMarketChannel(context);
						StringBuffer sb = new StringBuffer();
						sb.append("版本号:").append(
								PaymentDevice.getVersionName(context));
						if (null != chanel && !chanel.equals("")) {
							sb.append("," + "渠道号:").append(chanel);
						}
						if (null != marketAppChannel
								&& !marketAppChannel.equals("")) {
							sb.append("电子市场渠道号:").append(marketAppChannel);
						}
						if (null != adChanel && !adChanel.equals("")) {
							sb.append("," + "广告渠道号:").append(adChanel);
						}

						PaymentToast.ToastShort(context, sb.toString());
					}
				});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	public final void initTitle() {
		// The title becomes 注册, a tab, then the app name, but only when that name is non-blank;
		// otherwise the layout's own text stays.
		if (PaymentConstants.MMY_APP_NAME != null
				&& PaymentConstants.MMY_APP_NAME.trim().length() > 0) {
			titleText.setText("注册" + "\t" + PaymentConstants.MMY_APP_NAME);
		}
	}

	// 点击事件监听器
	public class ViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 如果点击的按钮是注册按钮，做注册操作
			if (v == getRegistButton(PaymentCenterRegist.this)) {
				// The raw text is copied into the fields that startRegist sends; validateInput
				// reads the edit boxes again itself.
				password = getPasswordEdit(PaymentCenterRegist.this).getText().toString();
				userName = getUserNameEdit(PaymentCenterRegist.this).getText().toString();
				try {
					// isInputValid may throw UnsupportedEncodingException from the GBK encoding;
					// the catch turns any exception into a type-4 toast instead of starting
					// registration.
					if (isInputValid(PaymentCenterRegist.this)) {
						// 初始化注册对话框
						loadingDialog = new LoadingDialog(PaymentCenterRegist.this);
						loadingDialog.setMessage("正在注册...");
						loadingDialog.show();
						// The dialog shown here is dismissed by RegistHandler when a message with
						// code 1, 2, 3 or 4 arrives.
						startRegist();
					}
				} catch (Exception e) {
					sendToast(4, "帐号或密码不合法，请重新输入");
				}
			} else if (v == getTopLogo(PaymentCenterRegist.this)) {
				finish();
			} else if (v == getDisplayPassIcon(PaymentCenterRegist.this)) {
				// The flag is flipped first, so the check below reads the new state: a hidden
				// password becomes visible with the pay_display_password icon, and a visible one
				// is hidden again with pay_undisplay_password.
				passwordVisiable = !isPasswordVisible(PaymentCenterRegist.this);

				if (isPasswordVisible(PaymentCenterRegist.this)) {
					getPasswordEdit(PaymentCenterRegist.this).setInputType(
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

					getDisplayPassIcon(PaymentCenterRegist.this).setImageResource(
							ResourceUtil
									.getDrawableId("pay_display_password"));

				} else {
					getPasswordEdit(PaymentCenterRegist.this).setInputType(
							InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					getDisplayPassIcon(PaymentCenterRegist.this).setImageResource(
							ResourceUtil
									.getDrawableId("pay_undisplay_password"));
				}
			} else if (v == getQuestionsText(PaymentCenterRegist.this)) {
				Intent intent = new Intent(PaymentCenterRegist.this,
						PaymentCenterQuestion.class);
				startActivity(intent);
			} else if (v == getTitleLayout(PaymentCenterRegist.this)) {
				// Tapping the title bar goes through onBackPressed, which opens the code-login
				// screen.
				onBackPressed();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackKey is empty, so the back key is handled only by the superclass call below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void onBackKey() {
	}

	/**
	 * 发送信息到handler处理
	 */
	public final void sendMessage(int whatMessage, Bundle data) {
		// Message.obtain takes a pooled message; what carries the code that RegistHandler switches
		// on and data carries the Bundle.
		Message messge = Message.obtain();
		messge.what = whatMessage;
		messge.setData(data);
		handler.sendMessage(messge);
	}

	// 发送提示吐司
	public final void sendToast(int toast, String message) {
		// Wraps the text under the toast key, which RegistHandler reads only for codes 1, 2 and 4.
		Bundle b = new Bundle();
		b.putString("toast", message);
		Message messge = Message.obtain();
		messge.what = toast;
		messge.setData(b);
		handler.sendMessage(messge);
	}

	/**
	 * Checks the trimmed edit-box text in order, stops at the first failure, and posts that
	 * failure as a type-2 toast. The user name is measured in GBK bytes, where ASCII letters take
	 * one byte and Chinese characters two. So abc (3) and 张三 (4) pass, ab (2) fails, and eight
	 * Chinese characters (16) exceed 15. The password is measured in characters and needs at least
	 * 6.
	 */
	public final boolean validateInput() throws UnsupportedEncodingException {
		boolean isValid = false;
		String toast = "";
		String password = passwordEdit.getText().toString().trim();
		String userName = userNameEdit.getText().toString().trim();
		byte[] bytes = userName.getBytes("GBK");

		if (bytes.length == 0) {
			toast = "用户名不能为空";
		} else if (bytes.length < 3 || bytes.length > 15) {
			toast = "用户名长度应为3-15个字节";
		} else if (password.length() == 0) {
			toast = "你忘了填写密码";
		} else if (password.length() < 6) {
			toast = "密码长度应为6位以上";
		} else {
			isValid = true;
		}

		if (!isValid) {
			sendToast(2, toast);
		}
		return isValid;
	}

	public final void startRegist() {
		// The third argument is an empty string. The callback turns the outcome into handler
		// messages: code 3 on success and code 4 for every failure.
		accountDao.regist(userName, password, "", new ResponseCallBack() {

			@Override
			public void onSuccess(Object obj) {
				if (null != obj) {
					try {
						// A result that is not a JSONObject, or a missing key, throws here; the
						// exception is logged and control falls through to the generic
						// network-failure toast below.
						JSONObject jobj = (JSONObject) obj;
						if (jobj.getString("registCode").trim()
								.equals("success")) {
							// 浮标注册时设置浮标操作状态
							if (isFloatRegist) {
								PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
							}

							// The four session values are repackaged in a Bundle for RegistHandler
							// case 3.
							String uid = jobj.getString("uid");
							String uname = jobj.getString("uname");
							String token = jobj.getString("token");
							String session = jobj.getString("session");
							Bundle b = new Bundle();
							b.putString("uid", uid);
							b.putString("username", uname);
							b.putString("token", token);
							b.putString("session", session);

							sendMessage(3, b);
						} else {
							Bundle b = new Bundle();
							b.putString("login_state", "failed");
							String message = jobj.getString("message");
							sendToast(4, "注册失败" + ">>" + message);
						}
						// Returning here means the generic failure toast below is reached only for
						// a null result or a caught exception.
						return;
					} catch (Exception e) {
						PaymentLog.getInstance().E("PaymentCenterRegist",
								e);
					}
				}
				sendToast(4, "注册失败" + "," + "请检查手机网络稍后重试.");
			}

			@Override
			public void onFail(Object obj) {
				sendToast(4, "注册失败" + "," + "请检查手机网络稍后重试.");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the superclass back handling, the code-login screen is started and this activity
		// is finished.
		super.onBackPressed();
		startActivity(new Intent(this, PaymentCenterCodeLogin.class));
		this.finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView below, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait is locked on every API level except 26 (Android 8.0).
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.context = this;
		Intent intent = getIntent();
		isFloatRegist = intent.getBooleanExtra("isFloatRegist", false);
		this.setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_center_regist"));
		// The order matters: initData creates the handler that the listeners post to, initViews
		// finds titleText, and only then can initTitle set its text.
		initData();
		initViews();
		initTitle();
	}

	@Override
	public void onFocusChange(View view, boolean isFocus) {
		// Runs the same user-name byte check as validateInput when the box loses focus and posts a
		// type-2 toast if it fails; the password is not checked here.
		if (view == userNameEdit && !isFocus) {
			String userName = userNameEdit.getText().toString().trim();
			byte[] bytes = null;
			try {
				bytes = userName.getBytes("GBK");
			} catch (Exception e) {
				PaymentLog.getInstance().E("PaymentCenterRegist", e);
			}
			String toast = "";
			boolean isValid = false;
			if (bytes.length == 0) {
				toast = "用户名不能为空";
			} else if (bytes.length < 3 || bytes.length > 15) {
				toast = "用户名长度应为3-15个字节";
			} else {
				isValid = true;
			}
			if (!isValid) {
				sendToast(2, toast);
			}
		}

	}

	/**
	 * 注册Handler
	 */
	public class RegistHandler extends Handler {
		public RegistHandler() {
			PaymentCenterRegist.this.getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			String toast = "";
			// Code 0 writes the stored userName and password back into the edit boxes. Codes 1, 2
			// and 4 dismiss any loading dialog and show the toast text. Code 3 dismisses the
			// dialog, opens PaymentCenterBindPhone and finishes this screen. Other codes are
			// ignored.
			switch (msgId) {
			case 0:

				getUserNameEdit(PaymentCenterRegist.this).setText(getUserName(PaymentCenterRegist.this));
				getPasswordEdit(PaymentCenterRegist.this).setText(getPassword(PaymentCenterRegist.this));

				break;
			case 1:
			case 2:
			case 4:
				toast = msg.getData().getString("toast");
				// The dialog reference is cleared after dismissal, so a later message finds null
				// and skips it.
				if (getLoadingDialog(PaymentCenterRegist.this) != null) {
					getLoadingDialog(PaymentCenterRegist.this).dismiss();
					setLoadingDialog(PaymentCenterRegist.this, null);
				}
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				try {
					if (getLoadingDialog(PaymentCenterRegist.this) != null) {
						getLoadingDialog(PaymentCenterRegist.this).dismiss();
						setLoadingDialog(PaymentCenterRegist.this, null);
					}
					Bundle data = msg.getData();
					String uid = data.getString("uid");
					String username = data.getString("username");

					String token = data.getString("token");
					String session = data.getString("session");
					JSONObject jObject = new JSONObject();
					jObject.put("login_state", "success");
					jObject.put("uname", username);
					jObject.put("uid", uid);
					jObject.put("token", token);
					jObject.put("session", session);

					Intent intent = new Intent(getContext(PaymentCenterRegist.this), PaymentCenterBindPhone.class);
					startActivity(intent);
					// Finishing after startActivity keeps this screen off the back stack once
					// registration succeeds.
					PaymentCenterRegist.this.finish();
				} catch (JSONException e) {
					PaymentLog.getInstance().E("PaymentCenterRegist", e);
				}
				break;
			}

		}

	}

	/**
	 * 密码框响应键盘完成键
	 */
	public class EditorActionListener implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only the Done action registers, but returning true marks every editor action as
			// handled.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				password = getPasswordEdit(PaymentCenterRegist.this).getText().toString();
				userName = getUserNameEdit(PaymentCenterRegist.this).getText().toString();
				try {
					if (isInputValid(PaymentCenterRegist.this)) {
						// 初始化注册对话框
						loadingDialog = new LoadingDialog(PaymentCenterRegist.this);
						loadingDialog.setMessage("正在注册...");
						loadingDialog.show();
						startRegist();
					}
				} catch (Exception e) {
					sendToast(4, "帐号或密码不合法，请重新输入");
				}
			}
			return true;
		}

	}

	/**
	 * These static accessors read or write this activity's fields on the given instance; the inner
	 * listeners and handler reach the activity's state through them.
	 */
	public static Context getContext(PaymentCenterRegist loginAnimActivity) {

		return loginAnimActivity.context;
	}

	public static LoadingDialog setLoadingDialog(PaymentCenterRegist loginAnimActivity,
			LoadingDialog loadingDialog) {

		loginAnimActivity.loadingDialog = loadingDialog;
		return loadingDialog;
	}

	public static String setPassword(PaymentCenterRegist loginAnimActivity, String password) {

		loginAnimActivity.password = password;
		return password;
	}

	public static void sendMessage(PaymentCenterRegist loginAnimActivity, int whatMessage,
			Bundle data) {

		loginAnimActivity.sendMessage(whatMessage, data);
	}

	public static void sendToast(PaymentCenterRegist loginAnimActivity, int status, String string) {
		loginAnimActivity.sendToast(status, string);
	}

	public static boolean setPasswordVisible(PaymentCenterRegist loginAnimActivity,
			boolean passwordVisiable) {
		loginAnimActivity.passwordVisiable = passwordVisiable;
		return passwordVisiable;
	}

	public static String getPassword(PaymentCenterRegist loginAnimActivity) {

		return loginAnimActivity.password;
	}

	public static String setUserName(PaymentCenterRegist loginAnimActivity, String userName) {

		loginAnimActivity.userName = userName;
		return userName;
	}

	public static ImageView getTopLogo(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.topLogo;
	}

	public static ImageView getDisplayPassIcon(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.display_password;
	}

	public static boolean isPasswordVisible(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.passwordVisiable;
	}

	public static TextView getQuestionsText(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.questionsText;
	}

	public static RelativeLayout getTitleLayout(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.titleLayout;
	}

	public static boolean isFloatRegist(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.isFloatRegist;
	}

	public static EditText getPasswordEdit(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.passwordEdit;
	}

	public static String getUserName(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.userName;
	}

	public static EditText getUserNameEdit(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.userNameEdit;
	}

	public static boolean isInputValid(PaymentCenterRegist loginAnimActivity)
			throws UnsupportedEncodingException {
		// Delegates to validateInput, so a failing check also posts its type-2 toast.
		return loginAnimActivity.validateInput();
	}

	public static LoadingDialog getLoadingDialog(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.loadingDialog;
	}

	public static void startRegist(PaymentCenterRegist loginAnimActivity) {
		loginAnimActivity.startRegist();
	}

	public static Button getRegistButton(PaymentCenterRegist loginAnimActivity) {
		return loginAnimActivity.registButton;
	}

}
