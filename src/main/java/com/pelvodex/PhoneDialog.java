package com.pelvodex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.TypedResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentuserinfo.VerificationActivity;

/**
 * 修改实名信息前验证绑定手机的对话框：发送短信验证码，验证通过后进入实名认证。
 */
public class PhoneDialog extends BaseDialog {

    public String phone;
    public TextView phoneView;
    public EditText codeInput;
    public View getCodeButton;
    public View updateButton;

    public PhoneDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId("mmy_dialog_verify_phone_number_when_update_id_card"));
        phoneView = (TextView) findViewById(ResourceUtil.getViewId("tv_phone"));
        codeInput = (EditText) findViewById(ResourceUtil.getViewId("et_verify_code"));
        getCodeButton = findViewById(ResourceUtil.getViewId("btn_get_verify_code"));
        updateButton = findViewById(ResourceUtil.getViewId("btn_to_update"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
    }

    public void setPhone(String phone) {
        this.phone = phone;
        phoneView.setText(phone);
    }

    public final void sendCode() {
        getCodeButton.setEnabled(false);
        String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
        AccountFactory.createFactory(getContext()).sendVerifyCode(uid, phone, new TypedResponseCallBack<String>() {
            @Override
            public void onSuccess(String succeed) {
                PaymentToast.ToastShort(getContext(), "验证码已发送");
            }

            @Override
            public void onFail(String error) {
                PaymentToast.ToastShort(getContext(), error);
                getCodeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setEnabled(true);
                    }
                });
            }
        });
    }

    public final void checkCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            PaymentToast.ToastShort(getContext(), "请输入验证码");
            return;
        }
        String uid = PaymentConstants.NOW_LOGIN_USER.getUid();
        AccountFactory.createFactory(getContext()).checkVerifyCode(uid, code, new TypedResponseCallBack<String>() {
            @Override
            public void onSuccess(String succeed) {
                //验证通过，进入实名认证修改信息
                VerificationActivity.startVerification(getContext());
                dismiss();
            }

            @Override
            public void onFail(String error) {
                PaymentToast.ToastShort(getContext(), error);
            }
        });
    }
}
