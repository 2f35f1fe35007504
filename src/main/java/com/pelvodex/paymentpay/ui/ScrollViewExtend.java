/*
 * A ScrollView that by default never intercepts touches, leaving them to its children; setting
 * interceptEnabled to true restores normal ScrollView interception.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    
    public boolean interceptEnabled = false;
    
    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
    
}
