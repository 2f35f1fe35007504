/*
 * Loading indicator that inflates a logo image and a circle image and keeps the circle spinning.
 * From API 8 up, the spin is one infinitely repeating rotation. Below that, a single rotation is
 * restarted from its end listener while the animating flag holds. setVisibility starts the spin
 * when the view is shown and stops it when it is hidden.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvodex.ResourceUtil;

public class Loading extends RelativeLayout {

    public ImageView circleView = null;
    /**
     * Parsed once, when the class loads, from the string SDK field.
     */
    public static final int SDK_INT = Integer.parseInt(Build.VERSION.SDK);
    /**
     * Read by the legacy end listener; clearing it stops the restart loop after the current pass.
     */
    public boolean animating = true;

    public Loading(Context context) {
        super(context);
        initView(context);
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Loading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_loading"), this);
        ImageView logoCircleView = (ImageView) findViewById(ResourceUtil.getViewId("iv_logo"));
        logoCircleView.setImageResource(ResourceUtil.getDrawableId("pay_center_loading_logo"));
        circleView = (ImageView) findViewById(ResourceUtil.getViewId("iv_loading_circle"));
        if (SDK_INT >= 8) {
            startRotation(circleView);
        } else {
            startLegacyAnimation(circleView);
        }

    }

    public final void startLegacyAnimation(final ImageView view) {
        animating = true;
        // Ten full turns over 6000 ms at constant speed (600 degrees per second), pivoting on the
        // view's center.
        final RotateAnimation animation = new RotateAnimation(0, 360*10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(6000);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                // Restarting the same animation object loops the rotation without a repeat count.
                if (isAnimating(Loading.this)) {
                    view.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public final void startRotation(ImageView view) {
        animating = true;
        Animation animation=new RotateAnimation(0, 360*10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(6000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    public static boolean isAnimating(Loading layout) {
        return layout.animating;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // Rotations built here never enable fill, so every VISIBLE call starts a fresh
            // rotation, and it uses startRotation on every API level.
            if (circleView.getAnimation() == null || !circleView.getAnimation().isFillEnabled()) {
                startRotation(circleView);
            }
        } else {
            // Newer APIs cancel the repeating animation; older ones clear the flag and let the
            // current pass finish.
            if (SDK_INT >= 8) {
                Animation ani = circleView.getAnimation();
                if (ani != null) {
                    ani.cancel();
                }
            } else {
                animating = false;
            }

        }
        super.setVisibility(visibility);
    }
}
