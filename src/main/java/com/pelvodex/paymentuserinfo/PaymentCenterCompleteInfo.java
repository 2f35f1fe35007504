/*
 * Shows a form where the stored payment account's user fills in or changes the user name, password
 * and phone number, then submits it to the account service. onCreate inflates the layout and
 * bindViews wires the buttons and the phone field's editor action, then loadAccountInfo prefills
 * the fields from the stored account. Both submit paths copy the trimmed inputs into fields, run
 * checkInput, show a loading dialog and call submitCompleteInfo, whose callback posts a coded
 * message to MessageHandler. The handler, created in onResume, dismisses any dialog and shows a
 * toast, closing the screen only on success.
 */
package com.pelvodex.paymentuserinfo;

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
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentmain.util.PaymentUserInfoUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.LoadingDialog;
import com.pelvodex.PasswordUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 支付中心的完善资料
 */
public class PaymentCenterCompleteInfo extends ZeusBaseActivity {
	/**
	 * 用户名
	 */
	public EditText userNameInput;
	/**
	 * 旧密码
	 */
	public EditText oldPasswordInput;
	/**
	 * 新密码
	 */
	public EditText newPasswordInput;
	/**
	 * 电话
	 */
	public EditText phoneInput = null;
	/**
	 * 提交完善资料
	 */
	public Button submitButton;
	/**
	 * 取消   按钮
	 */
	public Button exitButton = null;
	/**
	 * 用户名
	 */
	public String savedUserName;
	/**
	 * 旧电话号码
	 */
	public String savedPhone = "";
	/**
	 * 新密码
	 */
	public String newPassword;
	/**
	 * 电话号码
	 */
	public String phoneNumber;
	/**
	 * 旧密码号
	 */
	public String oldPassword;
	/**
	 * 消息机制
	 */
	public MessageHandler messageHandler = null;
	/**
	 * 帐号信息变量
	 */
	public PaymentUserInfoUtil accountInfo = null;
	/**
	 * 进度条
	 */
	public LoadingDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On every API level except 26 the screen is locked to portrait; on 26 the orientation is
		// left unchanged.
		if(Build.VERSION.SDK_INT!=26){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//设置内容
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_center_complete_info"));
		//绑定控件
		bindViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键（前一个页面）
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// The event still goes on to the superclass after finish(), so the back key is not
			// consumed here.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh handler is made on each resume; onResume runs on the main thread, so the handler
		// is bound to the main looper and service callbacks reach the UI through it.
		// sendToastMessage needs this to have run first, or messageHandler is still null.
		messageHandler = new MessageHandler();
	}
	/**
	 * 路由消息
	 */
	public final void sendToastMessage(int what,String msg){
		// The text travels in the message Bundle under the key toast, which handleMessage reads
		// back, while what selects the reaction.
		Bundle bundle = new Bundle();
		bundle.putString("toast",msg);
		final Message message = Message.obtain();
		message.what = what;
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}
	/**消息机制*/
	public class MessageHandler extends Handler {

		public MessageHandler() {
			PaymentCenterCompleteInfo.this.getMainLooper();
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			//获取信息
			String msg = message.getData().getString("toast");
			//判断是什么消息
			switch (message.what) {
			// Code 103 is the success result from submitCompleteInfo: dismiss the dialog, show the
			// text and close the screen.
			case 103:
				if(getProgressDialog(PaymentCenterCompleteInfo.this) != null){
					getProgressDialog(PaymentCenterCompleteInfo.this).dismiss();
					setProgressDialog(PaymentCenterCompleteInfo.this, null);
				}

				Toast.makeText(PaymentCenterCompleteInfo.this, msg, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Code 102 is a submit failure; server text, when not blank, is appended to a fixed
			// prefix, otherwise a generic retry hint is shown, and the screen stays open.
			case 102:
				if(getProgressDialog(PaymentCenterCompleteInfo.this) != null){
					getProgressDialog(PaymentCenterCompleteInfo.this).dismiss();
					setProgressDialog(PaymentCenterCompleteInfo.this, null);
				}
				if (msg != null && msg.trim().length() > 0) {
					Toast.makeText(PaymentCenterCompleteInfo.this, "完善资料失败，" + msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PaymentCenterCompleteInfo.this, "完善资料失败，请稍后重试。", Toast.LENGTH_SHORT).show();
				}
				
				PaymentLog.getInstance().d("PaymentCenterCompleteInfo complete error : " + msg);
				break;
			// Codes 100 and 101 only show the text; checkInput posts 101 for each rejected input,
			// usually before any dialog exists, hence the null check.
			case 101:
			case 100:
				if(getProgressDialog(PaymentCenterCompleteInfo.this) != null){
					getProgressDialog(PaymentCenterCompleteInfo.this).dismiss();
					setProgressDialog(PaymentCenterCompleteInfo.this, null);
				}
				Toast.makeText(PaymentCenterCompleteInfo.this, msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * 电话输入框完成键监听
	 */
	public class EditorActionListener implements android.widget.TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only editor action 6 starts a submit, yet true is returned for every action, so the
			// event is always consumed.
			if (actionId == 6) {
				// These fields must be set before checkInput, because submitCompleteInfo sends
				// them rather than rereading the views.
				oldPassword = oldPasswordInput.getText().toString().trim();
				newPassword = newPasswordInput.getText().toString().trim();
				phoneNumber = phoneInput.getText().toString().trim();
				try {
					if(checkInput()){
						progressDialog = new LoadingDialog(PaymentCenterCompleteInfo.this);
						progressDialog.setMessage("正在完善资料。。");
						progressDialog.show();
						submitCompleteInfo();
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
				}
			}
			return true;
		}
	}
	/**
	 * 监听按钮单击
	 */
	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Exit just closes the screen; submit runs the same steps as the phone field's editor
			// action.
			if (v == exitButton) {
				finish();
			} else if (v == submitButton) {
				oldPassword = oldPasswordInput.getText().toString().trim();
				newPassword = newPasswordInput.getText().toString().trim();
				phoneNumber = phoneInput.getText().toString().trim();
				try {
					// checkInput throws UnsupportedEncodingException only from the GBK lookup; it
					// is caught and logged here, and no dialog is shown.
					if(checkInput()){
						progressDialog = new LoadingDialog(PaymentCenterCompleteInfo.this);
						progressDialog.setMessage("正在完善资料。。");
						progressDialog.show();
						submitCompleteInfo();
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
				}
				
			}
		}
	}
	/**
	 * 检测完完善资料信息输入正确性
	 */
	public final boolean checkInput() throws UnsupportedEncodingException {
		// The locals shadow the fields and are reread from the views. Every rejection posts code
		// 101 with its message and returns false; true means submitCompleteInfo may run.
		String message = "";
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		String userName = userNameInput.getText().toString().trim();
		String phoneNumber = phoneInput.getText().toString().trim();
		// Name length is measured in GBK bytes: "abc" is 3 bytes and each Chinese character is 2,
		// so "小蚂蚁" is 6 and eight Chinese characters (16) exceed the 15-byte limit.
		byte[] bName = userName.getBytes("GBK");

		//电话号码不为空，且不全是空字符串
		if (phoneNumber.length() != 0 && !phoneNumber.trim().equals("")) {
			// A non-empty phone must be exactly 11 characters, so 12 digits is rejected before any
			// name or password rule.
			if (phoneNumber.length() != 11) {
				message = "手机号码好像不对哦，请重新输入";
				sendToastMessage(101,message);
				return false;
			} else {
				//用户名中含有小蚂蚁时判断
				if (userName.indexOf("小蚂蚁") == 0) {
					//新密码为空时
					if (userName.indexOf("小蚂蚁") == 0) {
						// With a phone and a name starting with 小蚂蚁, an empty new password passes
						// at once, a different non-empty one is rejected here, and one equal to
						// the old password falls through and is rejected by one of the checks
						// below.
						if (newPassword.trim().equals("")) {
							return true;
						} else if (userName.indexOf("小蚂蚁") == 0 && !newPassword.equals("") && !newPassword.equals(oldPassword)) {
							message = "以小蚂蚁开头的帐号已被系统保留，请换个帐号";
							sendToastMessage(101,message);
							return false;
						}
					}
					//若用户名不为空
					if (bName.length != 0) {
						//长度为3-15
						if (bName.length >= 3 && bName.length <= 15) {
							//旧密码验证
							if (oldPassword.length() == 0) {
								message = "你没有填写旧密码";
								sendToastMessage(101,message);
								return false;
							} else if (oldPassword.length() < 6) {
								message = "密码长度至少六位";
								sendToastMessage(101,message);
								return false;
							//用户名中含小蚂蚁时，新旧密码不能相同
							} else if (userName.indexOf("小蚂蚁") == 0 && !userName.equals(savedUserName) && newPassword.equals(oldPassword)) {
								message = "您还没有修改密码。";
								sendToastMessage(101,message);
								return false;
							//用户名以小蚂蚁开头且修改了密码时
							} else if (userName.indexOf("小蚂蚁") == 0 && !newPassword.equals(oldPassword)) {
								message = "含有小蚂蚁的帐号已被系统保留，请换个帐号。";
								sendToastMessage(101,message);
								return false;
							//新密码验证
							} else if (newPassword.length() == 0) {
								message = "你没有填写新密码";
								sendToastMessage(101,message);
								return false;
							} else if (newPassword.length() < 6) {
								message = "密码长度至少六位";
								sendToastMessage(101,message);
								return false;
							//新密码和旧密码相同
							} else if (oldPassword.equals(newPassword)) {
								message = "新密码和旧密码一样，请重新输入";
								sendToastMessage(101,message);
								return false;
							}
							
							// The password format rule itself lives in PasswordUtil.isValid; only
							// non-blank new passwords reach it.
							if (newPassword != null && !newPassword.trim().equals("")) {
								if (!PasswordUtil.isValid(newPassword)) {
									message = "新的密码密码格式不对，必须包含小写字母和数字,不能包含中文";
									sendToastMessage(101,message);
									return false;
								}
							}
							return true;
						} else {
							message = "用户名长度应为3-15个字节";
							sendToastMessage(101,message);
							return false;
						}
					} else {
						message = "用户名不能为空";
						sendToastMessage(101,message);
						return false;
					}
				//用户名中不含小蚂蚁时
				} else {
					//新旧密码为空，不修改
					if (oldPassword.trim().equals("") && newPassword.trim().equals("")) {
						// Without the 小蚂蚁 prefix, leaving both passwords blank passes with no
						// name-length check, so the phone and name are submitted with no password
						// change.
						return true;
					}
					//用户名不为空，长度符合规范
					if (bName.length != 0) {
						if (bName.length >= 3 && bName.length <= 15) {
							//新密码长度
							if (newPassword.equals("") || newPassword.length() < 6) {
								message = "新的密码长度至少六位";
								sendToastMessage(101,message);
								return false;
							//旧密码长度
							} else if (oldPassword.equals("") || oldPassword.length() < 6) {
								message = "旧的密码长度至少六位";
								sendToastMessage(101,message);
								return false;
							//新旧密码相同
							} else if (newPassword.length() != 0 && oldPassword.length() != 0 && oldPassword.equals(newPassword)) {
								message = "新密码和旧密码一样，请重新输入";
								sendToastMessage(101,message);
								return false;
							}

							if (newPassword != null && !newPassword.trim().equals("")) {
								if (!PasswordUtil.isValid(newPassword)) {
									message = "新的密码格式不对，必须包含小写字母和数字,不能包含中文";
									sendToastMessage(101,message);
									return false;
								}
							}

							// The old password's format is checked only when the stored name does
							// not start with 小蚂蚁; savedUserName is set by loadAccountInfo during
							// onCreate.
							if (savedUserName.indexOf("小蚂蚁")
									 != 0 && oldPassword != null && !oldPassword.trim().equals("")) {
								if (!PasswordUtil.isValid(oldPassword)) {
									message = "旧的密码格式不对，必须包含小写字母和数字,不能包含中文";
									sendToastMessage(101,message);
									return false;
								}
							}
							return true;

						} else {
							message = "用户名长度应为3-15个字节";
							sendToastMessage(101,message);
							return false;
						}
					} else {
						message = "用户名不能为空";
						sendToastMessage(101,message);
						return false;
					}
				}
			}
			//电话号码为空，或全是空字符串
		} else {
			//用户名不为空，长度符合要求
			if (bName.length != 0) {
				// Without a phone, a name starting with 小蚂蚁 never passes: one differing from the
				// stored name is rejected next, and the stored one fails the reserved-name check
				// or the same-password check below.
				if (bName.length >= 3 && bName.length <= 15) {
					//用户名含小蚂蚁时，不能修改旧用户名
					if (userName.indexOf("小蚂蚁")
							 == 0 && !userName.equals(savedUserName)) {
						message = "亲爱的小蚂蚁,你的账号是试玩账号,所以完善信息时需要把账号也修改一下哦~";
						sendToastMessage(101,message);
						return false;
					//旧密码验证
					} else if (oldPassword.length() == 0) {
						message = "你没有填写旧密码";
						sendToastMessage(101,message);
						return false;
					} else if (oldPassword.length() < 6) {
						message = "密码长度至少六位";
						sendToastMessage(101,message);
						return false;
					//涉及小蚂蚁时新旧密码不能相同
					} else if (userName.indexOf("小蚂蚁")
							 == 0 && !userName.equals(savedUserName) && newPassword.equals(oldPassword)) {
						message = "您还没有修改密码。";
						sendToastMessage(101,message);
						return false;
					//用户名以小蚂蚁开头且修改了密码时
					} else if (userName.indexOf("小蚂蚁")
							 == 0 && !newPassword.equals(oldPassword)) {
						message = "含有小蚂蚁的帐号已被系统保留，请换个帐号。";
						sendToastMessage(101,message);
						return false;
					//新密码验证
					} else if (newPassword.length() == 0) {
						message = "你没有填写新密码";
						sendToastMessage(101,message);
						return false;
					} else if (newPassword.length() < 6) {
						message = "密码长度至少六位";
						sendToastMessage(101,message);
						return false;
					//新旧密码相同
					} else if (oldPassword.equals(newPassword)) {
						message = "新密码和旧密码一样，请重新输入";
						sendToastMessage(101,message);
						return false;
					}
					
					if (newPassword != null && !newPassword.trim().equals("")) {
						if (!PasswordUtil.isValid(newPassword)) {
							message = "新的密码密码格式不对，必须包含小写字母和数字,不能包含中文";
							sendToastMessage(101,message);
							return false;
						}
					}
					return true;
				} else {
					message = "用户名长度应为3-15个字节";
					sendToastMessage(101,message);
					return false;
				}
			} else {
				message = "用户名不能为空";
				sendToastMessage(101,message);
				return false;
			}
		}
	}
	/**
	 * 完善用户信息后提交
	 */
	public final void submitCompleteInfo() {
		final String userName = userNameInput.getText().toString();
		// Passwords and the new phone come from the fields the submit listeners just set;
		// savedPhone, loaded at start, is sent as the previous phone.
		AccountFactory.createFactory(PaymentCenterCompleteInfo.this).completeInfo(userName, this.oldPassword, this.newPassword, this.savedPhone, this.phoneNumber, new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				try {
					// A result that is not a JSONObject, or lacks completeCode or message, throws
					// and is reported as failure 102 with the exception text.
					JSONObject json = (JSONObject)obj;
					if (json.getString("completeCode").equals("success")) {
						sendToastMessage(103,"完善资料成功");
					} else {
						String message = json.getString("message");
						sendToastMessage(102,message);
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
					sendToastMessage(102,e.getMessage());
				}
			}
			@Override
			public void onFail(Object obj) {
				// The failure payload is cast to String and becomes the text after the 102 failure
				// prefix.
				String errorMsg = (String)obj;
				sendToastMessage(102,errorMsg);
			}
		});


	}
	/**
	 * 绑定控件
	 */
	public final void bindViews() {
		userNameInput = (EditText)findViewById(ResourceUtil.getViewId("et_completeinfo_user_name"));
		oldPasswordInput = (EditText)findViewById(ResourceUtil.getViewId("et_completeinfo_old_password"));
		newPasswordInput = (EditText)findViewById(ResourceUtil.getViewId("et_completeinfo_new_password"));
		phoneInput = (EditText)findViewById(ResourceUtil.getViewId("et_completeinfo_phone"));
		submitButton = (Button)findViewById(ResourceUtil.getViewId("btn_completeinfo_submit"));
		exitButton = (Button)findViewById(ResourceUtil.getViewId("btn_completeinfo_exit"));
		// Each button gets its own listener instance, which tells the buttons apart by comparing
		// the clicked view.
		exitButton.setOnClickListener(new ButtonClickListener());
		submitButton.setOnClickListener(new ButtonClickListener());
		phoneInput.setOnEditorActionListener(new EditorActionListener());
		// Prefilling must follow the lookups above, since it writes into these views.
		loadAccountInfo();
	}
	
	/**
	 * 得到用户信息
	 */
	public final void loadAccountInfo() {
		accountInfo = PaymentUserInfoUtil.getInstance(this);
		savedUserName = accountInfo.getUserName();
		savedPhone = accountInfo.getUserPhone();
		oldPassword = accountInfo.getPass();
		userNameInput.setText(savedUserName);
		phoneInput.setText(savedPhone);

		// Auto-type accounts get the stored password prefilled and locked in the old-password
		// field while the name stays editable; other accounts keep their name locked instead.
		if (accountInfo.getUserType().equals("auto")) {
			oldPasswordInput.setText(oldPassword);
			//自动登陆时不能修改旧密码
			oldPasswordInput.setEnabled(false);
		//非自动登陆不能修改用户名
		} else {
			userNameInput.setEnabled(false);
		}
	}
	/**
	 * 内部类使用的访问方法
	 * */
	public static boolean checkInput(PaymentCenterCompleteInfo o) throws UnsupportedEncodingException {
		// Runs the same instance check, with the same 101 messages and result.
		return o.checkInput();
	}
	public static LoadingDialog setProgressDialog(PaymentCenterCompleteInfo o,LoadingDialog obj) {
		// The setters store the value and hand it back, e.g. setProgressDialog(o, null) clears the
		// dialog reference and returns null.
		o.progressDialog = obj;
		return obj;
	}
	public static LoadingDialog getProgressDialog(PaymentCenterCompleteInfo o) {
		return o.progressDialog;
	}
	public static void triggerSubmit(PaymentCenterCompleteInfo o) {
		// Skips checkInput and the loading dialog and sends whatever passwords and phone the
		// fields hold.
		o.submitCompleteInfo();
	}
	public static String setOldPassword(PaymentCenterCompleteInfo o,String obj) {
		o.oldPassword = obj;
		return obj;
	}
	public static String setNewPassword(PaymentCenterCompleteInfo o,String obj) {
		o.newPassword = obj;
		return obj;
	}
	public static String setPhoneNumber(PaymentCenterCompleteInfo o,String obj) {
		o.phoneNumber = obj;
		return obj;
	}
	public static void postToast(PaymentCenterCompleteInfo o,int what,String msg) {
		// Needs onResume to have created messageHandler first.
		o.sendToastMessage(what,msg);
	}
	public static Button getSubmitButton(PaymentCenterCompleteInfo o) {
		return o.submitButton;
	}
	public static Button getExitButton(PaymentCenterCompleteInfo o) {
		return o.exitButton;
	}
	public static EditText getOldPasswordInput(PaymentCenterCompleteInfo o) {
		return o.oldPasswordInput;
	}
	public static EditText getNewPasswordInput(PaymentCenterCompleteInfo o) {
		return o.newPasswordInput;
	}
	public static EditText getPhoneInput(PaymentCenterCompleteInfo o) {
		return o.phoneInput;
	}
}
