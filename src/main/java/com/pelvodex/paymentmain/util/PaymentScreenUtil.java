package com.pelvodex.paymentmain.util;

import android.content.Context;

/**
 * 屏幕尺寸和像素换算的工具类。
 *
 */
public class PaymentScreenUtil {

	/**
	 * 获取屏幕宽度（像素）。
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度（像素）。
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取状态栏高度（像素），悬浮窗计算位置时要减去它。
	 */
	public static int getScreenRect(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * dp转换为px。
	 */
	public static int dip2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
