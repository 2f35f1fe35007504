/*
 * An Android screen that lets the logged-in user bind a phone number or unbind the bound one using
 * an SMS verification code, and shows only the bind panel or the release panel depending on
 * whether the user already has a phone. A click on a get-code button first passes a captcha
 * dialog, then asks the server for a code and starts a 60-second background countdown on that
 * button. Bind and release requests go through the account factory, and their callbacks, the
 * countdown thread and the isbind check reach the UI only by posting numbered messages to
 * BindHandler on the main looper. The shared fields phoneNumber, countdown, progressDialog, dialog
 * and canFinish carry state between these steps.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.CaptchaDialog;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机类
 */
public class PaymentCenterBindPhone extends ZeusBaseActivity implements OnClickListener {
	public LoadingDialog progressDialog = null; 	// 进度条对话框
	public EditText phoneEdit;						// 绑定时输入的手机号码
	public Button bindButton;						// 立即绑定的按钮
	public LinearLayout topLayout;					// 顶部标题布局
	public TextView titleText;						// 顶部标题:"绑定手机"或"解绑手机"
	public TextView boundPhoneText;				// 显示已绑定手机号码的TextView
	/**
	 * Get-code button on the bind panel; its label is swapped between a countdown and its idle
	 * text by handler messages 2, 3 and 5.
	 */
	public Button getCodeButton;
	public EditText codeEdit;
	public BindHandler handler;					// 自定义消息处理类
	public String userCenterFlag;					// 用于接收是否从用户中心来该类的参数
	public String phoneNumber = "";				// 保存当前已绑定或输入的手机号
	/**
	 * Seconds left in the code-request countdown, set to 60 on the main thread and decremented by
	 * the pool thread.
	 */
	public int countdown;	
	public Context context;	
	/**
	 * Bind and release panels are shown alternately, with one VISIBLE and the other INVISIBLE.
	 */
	public RelativeLayout bindLayout;
	public RelativeLayout releaseLayout;
	public TextView releaseTipText;
	public Button releaseButton;					// 解绑手机号按钮
	public Button releaseCodeButton;				// 解绑手机界面的获取验证码按钮
	public EditText releaseCodeEdit;				// 解绑手机界面中用于输入验证码的EditText
	/**
	 * Hidden until message 8 arrives; a click on it leaves through goToLogin.
	 */
	public Button cancelButton;
	
	/**
	 * Turns true only in handler case 8, after which the back key and onBackPressed may close the
	 * screen.
	 */
	public Boolean canFinish = false;				// 是否允许退出当前界面
	public CaptchaDialog dialog;					// 验证码对话框

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The portrait lock is skipped only when the API level is exactly 26.
		if (Build.VERSION.SDK_INT != 26){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		try {
			this.context = this;
			setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_center_bindphone"));
			// The isbind response is posted to handler, which findViews creates, so findViews must
			// have run before that response arrives.
			checkIsBound();
			readIntentExtras();
			findViews();
			refreshBindState();
			bindClickListeners();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterModifyPwd", e);
		}
	}

	/**
	 * 读取从用户中心传过来的数据
	 */
	public final void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// The value "userinfo" means the screen was opened from the user center, so goToLogin
			// then only finishes instead of opening the login screen.
			userCenterFlag = intent.getStringExtra("usercenter");
		}
	}

	/**
	 * 查找在该类中会用到的View
	 */
	public final void findViews() {
		// handler is created here and not in a field initializer, so every later callback depends
		// on findViews having run.
		handler = new BindHandler();
		
		phoneEdit = (EditText) findViewById(ResourceUtil.getViewId("et_bind_phone_phonenum"));
		bindButton = (Button) findViewById(ResourceUtil.getViewId("btn_bindphone_bind"));

		topLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
		// The title bar starts hidden and is shown only by message 8.
		topLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));
		boundPhoneText = (TextView) findViewById(ResourceUtil.getViewId("tv_bindphone_text"));
		getCodeButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_getvalid"));
		codeEdit = (EditText) findViewById(ResourceUtil.getViewId("et_phone_validcode"));
		
		bindLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rl_bind_phone"));
		releaseLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rl_release_phone"));
		releaseTipText = (TextView) findViewById(ResourceUtil.getViewId("btn_release_tip"));
		releaseButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_release"));
		releaseCodeButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_release_valid"));
		releaseCodeEdit = (EditText) findViewById(ResourceUtil.getViewId("et_bind_phone_validcode"));
		
		cancelButton = (Button) findViewById(ResourceUtil.getViewId("btn_bindphone_cancel"));
	}

	/**
	 * 立即绑定按钮/解绑按钮或获取验证码按钮的事件监听
	 */
	public final void bindClickListeners() {
		bindButton.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		releaseTipText.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		releaseCodeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 刷新绑定手机的状态
	 */
	public final void refreshBindState() {
		titleText.setText("绑定手机");
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		// A null, empty or all-blank phone counts as unbound.
		if (((user != null)&&(user.getPhone() != null))&&!user.getPhone().trim().equals("")) {
			// 登录用户的信息存在手机号码,说明已经有绑定手机
			bindLayout.setVisibility(View.INVISIBLE);
			String phone = user.getPhone();
			Log.e("手机号码:","手机号码"+phone);
			// Characters at indexes 3 to 6 are masked, so 13812345678 is shown as 138****5678.
			// This needs a phone of at least seven characters, or setCharAt throws.
			StringBuffer buffer=new StringBuffer(phone);
			buffer.setCharAt(3, '*');
			buffer.setCharAt(4, '*');
			buffer.setCharAt(5, '*');
			buffer.setCharAt(6, '*');
			Log.e("处理后手机号码:","处理后手机号码"+buffer);
			boundPhoneText.setText("已绑定的号码:"+buffer);
			releaseTipText.setVisibility(View.GONE);
			releaseLayout.setVisibility(View.VISIBLE);
			// For the release flow, phoneNumber holds the bound phone, which releasePhone later
			// sends to the server.
			phoneNumber = user.getPhone();
			titleText.setText("解绑手机");
		} else {
			boundPhoneText.setText("暂时没有绑定手机号!");
			bindLayout.setVisibility(View.VISIBLE);
			releaseLayout.setVisibility(View.INVISIBLE);
			releaseTipText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据输入的验证码绑定手机
	 * @param flag 1:读取绑定界面的验证码;其它:读取解绑界面的验证码
	 */
	public final void bindPhone(int flag) {
		// Only onClick calls this, and always with flag 1, so the bind panel's code field is the
		// one read.
		Editable edit;
		if (flag == 1) {
			edit = codeEdit.getText();
		} else {
			edit = releaseCodeEdit.getText();
		}
		if (edit != null && !edit.toString().equals("")) {
			String validCode = edit.toString();
			// The code is checked against letters and digits only. An empty field is caught
			// earlier by the outer else.
			if (!isValidCode(validCode)) {
				PaymentToast.ToastShort(context, "验证码只能是数字或字母~");
				return;
			}
			progressDialog = new LoadingDialog(context); 
			progressDialog.setMessage("正在绑定手机..."); 
			progressDialog.show(); 
			UserBean user = PaymentConstants.NOW_LOGIN_USER;
			// phoneNumber is whatever sendCode last read from phoneEdit. If the user edits the
			// field after requesting a code, the number at request time is the one sent.
			AccountFactory.createFactory(context).bindPhoneWithValidCode(user.getUid(), phoneNumber, validCode, new ResponseCallBack() {
						@Override
						public void onSuccess(Object result) {
							handler.sendEmptyMessage(0);
						}
						@Override
						public void onFail(Object errmsg) {
							// The failure text becomes the toast shown in handler case 1.
							String errStr = errmsg.toString();
							Message msg = Message.obtain();
							msg.obj = errStr;
							msg.what = 1;
							handler.sendMessage(msg);
						}
					});
		} else {
			PaymentToast.ToastShort(context, "请填入接收到的短信验证码~");
		}
	}

	/**
	 * 发送验证码
	 * @param button 获取验证码的按钮
	 * @param flag 1:绑定时请求验证码；其它为解绑时请求验证码
	 */
	public final void sendCode(final Button button, int flag) {
		if (flag == 1) {
			// phoneNumber is stored before validation, so an invalid entry still overwrites it
			// even though no code is requested.
			phoneNumber = phoneEdit.getText().toString();
			if (!isValidPhone()) {
				PaymentToast.ToastShort(context, "请输入合法的手机号~");
				return;
			}
		}
		// The code request and countdown start only after the captcha dialog reports success.
		showDialog(new CaptchaDialog.CaptchaListener() {
			
			@Override
			public void onCaptchaPassed() {
				// The request is asynchronous. Its result arrives as message 4 or 5, independently
				// of the countdown below.
				requestValidCode(button);
				button.setEnabled(false);
				// Disabling the button before the thread starts stops a second countdown on the
				// same button.
				countdown = 60;

				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							// Posts a tick every second with arg1 counting 60, 59, … 1, then posts
							// message 3 to restore the button. An interrupt ends the loop silently
							// without restoring it.
							while (countdown >= 1) {
								Message msg = Message.obtain();
								msg.arg1 = countdown;
								msg.what = 2;
								msg.obj = button;
								handler.sendMessage(msg);
								Thread.sleep(1000);
								countdown--;
							}
							Message msg = Message.obtain();
							msg.obj = button;
							msg.what = 3;
							handler.sendMessage(msg);
						} catch (InterruptedException e) {

						}
					}
				};

				// The countdown runs on the shared payment thread pool, so sleep never blocks the
				// UI thread.
				PaymentThreadPoolManager.getInstance().addTask(r);
				
			}
		});
	}

	/**
	 * 请求服务端发送验证码到指定手机上
	 * @param button 点击的获取验证码的按钮
	 */
	public final void requestValidCode(final Button button) {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		// Uses the current phoneNumber: the typed number for binding, or the bound one for
		// releasing.
		AccountFactory.createFactory(context).requestValidCode(user.getUid(), phoneNumber, new ResponseCallBack() {
					@Override
					public void onSuccess(Object result) {
						// The button travels in msg.obj so that case 5 knows which label to
						// restore.
						Message msg = Message.obtain();
						msg.obj = button;
						msg.what = 4;
						handler.sendMessage(msg);
					}

					@Override
					public void onFail(Object errmsg) {
						Message msg = Message.obtain();
						msg.obj = button;
						msg.what = 5;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * 根据输入的验证码与手机号码解绑手机
	 */
	public final void releasePhone() {
		Editable edit = releaseCodeEdit.getText();
		if (edit != null && !edit.toString().equals("")) {
			String validCode = edit.toString();
			progressDialog = new LoadingDialog(context); 
			progressDialog.setMessage("正在解绑手机..."); 
			progressDialog.show(); 
			UserBean user = PaymentConstants.NOW_LOGIN_USER;
			// No letter-or-digit check is made here, unlike bindPhone. The result becomes message
			// 6 or 7.
			AccountFactory.createFactory(context).releasePhoneWithValidCode(user.getUid(), phoneNumber, validCode, new ResponseCallBack() {
						@Override
						public void onSuccess(Object result) {
							handler.sendEmptyMessage(6);
						}
						@Override
						public void onFail(Object errmsg) {
							handler.sendEmptyMessage(7);
						}
					});
		} else {
			PaymentToast.ToastShort(context, "请填入接收到的短信验证码~");
		}
	}

	/**
	 * 内部处理类
	 */
	public class BindHandler extends Handler {
		public BindHandler() {
			// Binding to the main looper lets callbacks from any thread safely touch views in
			// handleMessage.
			super(getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0/1 bind success/failure, 2/3 countdown tick/end, 4/5 code request
			// sent/failed, 6/7 release success/failure, 8 isbind reported "0".
			switch (msg.what) {
			case 0:
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(PaymentCenterBindPhone.this, "手机绑定成功！", Toast.LENGTH_LONG).show();
				goToLogin();
				break;
			case 1:
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				String errorText = (String) msg.obj;
				Toast.makeText(PaymentCenterBindPhone.this, errorText, Toast.LENGTH_LONG).show();
				break;
			case 2:
				// msg.arg1 holds the remaining seconds, so the label reads for example "重新获取(60)".
				Button button2 = (Button) msg.obj;
				button2.setText("重新获取(" +  String.valueOf(msg.arg1) +")");
				break;
			case 3:
				Button button3 = (Button) msg.obj;
				button3.setEnabled(true);
				// The button is compared by identity to choose which idle label to restore.
				if(button3 == releaseCodeButton) {
					button3.setText("获取解绑验证码");
				} else {
					button3.setText("获取验证码");
				}
				break;
			case 4:
				PaymentToast.ToastShort(context, "验证码发送中~");
				break;
			// The button is re-enabled right away, but the countdown thread keeps running and will
			// post its remaining ticks and message 3.
			case 5:
				PaymentToast.ToastShort(context, "验证码发送失败,请重新获取~");
				Button button5 = (Button) msg.obj;
				button5.setEnabled(true);
				if(button5 == releaseCodeButton) {
					button5.setText("获取解绑验证码");
				} else {
					button5.setText("获取验证码");
				}
				break;
			// Switches the UI back to the bind panel without changing NOW_LOGIN_USER.
			case 6:
				PaymentToast.ToastShort(context, "手机解绑成功~");
				boundPhoneText.setText("暂时没有绑定手机号!");
				bindLayout.setVisibility(View.VISIBLE);
				releaseLayout.setVisibility(View.INVISIBLE);
				titleText.setText("绑定手机");
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 7:
				PaymentToast.ToastShort(context, "手机解绑失败~");
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
				// Reveals the exit controls and allows back navigation once the server reports
				// isbind "0".
				case 8:
					cancelButton.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.VISIBLE);
					canFinish = true;
					break;
			default:
				break;
			}
		}
	}

	/**
	 * 判断是否是合法的手机号
	 * 
	 * @return true:是合法的手机号
	 */
	public final boolean isValidPhone() {
		String phonenum = phoneEdit.getText().toString();
		// An optional "(ddd)" or "ddd-" prefix, then 1, a digit 3–9 and nine digits, so
		// "13812345678" passes. The second alternative has no ^ anchor.
		String regExp = "^((\\(\\d{3}\\))|(\\d{3}\\-))?1[3-9]\\d{9}|15[89]\\d{8}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phonenum);
		// find() with no $ anchor accepts any text whose start matches, so "13812345678x" also
		// passes.
		return m.find();
	}
	
	/**
	 * 判断是否是合法的验证码
	 */
	public final boolean isValidCode(String code) {
		// One or more ASCII letters or digits, with no length limit.
		String regExp = "^[a-z0-9A-Z]+$";
		return code.matches(regExp);
	}
	
	@Override
	public void onClick(View v) {
		if (v == bindButton) {
			bindPhone(1);
		} else if (v == topLayout||v == cancelButton) {
			goToLogin();
		} else if (v == getCodeButton) {
			sendCode(getCodeButton, 1);
		} else if (v == releaseTipText) {
			// releaseTipText is set GONE in every refreshBindState branch, so this branch runs
			// only if something makes it visible again.
			releaseLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.INVISIBLE);
		} else if (v == releaseButton) {
			releasePhone();
		} else if (v == releaseCodeButton) {
			sendCode(releaseCodeButton, 0);
		}
	}
	
	/**
	 * 返回登录界面
	 */
	public final void goToLogin() {
		// Unless the screen came from the user center, the login screen is opened first. The
		// screen finishes in both cases.
		if (!(userCenterFlag != null && userCenterFlag.equals("userinfo"))) {
			Intent loginIntent = new Intent(this, PaymentCenterLogin.class);
			startActivity(loginIntent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen only after canFinish is set. Every other key is consumed
		// as well, because the method always returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(canFinish) {
				finish();
			}
		}
		return true;
	}
	
	@Override
	public void onStop() {
		dismissDialog();
		super.onStop();
	}
	
	/**
	 * 显示验证码对话框
	 */
	public final void showDialog(CaptchaDialog.CaptchaListener listener) {
		// Any earlier captcha dialog is dismissed first, so at most one is showing at a time.
		dismissDialog();
		dialog = new CaptchaDialog(this);
		dialog.setCallback(listener);
		dialog.show();
	}

	/**
	 * 取消验证码对话框
	 */
	public final void dismissDialog() {
		Dialog current = dialog;
		if (current != null && current.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even if the dialog was not showing, so a later showDialog starts
		// fresh.
		dialog = null;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs before the canFinish check. Afterwards, a user-center visit
		// only finishes, while other visits go through goToLogin.
		super.onBackPressed();
		if (userCenterFlag != null && userCenterFlag.equals("userinfo")) {
			if (canFinish) {
				finish();
			}
		}else if (canFinish) {
			goToLogin();
		}
	}

	public void checkIsBound() {
		AccountFactory.createFactory(context).isHide(new ResponseCallBack(){
			@Override
			public void onSuccess(Object result) {
				final String jsonStr = result.toString();
				Log.d("TAG", "onSuccess: "+jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// getString throws JSONException if "isbind" is missing. That is only printed,
					// and then message 8 is never sent.
					final String code = jsonObject.getString("isbind");
					if (code.equals("0")) {
						handler.sendEmptyMessage(8);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(Object errmsg) {
			}
		});
	}
	
}
