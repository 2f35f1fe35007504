package com.pelvodex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 用给定的内容View创建对话框（不显示），调用者再设置窗口大小后show。
 */
public class DialogFactory {

    public static Dialog createDialog(Context context, View content) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyleId("paycenter_dialogstyle"));
        dialog.setContentView(content);
        return dialog;
    }
}
