/*
 * Dialog with user name and password fields, cancel and submit buttons, and an icon that shows or
 * hides the password. onCreate inflates the layout and binds the views and their click handlers.
 * onClick then tells the three clickable views apart by identity. Submitting with either field
 * empty shows a toast; otherwise a task is queued on the payment thread pool.
 */
package com.pelvodex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;

public class EmailLoginDialog extends Dialog implements View.OnClickListener {

    /**
     * These view fields stay null until onCreate binds them, so onClick depends on onCreate having
     * run.
     */
    public Button cancelButton = null;
    public Button submitButton = null;
    public EditText userNameInput = null;
    public EditText passwordInput = null;
    public ImageView passwordToggleView = null;

    /**
     * Tracks which input type the password field currently has; it starts hidden.
     */
    public boolean passwordVisible = false;

    public Context context = null;

    public int type;

    public final void hideKeyboard() {
        KeyboardUtil.hideKeyboard(context);
    }

    public EmailLoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public EmailLoginDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancel();
        }
        if (v == submitButton) {
            final Editable userName = userNameInput.getText();
            final Editable passText = passwordInput.getText();
            // Empty means a null Editable or a zero-length string; whitespace-only input passes.
            if (passText == null || passText.toString().equals("") || userName == null || userName.toString().equals("")) {
                PaymentToast.ToastLong(context, "请将信息填写完整~");
            } else {
                Runnable work = new Runnable() {
                    @Override
                    public void run() {

                    }
                };
                PaymentThreadPoolManager.getInstance().addTask(work);
            }
        }

        if (v == passwordToggleView) {
            // The state is flipped first, then the input type and icon are set to match the new
            // state.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggleView.setImageResource(ResourceUtil.getDrawableId("pay_display_password"));
            } else {
                // Hidden mode combines the text class with the password variation.
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordToggleView.setImageResource(ResourceUtil.getDrawableId("pay_undisplay_password"));
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, since Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(ResourceUtil.getLayoutId("paycenter_dialog_login_email"), null);
        setContentView(view);

        cancelButton = (Button) findViewById(ResourceUtil.getViewId("btn_mail_cancel"));
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(ResourceUtil.getViewId("btn_mail_submit"));
        submitButton.setOnClickListener(this);
        userNameInput = (EditText) findViewById(ResourceUtil.getViewId("et_mail_user_name"));
        passwordInput = (EditText) findViewById(ResourceUtil.getViewId("et_mail_password"));
        passwordToggleView = (ImageView) findViewById(ResourceUtil.getViewId("iv_mail_display_pass"));
        passwordToggleView.setOnClickListener(this);

        new Handler(context.getMainLooper());
        // Works through the stored context rather than this dialog's window.
        hideKeyboard();
    }
}
