package com.pelvodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.PaymentCenterBindPhone;

/**
 * 带确定按钮的提示对话框（支付验证中的提示）。
 * refresh()后改为提示绑定手机，确定后打开绑定手机页面。
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public TextView titleView;
    public TextView messageView;
    public TextView confirmButton;
    public ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId("paycenter_textview_dialog"));
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(ResourceUtil.getViewId("tv_dialog_title"));
        messageView = (TextView) findViewById(ResourceUtil.getViewId("tv_dialog_msg"));
        confirmButton = (TextView) findViewById(ResourceUtil.getViewId("tv_btn"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 未绑定手机：改为提示绑定手机，确定后打开绑定手机页面并关闭当前页面
     */
    public void refresh() {
        titleView.setText("绑定手机");
        messageView.setText("为了您的账号安全，请绑定手机号");
        confirmButton.setText("去绑定");
        confirmListener = new ConfirmListener() {
            @Override
            public void onConfirm() {
                Activity owner = getOwnerActivity();
                dismiss();
                owner.startActivity(new Intent(owner, PaymentCenterBindPhone.class));
                owner.finish();
            }
        };
    }
}
