package com.pelvodex;

import android.app.Activity;

/**
 * 网页加载时的等待对话框，页面加载完成后关闭。
 */
public class WebPageLoadingDialog {

    public static LoadingDialog dialog;

    public static void init(Activity activity, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new LoadingDialog(activity);
        dialog.setMessage(msg);
    }

    public static void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void onPageFinished() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
