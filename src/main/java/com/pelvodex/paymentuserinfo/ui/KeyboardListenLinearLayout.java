/*
 * Infers soft-keyboard visibility from layout passes by keeping the largest bottom edge seen; a
 * later bottom that is clearly smaller means the keyboard is shown. The listener gets -1 on the
 * first layout, -3 when shown and -2 when hidden again.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardListenLinearLayout extends LinearLayout {
    /**
     * 定义了一个回调接口，让使用者在外在实现
     */
    public interface OnKeyboardStateChangedListener {
        public void onKeyboardStateChanged(int state);
    }

    public int keyboardHeight;//记录到的最大布局底边位置
    public boolean layoutReady = false;
    public boolean keyboardShown = false;
    public OnKeyboardStateChangedListener listener;

    public KeyboardListenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first pass sets the baseline and reports -1; since the bottom equals the baseline,
        // neither check below fires.
        if (!layoutReady) {
            layoutReady = true;
            this.keyboardHeight = b;
            if (listener != null) {
                listener.onKeyboardStateChanged(-1);
            }
        } else {
            // The baseline only grows, except when the bottom sits less than 50 px under it, where
            // the baseline follows the bottom. For example, baseline 1800 with bottom 1780 becomes
            // 1780, while bottom 1000 keeps 1800 and counts as shown.
            this.keyboardHeight = keyboardHeight < b ? b : keyboardHeight;
            if (keyboardHeight - b < 50) {
                this.keyboardHeight = b ;
            }
        }
        /** 两者都不相等，说明键盘弹出了**/
        if (layoutReady && this.keyboardHeight > b) {
            /** 软键盘已经显示 **/
            keyboardShown = true;
            // Fires on every layout pass while the bottom stays below the baseline, not only on
            // the change.
            if (listener != null)
                listener.onKeyboardStateChanged(-3);
        }
        /** 两者相等，说明键盘隐藏了**/
        if (layoutReady && keyboardShown && this.keyboardHeight == b) {
            // Hidden is reported only after a shown state, once the bottom is back at the
            // baseline.
            keyboardShown = false;
            if (listener != null)
                listener.onKeyboardStateChanged(-2);
        }
    }

    /**
     * 设置监听键盘状态改变的回调函数。
     */
    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }
}
