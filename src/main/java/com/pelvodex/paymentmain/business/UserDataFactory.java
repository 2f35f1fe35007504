package com.pelvodex.paymentmain.business;

import android.content.Context;

public class UserDataFactory {
	public UserDataFactory() {
	}

	public static IUserDataDao createDataControllerFactory(Context context) {
		return UserDataBiz.getInstance(context);
	}
}
