/*
 * Lets the logged-in user bind an email address, or unbind the one passed in the intent's "email"
 * extra; the extra decides which layout is shown at start. A code request first shows a captcha
 * dialog; once it passes, the code is requested from the server and a 60-second countdown runs on
 * a pool thread. Bind, unbind, code requests and countdown ticks all post numbered Message codes
 * to ResultHandler, which updates the views on its looper. findViews must run first, since
 * bindListeners, updateBindState and every request use the views and the handler it assigns.
 */
package com.pelvodex.paymentuserinfo;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.CaptchaDialog;
import com.pelvodex.CryptoUtil;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentmain.view.EditTextWithDel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMailActivity extends ZeusBaseActivity implements View.OnClickListener{
	public RelativeLayout releaseLayout;//解绑邮箱布局
	public RelativeLayout bindLayout;//绑定邮箱布局
	public TextView mailText;//显示邮箱绑定状态以及绑定的邮箱
	public TextView releaseTip;//提示何时拿不到验证码时如何解绑
	public Button releaseValidButton;//获取解绑验证码的按钮
	public EditTextWithDel releaseCodeInput;//解绑验证码输入框
	public Button releaseButton;//解绑按钮
	public EditTextWithDel emailInput;//邮箱输入框
	public Button getCodeButton;//获取验证码按钮
	public EditTextWithDel codeInput;//验证码输入框
	public Button bindButton;//邮箱绑定按钮
	/**
	 * Seconds left before the code button comes back; set to 60 when the captcha passes and
	 * lowered once a second by the countdown runnable.
	 */
	public int countdown;//计时器
	/**
	 * Address used by code requests and binding; taken from the input in the bind flow (type 1),
	 * otherwise from boundEmail when that is set.
	 */
	public String email;
	/**
	 * bindEmail reads the input into this only when called with 1; with any other argument it
	 * reuses the value already stored.
	 */
	public String code;
	public ResultHandler handler;
	public LoadingDialog loadingDialog = null;    //等待弹窗
	public TextView titleText;
	public ImageView backButton;
	public LinearLayout titleLayout;
	
	/**
	 * Filled from the intent in updateBindState; null or empty means no email is bound and the
	 * bind layout is shown.
	 */
	public String boundEmail;	//已绑定的邮箱。

	public CaptchaDialog captchaDialog;


	/**
	 * 绑定邮箱
	 */
	public final void bindEmail(int i){
		// Only 1 refreshes the code from codeInput; any other value sends whatever code holds
		// already.
		if(i == 1){
			code = codeInput.getText().toString();
		}
		if(code == null || code.equals("")){
			PaymentToast.ToastShort(BindMailActivity.this, "请填入接收到的短信验证码~");
			return;
		}
		// Accepts one or more ASCII letters or digits of any length, so "12345" passes even though
		// the toast speaks of four characters.
		if(!isValidCode(code)){
			PaymentToast.ToastShort(BindMailActivity.this, "验证码只能是4位数字或字母~");
			return;
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在绑定邮箱...");
		loadingDialog.show();
		// The password is encrypted and then encoded; if either step throws, the stored password
		// is sent as it is.
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		String uid = user.getUid();
		String pwd = null;
		try {
			String enpwd = CryptoUtil.encrypt(user.getPass());
			pwd = CryptoUtil.encode(enpwd);
		} catch (Exception e) {
			pwd = user.getPass();
		}
		// Keys and values pair up by index, so both arrays must keep the same order.
		String[] keys = {"uid", "source", "pwd", "email", "vercode"};
		String[] values = {uid, "phone", pwd, email, code};
		IRequest factory = RequestFactory.createRequestFactory();
		// Results go to handler, so UI work happens on its looper: what 0 carries the response
		// text, what 1 the error text.
		factory.request(this, ApiConfig.BIND_EMAIL, keys, values, new ResponseCallBack() {

			@Override
			public void onSuccess(Object responseStr) {
				String rspStr = responseStr.toString();
				Message mess = Message.obtain();
				mess.obj = rspStr;
				mess.what = 0;
				handler.sendMessage(mess);
			}

			@Override
			public void onFail(Object errorResult) {
				Message msg = Message.obtain();
				msg.obj = errorResult.toString();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 请求验证码
	 */
	public final void requestVerifyCode(final Button button, final int type){

		// Type 1 is the bind flow, which validates the typed address before anything is sent; any
		// other type keeps the old email unless boundEmail is set.
		if(type == 1){
			email = emailInput.getText().toString();
			if(!isValidEmail()){
				PaymentToast.ToastShort(this, "请输入合法的邮箱号");
				return;
			}
		}else{
			if(boundEmail != null && !boundEmail.equals("")){
				//邮箱已经绑定。
				email = boundEmail;
			}
		}

		// Nothing is sent and the button stays enabled until the captcha passes.
		showCaptcha(new CaptchaDialog.CaptchaListener() {
			@Override
			public void onCaptchaPassed() {
				// The request and the countdown start together; the button stays disabled until a
				// what-3 message restores it.
				sendUnbindCode(button,type);
				button.setEnabled(false);
				countdown = 60;

				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {
							// Posts a what-2 tick carrying the remaining seconds (60, 59, ... 1)
							// about once a second, then a what-3 message to re-enable the button;
							// if the thread is interrupted, the loop ends without that final
							// message.
							while (countdown >= 1) {
								Message mm = Message.obtain();
								mm.arg1 = countdown;
								mm.what = 2;
								mm.obj = button;
								handler.sendMessage(mm);
								Thread.sleep(1000);
								countdown--;
							}
							Message mess = Message.obtain();
							mess.obj = button;
							mess.what = 3;
							handler.sendMessage(mess);
						} catch (InterruptedException e) {
						}
					}
				};
				PaymentThreadPoolManager.getInstance().addTask(runnable);
			}
		});
	}

	public final void showCaptcha(CaptchaDialog.CaptchaListener captchaListener) {
		// Any earlier dialog is dismissed first, so only one captcha shows and the field always
		// holds the current one.
		dismissCaptcha();
		captchaDialog = new CaptchaDialog(this);
		captchaDialog.setCallback(captchaListener);
		captchaDialog.show();
	}

	/**
	 * 	发送验证码，邮箱和绑定类型
	 */
	public final void sendUnbindCode(final Button button, int type){
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		String uid = user.getUid();
		String pwd = null;
		try {
			String enpwd = CryptoUtil.encrypt(user.getPass());
			pwd = CryptoUtil.encode(enpwd);
		} catch (Exception e) {
			pwd = user.getPass();
		}
		// The address goes under the "dirt" key, and the type is sent as its decimal text, e.g. 2
		// becomes "2".
		String[] keys = {"uid", "source", "pwd", "dirt", "bindtype"};
		String[] values = {uid, "phone", pwd, email, type+""};

		IRequest factory = RequestFactory.createRequestFactory();
		factory.request(this, ApiConfig.SEND_UNBIND_CODE, keys, values, new ResponseCallBack() {
			// Both outcomes reuse the countdown codes, with the button as obj: success posts what
			// 2 and failure posts what 3.
			@Override
			public void onSuccess(Object responseStr) {
				Message mess = Message.obtain();
				mess.obj = button;
				mess.what = 2;
				handler.sendMessage(mess);
			}

			@Override
			public void onFail(Object errorResult) {
				Message msg = Message.obtain();
				msg.obj = button;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 	有效的验证码只包含数字和字母
	 */
	public final boolean isValidCode(String code){
		// Anchored at both ends, so the whole string must match, and an empty string fails.
		String reg = "^[a-z0-9A-Z]+$";
		return code.matches(reg);
	}
	/**
	 *	判断邮箱是否合法
	 */
	public final boolean isValidEmail(){
		String email = emailInput.getText().toString();
		Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = pattern.matcher(email);
		return matcher.find();
	}

	public final void dismissCaptcha(){
		if(captchaDialog != null && captchaDialog.isShowing()){
			captchaDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so showCaptcha always builds a new one.
		captchaDialog = null;
	}

	/**
	 * 初始化的时候更新「是否绑定邮箱」的状态。
	 */
	public final void updateBindState() {
		// A null extra is logged as "null" because it is joined to an empty string.
		boundEmail = getIntent().getStringExtra("email");
		Log.e("邮箱", "" + boundEmail);

		if (boundEmail == null || boundEmail.equals("")) {
			Log.e("邮箱", "    2   ");
			//没有绑定邮箱时的界面。
			titleText.setText("绑定邮箱");
			mailText.setText("暂时没有绑定邮箱！");

			//绑定邮箱界面显示，解绑邮箱界面隐藏。
			bindLayout.setVisibility(View.VISIBLE);

			// INVISIBLE keeps the hidden layouts' space; the title layout is shown only in unbind
			// mode.
			releaseLayout.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.INVISIBLE);
		} else {
			Log.e("邮箱", "    1   ");
			releaseLayout.setVisibility(View.VISIBLE);
			//绑定了邮箱时的界面。
			titleText.setText("解绑邮箱");
			bindLayout.setVisibility(View.INVISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			mailText.setText("绑定邮箱:" + boundEmail);
		}
	}

	/**
	 *	注册监听事件
	 */
	public final void bindListeners() {
		releaseTip.setOnClickListener(this);
		releaseValidButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	
	}
	/**
	 *	查找控件
	 */
	public final void findViews() {
		backButton = (ImageView) findViewById(ResourceUtil.getViewId("iv_top_return"));
		titleText = (TextView) findViewById(ResourceUtil.getViewId("tv_top_title"));
		// Built here during onCreate, so it binds to the main thread's looper; any request made
		// before this line would post to a null handler.
		handler = new ResultHandler();
		mailText = (TextView) findViewById(ResourceUtil.getViewId("tv_bindphone_text"));
		// 解绑布局
		releaseTip = (TextView) findViewById(ResourceUtil.getViewId("btn_release_tip"));
		releaseLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rl_release_phone"));
		releaseValidButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_release_valid"));
		releaseCodeInput = (EditTextWithDel) findViewById(ResourceUtil.getViewId("et_bind_phone_validcode"));
		releaseButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_release"));
		// 电邮绑定布局
		bindLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rl_bind_phone"));
		emailInput = (EditTextWithDel) findViewById(ResourceUtil.getViewId("et_bind_phone_phonenum"));
		getCodeButton = (Button) findViewById(ResourceUtil.getViewId("btn_phone_getvalid"));
		codeInput = (EditTextWithDel) findViewById(ResourceUtil.getViewId("et_phone_validcode"));
		bindButton = (Button) findViewById(ResourceUtil.getViewId("btn_bindphone_bind"));
		titleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("ll_titile"));
	}
	
	/**
	 * 	解绑邮箱
	 */
	public final void unbindEmail(){
		if(boundEmail != null || !boundEmail.equals("")){
			UserBean user = PaymentConstants.NOW_LOGIN_USER;
			String uid = user.getUid();
			String pwd = null;
			try {
				String enpwd = CryptoUtil.encrypt(user.getPass());
				pwd = CryptoUtil.encode(enpwd);
			} catch (Exception e) {
				pwd = user.getPass();
			}	
			// Here the code is only checked for emptiness; isValidCode is not applied as it is in
			// bindEmail.
			String code = releaseCodeInput.getText().toString();
			if(code == null || code.equals("")){
				PaymentToast.ToastShort(BindMailActivity.this, "请填入接收到的短信验证码~");
				return;
			}
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("正在解绑邮箱...");
			loadingDialog.show();
			String[] keys = {"uid", "source", "pwd", "email", "vercode"};
			// Sends boundEmail from the intent, not the email field that code requests may have
			// changed.
			String[] values = {uid, "phone", pwd, boundEmail, code};
			IRequest factory = RequestFactory.createRequestFactory();
			// Success posts what 6 with the response text; failure posts an empty what 7.
			factory.request(this, ApiConfig.UNBIND_EMAIL, keys, values, new ResponseCallBack() {

				@Override
				public void onSuccess(Object responseStr) {
					Log.e("这个请求的url", "   2   "+responseStr.toString());
					String rspStr = responseStr.toString();
					Message mess = Message.obtain();
					mess.obj = rspStr;
					mess.what = 6;
					handler.sendMessage(mess);
				}

				@Override
				public void onFail(Object errorResult) {
					handler.sendEmptyMessage(7);
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Android 8.0 上不锁定竖屏
		if (Build.VERSION.SDK_INT != 26) {
			// Portrait is locked on every API level except 26.
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_center_bindmail"));
        // findViews must come before the other two, which use the views and handler it sets.
        findViews();
        bindListeners();
        updateBindState();
	}


	@Override
	public void onStop() {
		// Closes an open captcha when the activity leaves the screen and drops the reference.
		dismissCaptcha();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// A tap on the release tip does nothing.
		if(v == releaseTip){
			//解绑的提示。
		}else if(v == releaseValidButton){
			//解绑验证码。
			requestVerifyCode(releaseValidButton,2);
		}else if(v == releaseButton){
			//解绑
			unbindEmail();
		}else if(v == getCodeButton){
			//getCodeButton绑定邮箱界面的获取验证码的按钮。
			requestVerifyCode(getCodeButton,1);
		}else if(v == bindButton){
			// Passing 1 makes bindEmail read the code from codeInput.
			bindEmail(1);
		}else if(v == backButton){
			finish();
		}
	}
	
	/**
	 * Handles the result codes: 0/1 bind result, 2 countdown tick, 3 countdown end, 4/5 sending
	 * notices, 6/7 unbind result.
	 */
	public class ResultHandler extends Handler{

		public ResultHandler() {
			Looper looper = getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Status 1 shows "info" and closes the screen; any other status shows "info" and
				// stays; a body that is not valid JSON only prints the stack trace.
				String result = msg.obj.toString();
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int status = obj.getInt("status");
					if (status == 1) {
						PaymentToast.ToastShort(BindMailActivity.this, obj.getString("info"));
						finish();
					} else {
						PaymentToast.ToastShort(BindMailActivity.this, obj.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// onFail stored errorResult.toString(), so the cast to String holds.
				String info = (String) msg.obj;
				Toast.makeText(BindMailActivity.this, info, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Button bt = (Button) msg.obj;
				// E.g. arg1 45 gives "重新获取(45)".
				bt.setText("重新获取("+String.valueOf(msg.arg1)+")");
				break;
			case 3:
				Button button = (Button) msg.obj;
				button.setEnabled(true);
				button.setText("获取验证码");
				// The generic label is set first and then replaced for the unbind button.
				if(button == releaseValidButton){
					button.setText("获取解绑验证码");
				}
				break;

			case 4:
				PaymentToast.ToastShort(BindMailActivity.this, "验证码发送中~");
				break;
			case 5:
				PaymentToast.ToastShort(BindMailActivity.this, "验证码发送失败,请重新获取~");
				Button bButton = (Button) msg.obj;
				bButton.setEnabled(true);
				bButton.setText("获取验证码");
				if(bButton == releaseValidButton){
					bButton.setText("获取解绑验证码");
				}
				break;
			case 6:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Same handling as case 0, for the unbind response.
				String Rst = msg.obj.toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(Rst);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						PaymentToast.ToastShort(BindMailActivity.this, jsonObject.getString("info"));
						finish();
					} else {
						PaymentToast.ToastShort(BindMailActivity.this, jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// This is the last case, so leaving out break changes nothing.
			case 7:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				PaymentToast.ToastShort(BindMailActivity.this, "解绑邮箱失败");
			}
		}
	}
}
