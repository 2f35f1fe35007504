/*
 * Modal captcha prompt that shows the image from CaptchaManager and watches the text box. When the
 * typed text matches the manager's code, ignoring case, it calls the registered CaptchaListener
 * and dismisses itself. Tapping the image replaces it with a fresh getBitmap() result. Dismissal
 * hides the soft keyboard and drops the callback, so a dialog closed without a match never fires
 * it.
 */
package com.pelvodex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

public class CaptchaDialog extends BaseDialog {
    public interface CaptchaListener {
        void onCaptchaPassed();
    }

    /**
     * Nulled after firing and on dismiss, so it is invoked at most once per setCallback.
     */
    public CaptchaListener callback;

    public CaptchaDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId("mmy_dialog_captcha"));
        initViews();
    }

    public void setCallback(CaptchaListener callback) {
        this.callback = callback;
    }

    /**
     * Runs from the constructor after setContentView; each view is looked up by resource name and
     * skipped if missing.
     */
    public final void initViews() {
        final ImageView iv = (ImageView) findViewById(ResourceUtil.getViewId("iv_captcha"));
        if (iv != null) {
            iv.setImageBitmap(CaptchaManager.getInstance().getBitmap());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv.setImageBitmap(CaptchaManager.getInstance().getBitmap());
                }
            });
        }
        final EditText et = (EditText) findViewById(ResourceUtil.getViewId("et_captcha"));
        if (et != null) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Compares only once the input reaches the code length. With a 4-char code,
                    // "ab" keeps a white background and "AbC1" matches "abc1". Longer input that
                    // differs shows the wrong-input border.
                    if (s.length() >= CaptchaManager.getInstance().getCodeLength()) {
                        if (s.toString().toLowerCase().equals(CaptchaManager.getInstance().getCode().toLowerCase())) {
                            // The callback fires before dismiss() is called and is cleared right
                            // after it runs.
                            fireCallbackAndClear();
                            dismiss();
                        } else {
                            et.setBackgroundResource(ResourceUtil
                                    .getDrawableId("mmy_shape_border_captcha_input_wrong"));
                        }
                    } else {
                        et.setBackgroundColor(Color.WHITE);
                    }
                }
            });
            et.requestFocus();
            // The keyboard request goes through the EditText's queue 50 ms later, not at once.
            et.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(et, 0);
                    }
                }
            }, 50);
        }
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                Window w = getWindow();
                if (imm != null && w != null) {
                    imm.hideSoftInputFromWindow(
                            w.getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Once this is cleared, later text changes or fireCallbackAndClear calls can no
                // longer notify the listener.
                callback = null;
            }
        });
    }

    public final void fireCallbackAndClear() {
        if (callback != null) {
            callback.onCaptchaPassed();
        }
        callback = null;
    }
}
