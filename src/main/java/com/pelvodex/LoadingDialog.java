package com.pelvodex;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示"正在登录.."等提示的等待对话框。
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
