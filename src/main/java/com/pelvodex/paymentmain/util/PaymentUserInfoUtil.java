/*
 * Keeps the current login user in a static field and exposes its details through null-tolerant
 * getters. getInstance copies PaymentConstants.NOW_LOGIN_USER into that field when it is not null,
 * so a null value leaves the previous user in place. Most getters return "" when there is no user
 * or the value is null or blank. filterUserLoginTime sorts a user list by login time, newest
 * first, and drops repeated uids.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;

import com.pelvodex.paymentmain.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

// 获取系统当前登录的用户的信息。
public class PaymentUserInfoUtil {

	public static PaymentUserInfoUtil instance = null;
	/**
	 * Static and kept across getInstance calls; it is changed only when NOW_LOGIN_USER is not
	 * null.
	 */
	public static UserBean user = null;

	public PaymentUserInfoUtil() {
		super();

	}

	
	/**
	 * 过滤用户登录时间，过滤掉重复的用户，取最新的。
	 * @param userList 要获取的用户集合
	 * @return 不重复的用户集合。
	 */
	public static List<UserBean> filterUserLoginTime(List<UserBean> userList) {
		List<UserBean> list = new ArrayList<UserBean>();
		// A list of one, an empty list and null are all returned unchanged, and no sorting is
		// done.
		if (userList != null && userList.size() == 1) {
			//只有一个用户
			return userList;
		} else if (userList != null && userList.size() > 1) {
			//先按照登录时间降序排序。
			int length = userList.size();
			// This bubble sort reorders the caller's list in place, newest login first. Login
			// times are converted with Long.valueOf and compared numerically.
			for (int i = 0; i < length - 1; i++) {
				for (int j = 0; j < length - i - 1; j++) {
					Long one = Long.valueOf(userList.get(j).getLoginTime());
					Long two = Long.valueOf(userList.get(j + 1).getLoginTime());
					// A swap is a remove followed by an insert at j+1. For example, times [5, 9]
					// become [9, 5].
					if (one < two) {
						UserBean user = userList.get(j);
						userList.remove(j);
						userList.add(j + 1, user);
					} else {
						continue;
					}
				}
			}

			// For each i, the match of i with itself adds it to the result, and any other entry
			// with the same reference or uid is removed from userList. j-- rechecks the entry that
			// shifted into place. Entries with a null uid match only themselves, so all of them
			// are kept. Example: [A(9), B(7), A(3)] gives [A(9), B(7)].
			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < userList.size(); j++) {
					if (userList.get(i) == userList.get(j)
							|| (userList.get(i).getUid() != null && userList.get(i).getUid().equals(userList.get(j).getUid()))) {
						if (i != j) {
							userList.remove(j);
							j--;
						} else {
							list.add(userList.get(i));
						}
					}
				}
			}
			// Returns a new list, but the caller's list has also been sorted and stripped of
			// duplicates.
			return list;
		} else {
			return userList;
		}
	}

	public static PaymentUserInfoUtil getInstance(Context context) {
		UserBean localUser = PaymentConstants.NOW_LOGIN_USER;
		if (localUser != null) {
			user = localUser;
		}
		if (instance == null) {
			instance = new PaymentUserInfoUtil();
		}
		return instance;
	}

	/**
	 * 获取当前用户的id值
	 */
	public String getUserUid() {
		// Unlike the getters below, this returns the uid as stored, so it may be null or blank
		// when a user is set.
		return user != null ? user.getUid() : "";
	}

	/**
	 * 获取用户的名称
	 */
	public String getUserName() {
		// The trim is used only for the blank check; a name such as " x " is returned with its
		// spaces.
		return user != null && user.getName() != null
				&& !user.getName().trim().equals("") ? user.getName() : "";
	}

	/**
	 * 获取当前用户的密码
	 */
	public String getPass() {
		return user != null && user.getPass() != null
				&& !user.getPass().trim().equals("") ? user.getPass() : "";
	}

	/**
	 * 获取当前用户的电话号码
	 */
	public String getUserPhone() {
		return user != null && user.getPhone() != null
				&& !user.getPhone().trim().equals("") ? user.getPhone() : "";
	}

	/**
	 * 获取当前用户的URL头像路径
	 */
	public String getAvator() {
		return user != null && user.getAvator() != null
				&& !user.getAvator().trim().equals("") ? user.getAvator() : "";
	}

	/**
	 * 获取是否可以修改密码。
	 * 
	 * @return true是可以修改密码，false是不可以修改密码。
	 */
	public boolean getModifyPass() {
		// Returns false when no user has been recorded.
		return user != null ? user.isModify_password() : false;
	}

	/**
	 * 获取用户的登录类型
	 * 
	 * @return 返回用户的登录类型
	 */
	public String getUserLoginType() {
		return user != null && user.getLoginType() != null
				&& !user.getLoginType().trim().equals("") ? user
				.getLoginType() : "";
	}

	/**
	 * 获取用户的session
	 */
	public String getUserSession() {
		return user != null && user.getSession() != null
				&& !user.getSession().trim().equals("") ? user.getSession()
				: "";
	}

	/**
	 * 获取用户的类型
	 */
	public String getUserType() {
		return user != null && user.getUserType() != null
				&& !user.getUserType().trim().equals("") ? user.getUserType()
				: "";
	}
}
