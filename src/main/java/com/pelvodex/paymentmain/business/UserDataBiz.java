package com.pelvodex.paymentmain.business;

import android.content.Context;

import com.pelvodex.ContentDecoder;
import com.pelvodex.LocalUserStore;
import com.pelvodex.UserStoreFactory;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储类型：0 内存，1 SD卡，2 其它应用，3 电子市场；
 * 操作类型：4 内存，5 SD卡，6 内存和SD卡
 */
public class UserDataBiz implements IUserDataDao {

	public static Context context;

	// 判断获取token次数
	public int getTokenCount = 0;

	public static UserDataBiz instance;

	public UserDataBiz() {

	}

	public static UserDataBiz getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new UserDataBiz();
		}
		return instance;
	}

	// 把查找到的数据中内存里还没有的用户保存起来
	private boolean insertUserList(List<UserBean> list, int storeType) {
		List<UserBean> usbList = new ArrayList<UserBean>();
		for (int i = 0; i < list.size(); i++) {
			UserBean up = UserStoreFactory.getStore(0, context).findUser("uid=?", new String[] { ContentDecoder.decode(list.get(i).getUid()) });
			if (up == null || up.getName() == null || up.getName().trim().length() <= 0) {
				usbList.add(list.get(i));
			}
		}

		return insertUser(usbList, storeType);
	}

	@Override
	public boolean deleteUser(UserBean data, int opreationType) {
		boolean result = false;

		LocalUserStore memory = UserStoreFactory.getStore(0, context);
		LocalUserStore sd = UserStoreFactory.getStore(1, context);

		if (data == null) {
			// 如果删除的数据为空,则删除全部
			switch (opreationType) {
				// 在内存中删除全部数据
				case 4:
					result = memory.deleteAllUsers();
					break;

				// 在SD卡中删除全部数据
				case 5:
					result = sd.deleteAllUsers();
					break;

				// 在全部的存储中删除所有数据
				case 6:
					boolean itresult = memory.deleteAllUsers();
					result = sd.deleteAllUsers();
					if (itresult && result) {
						// 把登陆用户变成空
						PaymentConstants.NOW_LOGIN_USER = null;
					} else {
						result = false;
					}
					break;

				default:
					break;
			}

		} else {
			switch (opreationType) {
				// 在内存中删除数据
				case 4:
					result = memory.deleteUser(data);
					break;

				// 在SD卡中删除数据
				case 5:
					result = sd.deleteUser(data);
					break;

				// 在全部的存储中删除 数据
				case 6:
					boolean itresult = memory.deleteUser(data);
					result = sd.deleteUser(data);
					if (itresult && result) {
					} else {
						result = false;
					}
					break;

				default:
					break;
			}
		}

		return result;
	}

	@Override
	public void findUserData(final FindUserDataListener findUserDataListener) {

		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				List<UserBean> userList;
				try {
					// 找内存里的用户
					LocalUserStore namemory = UserStoreFactory.getStore(0, context);
					userList = namemory.getAllUsers();
					PaymentLog.getInstance().d("在我自己的内存中找.");
					if (userList != null && userList.size() > 0 && userList.get(0) != null && userList.get(0).getName() != null && !userList.get(0).getName().equals("")
							&& userList.get(0).getPass() != null && !userList.get(0).getPass().equals("")) {
						PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在sd卡");
						PaymentLog.getInstance().d("username:" + userList.get(0).getName());
						PaymentLog.getInstance().d("userid:" + userList.get(0).getUid());
						PaymentConstants.NOW_LOGIN_USER = userList.get(0);

						PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");

						PaymentConstants.ALL_LOGIN_ACCOUNT = userList;
						// 将用户数据存到Sd卡
						insertUserList(userList, 5);
						findUserSuccess(context, PaymentConstants.NOW_LOGIN_USER, findUserDataListener);
						return;
					} else {
						PaymentLog.getInstance().d("内存中没有,在SD卡里面去找.");
						// 查看SD卡
						LocalUserStore sdmemory = UserStoreFactory.getStore(1, context);

						userList = sdmemory.getAllUsers();

						if (userList != null && userList.size() > 0 && userList.get(0) != null && userList.get(0).getName() != null && !userList.get(0).getName().equals("")
								&& userList.get(0).getPass() != null && !userList.get(0).getPass().equals("")) {
							PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在内存");
							PaymentConstants.NOW_LOGIN_USER = userList.get(0);

							PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");

							PaymentConstants.ALL_LOGIN_ACCOUNT = userList;
							// 将用户数据存到内存
							insertUserList(userList, 4);
							findUserSuccess(context, PaymentConstants.NOW_LOGIN_USER, findUserDataListener);
							return;
						} else {
							PaymentLog.getInstance().d("sd卡也没有，找电子市场把.");
							// 查看电子市场
							LocalUserStore market = UserStoreFactory.getStore(3, context);
							userList = market.getAllUsers();
							if (userList != null && userList.size() > 0 && userList.get(0) != null && userList.get(0).getName() != null && !userList.get(0).getName().equals("")
									&& userList.get(0).getPass() != null && !userList.get(0).getPass().equals("")) {
								PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在sd卡和内存中");
								PaymentConstants.NOW_LOGIN_USER = userList.get(0);
								PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");

								PaymentConstants.ALL_LOGIN_ACCOUNT = userList;
								// 将用户数据存到sd卡和内存
								insertUserList(userList, 6);
								findUserSuccess(context, PaymentConstants.NOW_LOGIN_USER, findUserDataListener);
								return;
							} else {
								PaymentLog.getInstance().d("电子市场也没有,去找其它应用要.");

								// 查看其他的应用
								LocalUserStore others = UserStoreFactory.getStore(2, context);
								userList = others.getAllUsers();
								if (userList != null && userList.size() > 0 && userList.get(0) != null && userList.get(0).getName() != null && !userList.get(0).getName().equals("")
										&& userList.get(0).getPass() != null && !userList.get(0).getPass().equals("")) {
									PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在sd卡和内存中");
									PaymentConstants.NOW_LOGIN_USER = userList.get(0);
									PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");

									PaymentConstants.ALL_LOGIN_ACCOUNT = userList;
									// 将用户数据存到sd卡和内存
									insertUserList(userList, 6);
									findUserSuccess(context, PaymentConstants.NOW_LOGIN_USER, findUserDataListener);
									return;
								}
							}
						}

					}
					if (!PaymentConstants.MMY_IS_FLOAT_OPREATE) {
						findUserDataListener.findUserDataComplete();
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("UserDataBiz", e);
					PaymentCenterInstance.getInstance(context).go2Login(context);
				}

			}
		};

		PaymentThreadPoolManager.getInstance().addTask(mRunnable);

	}

	/**
	 * 获取到数据执行的方法
	 *
	 * @param context
	 * @param user
	 */
	private void findUserSuccess(Context context, UserBean user, FindUserDataListener findUserDataListener) {

		// 悬浮窗操作或用户数据不完整时不处理
		if (PaymentConstants.MMY_IS_FLOAT_OPREATE || user == null || user.getName() == null || user.getPass() == null) {
			return;
		}

		PaymentSharedPerferenceUtil.getInstance(context).putString("loginType", "loginin");
		findUserDataListener.findUserDataComplete();

	}

	@Override
	public boolean insertUser(List<UserBean> data, int storeType) {
		boolean result = false;
		LocalUserStore memory = UserStoreFactory.getStore(0, context);
		LocalUserStore sd = UserStoreFactory.getStore(1, context);

		switch (storeType) {
			// 存在内存中
			case 4:
				result = memory.insertUsers(data);
				break;

			// 存在SD卡中
			case 5:
				result = sd.insertUsers(data);
				break;

			// 存在全部的存储中
			case 6:
				boolean itresult = memory.insertUsers(data);
				result = sd.insertUsers(data);
				if (itresult && result) {
					result = true;
				} else {
					result = false;
				}
				break;

			default:
				break;
		}
		return result;
	}

	/**
	 * 更新用户
	 */
	@Override
	public boolean updateUser(UserBean data, int storeType) {
		boolean result = false;

		LocalUserStore memory = UserStoreFactory.getStore(0, context);

		LocalUserStore sd = UserStoreFactory.getStore(1, context);

		switch (storeType) {
			// 更新内存中的数据
			case 4:
				result = memory.updateUser(data);
				break;

			// 更新SD卡中的数据
			case 5:
				result = sd.updateUser(data);
				break;

			// 在所有的存储中更新数据
			case 6:
				boolean itresult = memory.updateUser(data);
				result = sd.updateUser(data);
				if (itresult && result) {
					result = true;
				} else {
					result = false;
				}
				break;

			default:
				break;
		}
		return result;
	}

}
