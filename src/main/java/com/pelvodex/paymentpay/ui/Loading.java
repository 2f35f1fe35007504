/*
 * Shows a loading panel: it inflates a layout, sets a logo image and keeps a circle image spinning
 * from the moment it is constructed. On platform level 8 and above the spin is one animation set
 * to repeat forever. On older levels it is a single ten-turn pass that the end listener restarts
 * while `rotating` is true. `setVisibility` ties the spin to visibility: showing may start a new
 * spin, and hiding cancels the animation or clears `rotating` so the next pass is not restarted.
 */
package com.pelvodex.paymentpay.ui;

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

	/**
	 * Parsed once, when the class loads, from the platform's string form of the level; both
	 * initView and setVisibility compare it with 8 to pick a strategy.
	 */
	public static final int sdkVersion = Integer
			.parseInt(Build.VERSION.SDK);

	public ImageView loadingCircle = null;
	/**
	 * Only the end listener installed by rotateWithRestart reads this; clearing it lets the
	 * current pass finish without a restart.
	 */
	public boolean rotating = true;

	public Loading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public Loading(Context context) {
		super(context);
		initView(context);
	}

	public final void initView(Context context) {
		LayoutInflater
				.from(context)
				.inflate(ResourceUtil.getLayoutId("paycenter_loading"), this);
		((ImageView) findViewById(ResourceUtil.getViewId("iv_logo")))
				.setImageResource(ResourceUtil
						.getDrawableId("pay_center_loading_logo"));
		loadingCircle = (ImageView) findViewById(ResourceUtil
				.getViewId("iv_loading_circle"));
		if (sdkVersion >= 8) {
			rotateForever(loadingCircle);
		} else {
			rotateWithRestart(loadingCircle);
		}
	}

	// Older platforms: restart the animation by hand each time it ends
	public final void rotateWithRestart(final ImageView imageView) {
		rotating = true;
		// Rotates 0 to 3600 degrees, ten full turns, around the image's own center; over 6000 ms
		// with a linear interpolator that is one turn every 600 ms at constant speed.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 3600,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateAnimation.setDuration(6000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotateAnimation);

		// On each end, the same animation object is restarted on the same view for as long as
		// `rotating` stays true.
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (rotating) {
					imageView.startAnimation(animation);
				}
			}
		});
	}

	public final void rotateForever(final ImageView imageView) {
		rotating = true;
		RotateAnimation rotateAnimation = new RotateAnimation(0, 3600,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateAnimation.setDuration(6000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// INFINITE repeat keeps the spin going without a listener, so `rotating` has no effect on
		// this path.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			// A fresh infinite spin starts only when the circle has no animation attached or the
			// attached one does not have fill enabled.
			if (loadingCircle.getAnimation() == null
					|| !loadingCircle.getAnimation().isFillEnabled()) {
				rotateForever(loadingCircle);
			}
			break;
		default:
			// Level 8 and above cancels the attached animation directly; older levels only clear
			// the flag, so the circle finishes its current pass before it stops.
			if (sdkVersion >= 8) {
				Animation animation = loadingCircle.getAnimation();
				if (animation != null) {
					animation.cancel();
				}
			} else {
				rotating = false;
			}
			break;
		}

		// The superclass call runs after the animation state is changed, for every visibility
		// value.
		super.setVisibility(visibility);
	}
}
