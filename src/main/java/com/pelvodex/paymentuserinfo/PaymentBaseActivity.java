/*
 * Activity base that can finish itself when a touch-down lands outside its window; this happens
 * only when finishOnTouchOutside is set to true.
 */
package com.pelvodex.paymentuserinfo;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvodex.paymentmain.ui.ZeusBaseActivity;

public class PaymentBaseActivity extends  ZeusBaseActivity{
    public boolean finishOnTouchOutside=false;
    public final boolean isTouchOutside(MotionEvent motionEvent) {
        int x=(int)motionEvent.getX();
        int y=(int)motionEvent.getY();
        // Coordinates are relative to the window, so a touch counts as outside only when it lies
        // past the decor view's edges by more than the slop. For example, with a slop of 8 and a
        // width of 400, x = 409 counts but x = 405 does not.
        int slop=ViewConfiguration.get(this).getScaledWindowTouchSlop();
        View decorView =getWindow().getDecorView();
        return (x<-slop)||(y<-slop)||(x>(decorView.getWidth()+slop))||(y>(decorView.getHeight()+slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.finishOnTouchOutside&&(event.getAction()==MotionEvent.ACTION_DOWN)&&(this.isTouchOutside(event))){
            this.finish();
            return true;
        }
        return false;
    }
}
