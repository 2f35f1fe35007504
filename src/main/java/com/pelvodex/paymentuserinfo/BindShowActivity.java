/*
 * Shows the security settings screen with phone, email, real-name status and a password-change
 * entry, and fetches the user's info again on each resume. onLayoutInflated finds the views by
 * name, and onViewsReady attaches one click handler per row. The phone, email and real-name rows
 * read userInfo and do nothing until a load has succeeded. Each of those rows routes to a bind,
 * verify or unbind screen depending on what is bound.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentmain.business.AccountBiz;
import com.pelvodex.paymentmain.business.TypedResponseCallBack;
import com.pelvodex.paymentmain.business.bean.UserInfoBean;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentpay.ui.Loading;

public class BindShowActivity extends ZeusBaseActivity{
	
	public LinearLayout phoneLayout;
	public LinearLayout emailLayout;
	public LinearLayout certLayout;
	public LinearLayout passwordLayout;
	
	public TextView phoneText;
	public TextView emailText;
	public TextView realNameText;
	
	public Loading loadingView;

	/**
	 * Stays null until the first successful load; row handlers return early while it is null.
	 */
	public UserInfoBean userInfo;
	
	@Override
	public String getLayoutName() {
		return "paycenter_activity_bind_show";
	}

	@Override
	public void onLayoutInflated() {
		
		phoneLayout = (LinearLayout)findViewByName("ll_phone_number");
		emailLayout = (LinearLayout)findViewByName("ll_email");
		certLayout = (LinearLayout)findViewByName("ll_certification");
		passwordLayout = (LinearLayout)findViewByName("ll_update_password");

		phoneText = (TextView)findViewByName("tv_phone_number");
		emailText = (TextView)findViewByName("tv_email");
		realNameText = (TextView)findViewByName("tv_real_name");
		TextView title = (TextView)findViewByName("tv_top_title");
		title.setText("安全设置");
		//加载动画
		loadingView = (Loading) findViewByName("loading");
	}

	@Override
	public void onViewsReady() {
		// 返回
		findViewByName("la_top_title").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		//点击手机号
		phoneLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果获取用户信息失败
				if(userInfo == null){
					return;
				}
				// A non-empty phone opens the bind-phone page. With an empty phone and a non-empty
				// email it goes to CheckCodeActivity; with both empty it opens the bind-phone
				// page. A null phone, or an empty phone with a null email, does nothing.
				String phone = userInfo.getPhone();
				String email = userInfo.getEmail();
				//判断是否绑定手机 如果绑定了手机
				if(!(phone == null || phone.equals(""))){
					Intent intent = new Intent(BindShowActivity.this,PaymentCenterBindPhone.class);
					intent.putExtra("usercenter","userinfo");
					startActivity(intent);
					
				}else{
					//判断是否绑定了邮箱
					if(phone != null && (!(email == null ||email.equals("")))){
						//跳入验证邮箱页面
						Intent intent = new Intent(BindShowActivity.this,CheckCodeActivity.class);
						intent.putExtra("email", email);
						intent.putExtra("phone", phone);
						startActivity(intent);
					}else if(!(email == null || phone == null)){
						Intent intent = new Intent(BindShowActivity.this,PaymentCenterBindPhone.class);
						intent.putExtra("usercenter","userinfo");
						startActivity(intent);
					}
				}
			
			}
		});
		//邮箱
		emailLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果获取用户信息失败
				if(userInfo == null){
					return;
				}
				String phone = userInfo.getPhone();
				// A non-empty email opens BindMailActivity in unbind mode. With an empty email and
				// a non-empty phone it goes to CheckCodeActivity; with both empty it opens
				// BindMailActivity in bind mode. A null email or a null phone does nothing.
				String email = userInfo.getEmail();
				
				//判断是否绑定了邮箱
				if(!(email == null || email.equals(""))){
					//跳入解绑邮箱页面
					Intent intent = new Intent(BindShowActivity.this,BindMailActivity.class);
					intent.putExtra("email", email);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}else if(!(email == null || phone == null || phone.equals("")) && (email == null || email.equals(""))){
					//跳入验证码页面
					Intent intent = new Intent(BindShowActivity.this,CheckCodeActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("email", email);
					startActivity(intent);
				}else if(!(email == null || phone == null)){
					Intent intent = new Intent(BindShowActivity.this,BindMailActivity.class);
					intent.putExtra("email", email);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
			}
		});
		//实名认证
		certLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userInfo == null) {
				    return;
                }

                //如果没有绑定手机号，提醒用户绑定手机号。
                if (TextUtils.isEmpty(userInfo.getPhone())) {
                    // The phone check comes before the authentication check, so neither identity
                    // screen opens without a phone.
                    PaymentToast.ToastShort(v.getContext(), "请先绑定手机号然后再操作！");
                    return;
                }

                //已经认证，需要查看认证的信息。
				if (userInfo.isAuthenticated()) {
					MmyUpdateIdCardActivity.start(v.getContext(), userInfo);
				} else {
					//未认证，需要认证。
					VerificationActivity.startVerification(v.getContext());
				}
			}
		});
		//密码修改
		passwordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Intent intent = new Intent(BindShowActivity.this,PaymentCenterModifyPwd.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 显示用户的信息。
	 */
	public final void updateUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
		// Bound values are shown through the masked getters; real-name status is decided by
		// whether getCname is empty.
		phoneText.setText(TextUtils.isEmpty(userInfo.getPhone())?"未绑定":userInfo.getSecretPhoneNumber());
		emailText.setText(TextUtils.isEmpty(userInfo.getEmail())?"未绑定":userInfo.getEmail());
		realNameText.setText(TextUtils.isEmpty(userInfo.getCname())? "未认证" : userInfo.getSecretRealName());
	}

	/**
	 * 显示或隐藏加载中的图标
	 */
	public final void showLoading(final boolean show) {
		// Posting to the view applies the change on its UI thread, so callback threads can call
		// this.
		if (loadingView != null) {
			loadingView.post(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * 获得用户信息。
	 */
	public final void loadUserInfo(){
		showLoading(true);
		//获取用户信息，然后做显示。
		AccountBiz.getInstance(this).getUserInfo(PaymentConstants.NOW_LOGIN_USER.getUid(), new TypedResponseCallBack<UserInfoBean>() {

			@Override
			public void onSuccess(final UserInfoBean results) {
				showLoading(false);
				runOnUiThread(new Runnable() {
					public void run() {
						updateUserInfo(results);
					}
				});
			}

			@Override
			public void onFail(String errorResult) {
				showLoading(false);
				PaymentToast.ToastShort(getApplicationContext(), errorResult);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a bind, unbind or verification screen shows
		// the current state.
		loadUserInfo();
	}
}
