package com.pelvodex;

import android.app.Dialog;
import android.content.Context;

/**
 * 无标题、透明背景的对话框基类。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId("paycenter_notitle_dialog_style"));
    }
}
