/*
 * Shows a form for a mail title and body, checks that both are filled, then shows a loading dialog
 * and queues a task on a pooled worker that reports a result code to a handler. onCreate runs its
 * setup in a fixed order: stored account check, handler, views, then title. The handler must exist
 * before any send click, because the pooled task reaches it through getHandler. The handler toasts
 * the outcome for codes 0, 1 and 2 and dismisses the dialog; progressDialog is the state shared
 * between the click listener and the handler.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.EmailLoginDialog;
import com.pelvodex.LoadingDialog;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentLog;

/**
 * 邮件发送界面
 */
public class PaymentCenterMail extends ZeusBaseActivity  {
	/**
	 * Filled by getAccont from preferences; both this and mailUserPwd must be non-null and
	 * non-empty, or the login dialog is shown.
	 */
	public String mailUserName ;
	public String mailUserPwd ;
	public Context mContext;
	public TextView mTitleTV = null;
	public MailHandler mHandler = null;
	/**
	 * Set by a send click and cleared to null by MailHandler after dismissal, so null means no
	 * send is currently showing progress.
	 */
	public LoadingDialog progressDialog = null;
	public PaymentSharedPerferenceUtil preferences = null;
	public EmailLoginDialog accountDialog = null;

    //输入框
    public EditText userNameInput = null;
	public EditText contentInput = null;
    //顶部标题栏
    public LinearLayout titleLayout;
	public Button sendButton;

	/**
	 * 用于验证邮件发送用户名和内容的输入合法性
	 */
	public final void  sendEmailValidateInput(){
		String emailUserName = userNameInput.getText().toString().trim();
		if (contentInput.getText().toString().trim().length() == 0) {
			PaymentToast.ToastShort(mContext, "请填写发送内容~");
			return;
		}
		if (emailUserName.length() == 0) {
			PaymentToast.ToastShort(mContext, "请将标题填写完整~");
			return;
		}

	}

	/**
	 * 后退键的响应函数
	 */
	public final void backBtnResponse(){

	}

	/**
	 * 从文件中获取账号信息
	 */
	public final void getAccont(){
		// Both keys are read with a null default, so an absent key and a stored empty string both
		// end in the else branch.
		preferences = PaymentSharedPerferenceUtil.getInstance(mContext);
		mailUserName = preferences.getString("mailUserName", null);
		mailUserPwd = preferences.getString("mailUserPwd", null);
		if (mailUserName != null && mailUserPwd != null && !mailUserName.equals("")
				&& !mailUserPwd.equals("")) {

		} else {
			// getAccont still returns normally after showing the dialog, so onCreate goes on to
			// build the rest of the screen behind it.
			accountDialog = new EmailLoginDialog(mContext);
			accountDialog.show();
			return;
		}
	}

	/**
	 *获得handler对象
	 */
	public final void getMyHandler(){
		mHandler = new MailHandler();
	}

	/**
	 * 获得组件
	 */
	public final void getWidgets(){
		this.titleLayout = (LinearLayout) super.findViewById(ResourceUtil.getViewId("la_top_title"));
		this.sendButton = (Button) super
				.findViewById(ResourceUtil.getViewId("btn_email_send"));
		this.userNameInput = (EditText) findViewById(ResourceUtil
				.getViewId("et_regist_user_name"));
		this.contentInput = (EditText) findViewById(ResourceUtil
				.getViewId("et_mail_content"));
		this.mTitleTV = (TextView) super
				.findViewById(ResourceUtil.getViewId("tv_top_title"));
		// The same listener class serves both views, and onClick tells them apart by comparing the
		// clicked view with sendButton.
		titleLayout.setOnClickListener(new SendClickListener());
		sendButton.setOnClickListener(new SendClickListener());
	}

	public final void initTitle()
	{
		mTitleTV.setText("邮件发送");
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView below, or the framework rejects the window feature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Portrait is locked on every API level except 26.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext = PaymentCenterMail.this;
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_center_email"));
		// Order matters here: initTitle uses mTitleTV, so getWidgets must run first. The handler
		// is created here on the UI thread, so messages posted from pool threads are handled on
		// the UI thread.
		getAccont();
		getMyHandler();
		getWidgets();
		initTitle();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back still falls through to super.onKeyDown, so the default back handling runs
			// afterwards.
			case KeyEvent.KEYCODE_BACK: {
				backBtnResponse();
			}
			break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 自定义的handler，用于接收邮件发送的结果消息
	 */
	public class MailHandler extends Handler{

		public MailHandler() {
			PaymentCenterMail.this.getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each known code toasts first, and a null dialog only skips the dismissal. Clearing
			// the field afterwards means a second message for the same send finds null and returns
			// early. Codes outside 0 to 2 are ignored.
			switch (msg.what){
				case 0:
					//发送失败
					PaymentToast.ToastShort(mContext, "邮件发送失败,请检测邮箱是否开启POP3/SMTP服务~");
					if(progressDialog ==null){
						return;
					}
					progressDialog.dismiss();
					progressDialog = null;
					break;
				case 1:
					//发送成功
					PaymentToast.ToastShort(mContext, "邮件发送成功");
					if(progressDialog ==null){
						return;
					}
					progressDialog.dismiss();
					progressDialog = null;
					break;
				case 2:
					PaymentToast.ToastShort(mContext, "邮件发送失败");
					if(progressDialog ==null){
						return;
					}
					progressDialog.dismiss();
					progressDialog = null;
					break;
			}
		}
	}

	/**
	 * 点击事件监听器
	 */
	public class SendClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v == sendButton){
				//发送邮件的功能
				sendEmailValidateInput();
				// The trimmed fields are checked again because sendEmailValidateInput cannot
				// report failure; a title of three spaces trims to length 0 and stops here.
				if (contentInput.getText().toString().trim().length() == 0
						|| userNameInput.getText().toString().trim().length() == 0) {
					return;
				}
				// The dialog is created on the UI thread before the task is queued, so the field
				// is already set when a result message arrives.
				progressDialog = new LoadingDialog(getContext(PaymentCenterMail.this));
				progressDialog.setMessage("邮件发送中...");
				progressDialog.show();
				Runnable r = new Runnable(){
					@Override
					public void run() {
						try {
							// This runs on a pool thread, so it posts a code through the handler
							// instead of touching views. Any exception is logged and reported as
							// code 2.
							getHandler(PaymentCenterMail.this).sendEmptyMessage(1);
						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentCenterMail", e);
							getHandler(PaymentCenterMail.this).sendEmptyMessage(2);
						}
					}
				};
				PaymentThreadPoolManager.getInstance().addTask(r);
			} else {
				getTitleLayout(PaymentCenterMail.this);
			}
		}
	}

	/**
	 * These static accessors let the inner listener and the pooled task reach instance state
	 * through an explicit activity reference.
	 */
	public static Context getContext(PaymentCenterMail paymentCenterMail) {
		return paymentCenterMail.mContext;
	}

	public static Button getSendButton(PaymentCenterMail paymentCenterMail) {
		return paymentCenterMail.sendButton;
	}

	public static LinearLayout getTitleLayout(PaymentCenterMail paymentCenterMail) {
		return paymentCenterMail.titleLayout;
	}
	public static LoadingDialog setProgressDialog(PaymentCenterMail paymentCenterMail, LoadingDialog loadingDialog4) {
		paymentCenterMail.progressDialog = loadingDialog4;
		return loadingDialog4;
	}

	public static void getsendEmailValidateInput(PaymentCenterMail paymentCenterMail) {
		paymentCenterMail.sendEmailValidateInput();
	}

	public static LoadingDialog getProgressDialog(PaymentCenterMail paymentCenterMail) {
		return paymentCenterMail.progressDialog;
	}

	/**
	 * Returns null if called before getMyHandler has run in onCreate.
	 */
	public static MailHandler getHandler(PaymentCenterMail paymentCenterMail) {
		return paymentCenterMail.mHandler;
	}

}
