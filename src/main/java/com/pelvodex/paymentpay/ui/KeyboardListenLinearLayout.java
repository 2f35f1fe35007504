/*
 * Infers whether the soft keyboard is open from how far its bottom edge moves between layout
 * passes, reporting -1 after the first layout, -3 while the bottom sits 50 pixels or more above
 * the largest bottom seen, and -2 once it returns.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听键盘事件的布局
 * 
 */
public class KeyboardListenLinearLayout extends LinearLayout {

    /**
     * 键盘状态监听 
     */
    public interface KeyboardStateListener {
       
    	/**
    	 * @param state 当前键盘状态：-1初始化，-2隐藏，-3显示
    	 */
        void onKeyboardStateChanged(int state);
    }

    public int maxBottom;                               												// 布局出现过的最大bottom
    public KeyboardStateListener stateListener;         												// 键盘状态监听
    public boolean layoutInitialized = false;											 										// 布局是否完成
    public boolean keyboardShown = false;              												// 键盘是否显示

    public KeyboardListenLinearLayout(Context context) {

        super(context);
    }

    public KeyboardListenLinearLayout(Context context, AttributeSet attrs) {
        
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        
        // The first layout sets the baseline bottom; -1 is reported only if a listener is already
        // registered at that point.
        if (!layoutInitialized) {
            
            layoutInitialized = true;
            maxBottom = b;
            if (null != stateListener) {
                
                stateListener.onKeyboardStateChanged(-1);
            }
            
        } else {
            
            // 记录布局出现过的最大bottom
            maxBottom = maxBottom < b ? b : maxBottom;

            // 差值小于50时视为没有键盘，重置最大bottom
            if (maxBottom - b < 50 ) {
                
                // 没有键盘出现的时候b一定最大
                maxBottom = b;
            }
        }
        // With maxBottom 1800 and b 1000 the gap of 800 marks the keyboard shown, and -3 is
        // reported on every such layout pass, not just the first.
        if (layoutInitialized && maxBottom > b) {
            
            // keyboard opened
            keyboardShown = true;
            if (null != stateListener) {
                
                stateListener.onKeyboardStateChanged(-3);
            }
        }
        // keyboardShown is cleared here, so -2 fires once per close; the reset above makes any gap
        // under 50 count as closed.
        if (layoutInitialized && keyboardShown && maxBottom == b) {
            
            // keyboard closed
            keyboardShown = false;
            if (null != stateListener) {
                
                stateListener.onKeyboardStateChanged(-2);
            }
        }
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        
        this.stateListener = listener;
    }
}
