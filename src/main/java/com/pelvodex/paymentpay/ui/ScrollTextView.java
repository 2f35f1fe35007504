/*
 * Counts a number up from 0 to a target in steps of about a twentieth, showing each step with two
 * decimals. setValue resets the count and sends message 1 to AnimHandler. The handler shows the
 * current value, advances it and re-sends itself every 50 ms until the target is reached, then
 * shows the exact target.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ScrollTextView extends TextView {
    
    public double step; // 步长
    public double value; // 设置的值
    public double currentValue; // 目前的值
    public double targetValue; // 目标值
    public boolean running;
    public int speed = 1;
    public DecimalFormat formatter = new DecimalFormat("0.00");
    public Handler handler = new AnimHandler();
    
    public ScrollTextView(Context context) {
        super(context);
    }
    
    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredHeight();
    }
    
    public void setLocHeight(int width) {
    }
    
    /**
     * 设置要显示的值
     * 
     * @param value
     */
    public void setValue(double value) {
        currentValue = 0;
        targetValue = isShown() ? value : 0;
        this.value = value;
        // The step is rounded to two decimals, so 10 gives 0.5. When rounding yields 0, as with
        // 0.01 giving 0.0005 and then 0.00, the unrounded step is restored so the count still
        // advances.
        step = value / 20.0; // 步长设置
        step = new BigDecimal(step).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 保留2位小数，四舍五入
        if (step == 0) {
            step = value / 20.0;
        }
        speed = 1;
        targetValue = this.value;
        handler.sendEmptyMessage(1);
    }
    
    public class AnimHandler extends Handler {
        
        public AnimHandler() {
        }
        
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                // The value is shown before it is incremented, so 10 runs 0.00, 0.50, ... 9.50 and
                // then the exact 10.00 about a second later. A value of 0 or below fails this test
                // at once and shows the target directly.
                if (speed * currentValue < targetValue) {
                    running = true;
                    setText(formatter.format(currentValue));
                    currentValue += step * speed;
                    handler.sendEmptyMessageDelayed(1, 50);
                } else {
                    running = false;
                    setText(formatter.format(targetValue));
                }
            }
        }
    }
}
