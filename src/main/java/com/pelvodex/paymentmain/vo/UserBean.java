/*
 * Serializable user record whose getters turn null or the literal text "null" into "" for most
 * string fields. saveUser writes ten values from a given user through PaymentSharedPerferenceUtil
 * under fixed keys, passing each string through ContentDecoder.decode first. cleanUser overwrites
 * those same keys with "" and false, so the two key lists must stay in step. The token, birthday,
 * coin, voucher balance and authentication flag are never persisted here.
 */
package com.pelvodex.paymentmain.vo;

import android.content.Context;
import android.text.TextUtils;

import com.pelvodex.ContentDecoder;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;

import java.io.Serializable;

/**用户对象
 *
 */
public class UserBean implements Serializable{
	/**
	 * A new instance gets USER_TYPE_AUTO as its userType until setUserType changes it.
	 */
	public static final String USER_TYPE_AUTO = "auto";
	public static final String USER_TYPE_NORMAL = "normal";
	public static final String USER_DEFAULT = "x";
	
	public String	token;
	public String 	name;
	public String 	phone;
	public String session;
	public String  uid;
	public String  loginTime;
	public String 	avator;//用户 logo
	public String loginType;
	public String maYiCoin;//用户沫币
	public String birthday;//用户生日
	public String pass;
	public String voucher_balance;
	/**
	 * 是否通过实名认证
	 */
	public boolean isAuthenticated;
	/**
	 * 用户类型  auto:自动注册  normal:普通注册
	 */
	public String userType = USER_TYPE_AUTO;
	/**
	 * 是否已经修改社区密码
	 */
	public boolean modify_password = false;
	
	
	/**保存用户
	 * 
	 */
	public void saveUser(Context context,UserBean user){
		// Values come from the user argument's getters, so they are already normalized: a null
		// name is stored from "", a blank loginTime from "0", and a null uid from the text "null".
		PaymentSharedPerferenceUtil p = PaymentSharedPerferenceUtil.getInstance(context);
		p.putString("uid", ContentDecoder.decode(user.getUid()));
		p.putString("name", ContentDecoder.decode(user.getName()));
		p.putString("userType", ContentDecoder.decode(user.getUserType()));
		p.putString("loginTime", ContentDecoder.decode(user.getLoginTime()));
		p.putString("loginType", ContentDecoder.decode(user.getLoginType()));
		p.putString("phone", ContentDecoder.decode(user.getPhone()));
		// getSession does no normalization, so a null session is handed to decode as it is.
		p.putString("session_id", ContentDecoder.decode(user.getSession()));
		p.putString("logo", ContentDecoder.decode(user.getAvator()));
		p.putString("upass", ContentDecoder.decode(user.getPass()));
		// The flag is written under "modify_aotu_pass", and cleanUser must use the same spelling.
		p.putBoolean("modify_aotu_pass", user.isModify_password());
	}
	/**清空用户
	 * 
	 */
	public void cleanUser(Context context,UserBean user){
		PaymentSharedPerferenceUtil p = PaymentSharedPerferenceUtil.getInstance(context);
		p.putString("uid", "");
		p.putString("name", "");
		p.putString("userType", "");
		p.putString("loginTime", "");
		p.putString("loginType", "");
		p.putString("phone", "");
		p.putString("session_id", "");
		p.putString("logo", "");
		p.putString("upass", "");
		p.putBoolean("modify_aotu_pass", false);
	}
	public String getAvator() {
		// Returns "" for null, for empty text and for the literal text "null"; any other value is
		// returned as it is.
		if(!TextUtils.isEmpty(avator) && !avator.equals("null") && !avator.equals("")){
			return "" + avator;
		}else{
			return "";
		}
	}
	public String getBirthday() {
		return birthday;
	}
	public String getLoginTime() {
		// Has a side effect: a null or blank loginTime is replaced by "0" in the field itself, so
		// toString shows 0 afterwards.
		if (loginTime == null || loginTime.trim().equals("")) {
			loginTime = "0";
		}
		return "" + loginTime;
	}
	public String getLoginType() {
		// String concatenation turns a null loginType into the four-letter text "null", not "".
		return "" + loginType;
	}
	public String getMaYiCoin() {
		return "" + maYiCoin;
	}
	public String getName() {
		if(!TextUtils.isEmpty(name) && !name.equals("null") && !name.equals("")){
			return  "" + name;
		}else{
			return "";
		}
	}
	public String getPass() {
		if(!TextUtils.isEmpty(pass) && !pass.equals("null") && !pass.equals("")){
			return "" + pass;
		}
		return "";
	}
	public String getPhone() {
		if(!TextUtils.isEmpty(phone) && !phone.equals("null") && !phone.equals("")){
			return "" + phone;
		}else{
			return "";
		}
	}
	public String getSession() {
		return session;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		// As with loginType, a null uid comes back as the text "null".
		return "" + uid;
	}
	public String getUserType() {
		// Returns "auto" unless a setter has changed userType, and "" if it was set to null, empty
		// or "null".
		if(!TextUtils.isEmpty(userType) && !userType.equals("null") && !userType.equals("")){
			return "" + userType;
		}else{
			return "";
		}
	}
	public String getVoucherBalance() {
		return  "" + voucher_balance;
	}
	public boolean isAuthenticated() {
		return isAuthenticated;
	}
	public boolean isModify_password() {
		return modify_password;
	}
	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public void setMaYiCoin(String maYiCoin) {
		this.maYiCoin = maYiCoin;
	}
	
	public void setModify_password(boolean modify_password) {
		this.modify_password = modify_password;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public void setVoucherBalance(String voucher_balance) {
		this.voucher_balance = voucher_balance;
	}
	@Override
	public String toString() {
		// Reads the raw fields, not the getters, so nulls print as "null". The password, token,
		// coin and balance fields are left out.
		return "UserBean [uid=" + uid + ", name=" + name + ", logintime="
				+ loginTime + ", phone=" + phone +", session=" + session+
				", userType=" + userType +", loginType=" + loginType +", avator=" + avator+"]";
	}
	
}
