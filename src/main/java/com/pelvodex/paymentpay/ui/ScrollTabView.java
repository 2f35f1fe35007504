package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose touch interception can be switched off, so child views get drags
 * that would otherwise start a scroll; it intercepts normally while scrollable is true, the
 * default.
 */
public class ScrollTabView extends HorizontalScrollView {
    
    public boolean scrollable = true;
    
    public ScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * 是否可以滑动
     */
    public boolean getIsScrollable() {
        return scrollable;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false, interception is always refused.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
    
    /**
     * 设置是否可滑动
     */
    public void setIsScrollable(boolean flag) {
        scrollable = flag;
    }
}
