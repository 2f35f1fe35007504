package com.pelvodex.paymentmain.business;

import com.pelvodex.paymentmain.vo.UserBean;

import java.util.List;

public interface IUserDataDao {
	/**
	 * 查询用户数据
	 * 
	 * 会在内存,SD卡,电子市场,别的应用中去找.
	 */
	public void findUserData(FindUserDataListener findUserDataListener);

	/**
	 * 存入用户数据
	 * 
	 * @param storeType 保存的类型
	 * @return
	 */
	public boolean insertUser(List<UserBean> data, int storeType);

	/**
	 * 更新用户
	 * 
	 * @param data
	 * @param storeType
	 * @return
	 */
	public boolean updateUser(UserBean data, int storeType);

	/**
	 * 删除用户数据
	 * 
	 * @param data
	 *            删除的数据;如果是删除全部,data可以传Null
	 * @param opreationType
	 *            要删除的存储类型
	 * @return
	 */
	public boolean deleteUser(UserBean data, int opreationType);

}
