/*
 * Screen where a logged-in user changes their password. It checks the old password against the
 * stored user, validates the new pair, requires a captcha pass, and then sends the update. The
 * result comes back through ModifyPwdHandler on the main thread; on success it shows a toast and
 * starts a logout, whose reply is handled by LogoutResponseHandler and its tasks. Every check
 * reads PaymentConstants.NOW_LOGIN_USER, so a user must be logged in before this screen is used.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.CaptchaDialog;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class PaymentCenterModifyPwd extends ZeusBaseActivity implements View.OnClickListener {
	// 上下文对象
	private Context context;

	/**
	 * Shown during the update request. The handler sets it to null after dismissing it, so a later
	 * message does not dismiss it again.
	 */
	private LoadingDialog progressDialog = null;

	private EditText oldPwdInput = null;

	private EditText newPwdInput = null;

	private EditText confirmPwdInput = null;

	private Button saveButton = null;

	private ImageView showOldPwdIcon = null;

	private ImageView showConfirmPwdIcon = null;

	private LinearLayout titleBar = null;

	private TextView titleText = null;

	/**
	 * True while the old password field shows plain text; its eye icon toggles it.
	 */
	private boolean oldPwdVisible = false;

	/**
	 * One flag covers both the new and the confirm fields.
	 */
	private boolean confirmPwdVisible = false;

	private ModifyPwdHandler handler;

	/**
	 * The captcha dialog currently held, or null when none is held.
	 */
	private CaptchaDialog dialog;

	/**
	 * Lets the logout handler and tasks reach this activity's context. It returns the context
	 * field, which stays null until onCreate assigns it.
	 */
	public static Context getActivityContext(PaymentCenterModifyPwd activity) {
		return activity.context;
	}

	private class ModifyPwdHandler extends Handler {

		/**
		 * The no-argument Handler constructor binds to the calling thread's looper. initViews
		 * creates this handler from onCreate, so messages are handled on the main thread.
		 */
		public ModifyPwdHandler() {
			getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means the update succeeded; what 1 means it failed, with an optional reason
			// in obj.
			switch (msg.what) {
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					buildLoginInfoJson();
					// After a successful change, the saved user type in shared preferences is set
					// to normal.
					PaymentSharedPerferenceUtil.getInstance(context).putString("user_type", "normal");
					PaymentToast.ToastShort(context,
							"密码修改成功！");
					// The user is logged out after a successful change. If that logout succeeds,
					// LogoutSuccessTask finishes all tracked activities.
					logout();
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					String message = "密码修改失败,请检查网络后重新提交~";
					Object msgObj = msg.obj;
					// A failure object from the server replaces the default network message
					// through its toString.
					if (msgObj != null) {
						message = msgObj.toString();
					}
					PaymentToast.ToastShort(context, message);
					break;
			}
		}
	}

	/**
	 * 显示验证对话框
	 */
	private void showVerifyDialog(CaptchaDialog.CaptchaListener listener) {
		// Any earlier dialog is closed first, so the field only ever refers to one captcha dialog.
		dismissVerifyDialog();
		dialog = new CaptchaDialog(this);
		dialog.setCallback(listener);
		dialog.show();
	}

	/**
	 * 后台提交修改密码
	 */
	private void submitNewPassword(final UserBean userBean) {
		progressDialog = new LoadingDialog(PaymentCenterModifyPwd.this);
		progressDialog.setMessage("正在提交新密码...");
		progressDialog.show();

		// The password fields are read when the captcha passes, not when save was tapped.
		AccountFactory.createFactory(context).updatePassword(userBean
				.getUid(), oldPwdInput.getText().toString(), newPwdInput
				.getText().toString(), new ResponseCallBack() {
			@Override
			public void onFail(Object obj) {
				// The failure data travels in obj to the handler's case 1.
				Message msg = Message.obtain();
				msg.obj = obj;
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object obj) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 判断新密码不能与旧密码相同,长度不能小于6位
	 */
	private boolean validateNewPassword() {
		boolean ret;
		// This requires a logged-in user; a null NOW_LOGIN_USER throws on getPass.
		UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
		String newPass = newPwdInput.getText().toString().trim();
		String oldPass = userBean.getPass();
		if (newPass.equals(oldPass)) {
			PaymentToast.ToastShort(context,
					"新密码与旧密码一样,请重新设置新密码~");
			ret = false;
		} else if (newPass.length() < 6) {
			PaymentToast.ToastShort(context, "密码长度不得小于6位~");
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 判断新密码或确认密码是否未填写
	 */
	private boolean areNewPasswordFieldsEmpty() {
		// Input made only of whitespace counts as empty, because of the trim.
		return newPwdInput.getText() == null
				|| newPwdInput.getText().toString().trim().equals("")
				|| confirmPwdInput.getText() == null
				|| confirmPwdInput.getText().toString().trim().equals("");
	}

	/**
	 * 判断两次输入的密码是否一致
	 */
	private boolean isNewPasswordMatching() {
		// Both sides are trimmed, so "abc123 " and "abc123" count as matching.
		return newPwdInput.getText().toString().trim().equals(
				confirmPwdInput.getText().toString().trim());
	}

	private void dismissVerifyDialog() {
		// The isShowing check avoids dismissing a dialog that is already closed; the field is
		// cleared in both cases.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private void bindClickListeners() {
		saveButton.setOnClickListener(this);
		showOldPwdIcon.setOnClickListener(this);
		showConfirmPwdIcon.setOnClickListener(this);
		titleBar.setOnClickListener(this);
	}

	private void showModifyTitle() {
		titleText.setText("修改密码");
	}

	private void initViews() {
		// The handler is created here on the main thread, before any save tap can start a request
		// that posts to it.
		handler = new ModifyPwdHandler();
		oldPwdInput = (EditText) findViewById(ResourceUtil
				.getViewId("et_modify_old_pwd"));
		newPwdInput = (EditText) findViewById(ResourceUtil
				.getViewId("et_modify_new_pwd"));
		confirmPwdInput = (EditText) findViewById(ResourceUtil
				.getViewId("et_modify_confirm_pwd"));
		saveButton = (Button) findViewById(ResourceUtil
				.getViewId("btn_modify_save"));
		showOldPwdIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("iv_modify_display_pass"));
		showConfirmPwdIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("iv_modify_display_confirmedpass"));
		titleBar = (LinearLayout) findViewById(ResourceUtil
				.getViewId("la_top_title"));
		titleText = (TextView) findViewById(ResourceUtil
				.getViewId("tv_top_title"));
	}

	private void logout() {
		UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
		// The logout is keyed by the user's name. The reply goes to a new LogoutResponseHandler
		// bound to this activity.
		AccountFactory.createFactory(context).loginOut(userBean.getName(),
				new LogoutResponseHandler(this));
	}

	// 组装当前登录信息（结果未被使用）
	private void buildLoginInfoJson() {
		try {
			UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
			String uid = userBean.getUid();
			String userName = userBean.getName();
			String token = userBean.getToken();
			String session = userBean.getSession();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("login_state", "success");
			jsonObj.put("uname", userName);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("session", session);

		} catch (JSONException e) {
			PaymentLog.getInstance().E("PaymentCenterModifyPwd", e);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// 修改密码并保存到后台
			UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
			Editable oldPwd = oldPwdInput.getText();
			// The checks run in order, and only the first failure's message reaches the shared
			// toast at the end.
			String msg = null;
			if (oldPwd == null || oldPwd.equals("")) {
				msg = "请填写旧密码~";
			} else if (oldPwd != null && userBean.getPass() != null
					&& !oldPwd.toString().trim().equals(userBean.getPass())) {
				// This comparison runs only when a stored password exists; if getPass is null, the
				// old-password check is skipped.
				msg = "旧密码填写错误,请检查后重新填写~";
			} else if (areNewPasswordFieldsEmpty()) {
				msg = "请补充完成新密码~";
			} else if (!isNewPasswordMatching()) {
				msg = "前后两次密码不一致,请检查后重新填写~";
			} else {
				// validateNewPassword shows its own toast, so this path returns instead of
				// reaching the shared toast with msg still null.
				if (!validateNewPassword()) {
					return;
				}

				// submitNewPassword is called only from onCaptchaPassed, so nothing is sent until
				// the captcha dialog reports a pass.
				showVerifyDialog(new CaptchaDialog.CaptchaListener() {

					@Override
					public void onCaptchaPassed() {
						submitNewPassword(userBean);
					}
				});
				// Returning here skips the shared toast, because msg is still null on this path.
				return;
			}
			PaymentToast.ToastShort(context, msg);

		} else if (v == showOldPwdIcon) {
			// The flag is flipped before it is tested. The first tap takes it from false to true
			// and shows the text; the next tap masks it again.
			this.oldPwdVisible = !this.oldPwdVisible;
			if (!this.oldPwdVisible) {
				// TYPE_CLASS_TEXT with the password variation masks the characters; the
				// visible-password variation alone shows them.
				oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				showOldPwdIcon.setImageResource(ResourceUtil
						.getDrawableId("pay_undisplay_password"));
			} else {
				oldPwdInput
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showOldPwdIcon.setImageResource(ResourceUtil
						.getDrawableId("pay_display_password"));
			}
		} else if (v == showConfirmPwdIcon) {
			this.confirmPwdVisible = !this.confirmPwdVisible;
			if (!this.confirmPwdVisible) {
				// The single confirm icon switches both the new and the confirm fields, keeping
				// them in the same mode.
				newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				confirmPwdInput
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
				showConfirmPwdIcon.setImageResource(ResourceUtil
						.getDrawableId("pay_undisplay_password"));
			} else {
				newPwdInput
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				confirmPwdInput
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showConfirmPwdIcon.setImageResource(ResourceUtil
						.getDrawableId("pay_display_password"));
			}
		} else if (v == titleBar) {
			// Tapping the title bar closes this screen without saving.
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置窗体没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 固定竖屏（Android 8.0 即 API 26 除外）
if (android.os.Build.VERSION.SDK_INT != 26) {
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getActivityContext returns this field, so the logout handler and tasks depend on it
		// being set here.
		this.context = this;
		// If inflating or finding views fails, the error is only logged, and the screen is left
		// without click listeners.
		try {
			setContentView(ResourceUtil
					.getLayoutId("paycenter_activity_pay_center_modify_pwd"));
			initViews();
			showModifyTitle();
			bindClickListeners();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterModifyPwd", e);
		}

	}

	@Override
	public void onStop() {
		// The captcha dialog is closed whenever the activity stops, so it does not stay open after
		// the screen is hidden.
		this.dismissVerifyDialog();
		super.onStop();
	}

}
