package com.pelvodex.paymentmain.dao;

import android.content.Context;

import com.pelvodex.ContentDecoder;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 sd 卡上保存的用户信息（Properties 的 XML 格式）
 * 键与 UserBean.saveUser 相同：uid, name, userType, loginTime, loginType, phone, session_id, logo, upass；
 * 值用 ContentDecoder 编码保存，读出时解码。
 */
public class UserProperties {
	private static UserProperties instance;

	public static synchronized UserProperties getInstance(Context context) {
		if (instance == null) {
			instance = new UserProperties();
		}
		return instance;
	}

	/**
	 * 从xml文件读出用户，失败返回null
	 */
	public UserBean loadUserFromXml(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties p = new Properties();
			p.loadFromXML(in);
			UserBean user = new UserBean();
			user.setUid(ContentDecoder.decode(p.getProperty("uid")));
			user.setName(ContentDecoder.decode(p.getProperty("name")));
			user.setUserType(ContentDecoder.decode(p.getProperty("userType")));
			user.setLoginTime(ContentDecoder.decode(p.getProperty("loginTime")));
			user.setLoginType(ContentDecoder.decode(p.getProperty("loginType")));
			user.setPhone(ContentDecoder.decode(p.getProperty("phone")));
			user.setSession(ContentDecoder.decode(p.getProperty("session_id")));
			user.setAvator(ContentDecoder.decode(p.getProperty("logo")));
			user.setPass(ContentDecoder.decode(p.getProperty("upass")));
			return user;
		} catch (Exception e) {
			PaymentLog.getInstance().E("UserProperties", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
