package com.pelvodex;

import android.content.Context;

/**
 * 本地账户存储工厂
 * 存储类型：0 内存，1 SD卡，2 其它应用，3 电子市场
 */
public class UserStoreFactory {

    public static LocalUserStore getStore(int type, Context ctx) {
        if (type == 0) {
            return new UserDatabaseManager(ctx);
        }
        return UserDataManager.getInstance(ctx);
    }
}
