/*
 * Supplies stored user records from a fixed XML file on external storage through the
 * LocalUserStore interface. Only getAllUsers does any work; lookup, insert, update and delete
 * return null or false. Callers get the single shared instance through getInstance.
 */
package com.pelvodex;

import android.content.Context;
import android.os.Environment;

import com.pelvodex.paymentmain.dao.UserProperties;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentUserInfoUtil;
import com.pelvodex.paymentmain.vo.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从SD卡读取已存储的用户数据
 */
public class UserDataManager implements LocalUserStore {

	public static Context appContext;
	public static UserDataManager instance;

	public static UserDataManager getInstance(Context cxt) {
		// Each call replaces the stored context, even when the instance already exists.
		UserDataManager.appContext = cxt;
		if (null == instance) {
			instance = new UserDataManager();
		}
		return instance;
	}

	@Override
	public UserBean findUser(String selection, String[] selectionArgs) {
		return null;
	}

	@Override
	public boolean deleteAllUsers() {
		return false;
	}

	@Override
	public boolean updateUser(UserBean user) {
		return false;
	}

	@Override
	public boolean insertUsers(List<UserBean> list) {
		return false;
	}

	@Override
	public List<UserBean> getAllUsers() {
		List<UserBean> userList = null;
		// When external storage is not mounted, the method returns null rather than an empty list.
		boolean isWriteSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isWriteSDCard) {
			try {
				File userFile = new File("/mnt/sdcard/pelvodex/alreadyIntstall/user_info.xml");
				if (userFile.exists() && userFile.isFile()) {
					userList = new ArrayList<UserBean>();
					UserBean userBean = UserProperties.getInstance(appContext).loadUserFromXml(userFile);
					// A user is kept only if both uid and name are longer than two characters
					// after trimming, so a name "ab" is dropped. The list holds at most one user.
					if (userBean != null && userBean.getUid() != null && userBean.getUid().trim().length() > 2 && userBean.getName() != null && userBean.getName().trim().length() > 2) {
						userList.add(userBean);
					}
				}
				PaymentUserInfoUtil.filterUserLoginTime(userList); // 按登录时间筛选用户
			} catch (Exception e) {
				// Any failure while reading or filtering also yields null.
				userList = null;
				PaymentLog.getInstance().E("DataManagePelvodexImpl", e);
			}
		}
		return userList;
	}

	@Override
	public boolean deleteUser(UserBean user) {
		return false;
	}

}
