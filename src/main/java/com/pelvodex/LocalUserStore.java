package com.pelvodex;

import com.pelvodex.paymentmain.vo.UserBean;

import java.util.List;

/**
 * 本地账户存储接口（内存数据库、SD卡等）
 */
public interface LocalUserStore {

    boolean insertUsers(List<UserBean> users);

    List<UserBean> getAllUsers();

    boolean updateUser(UserBean user);

    boolean deleteUser(UserBean user);

    boolean deleteAllUsers();

    UserBean findUser(String selection, String[] selectionArgs);
}
