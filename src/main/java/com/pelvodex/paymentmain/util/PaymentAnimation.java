package com.pelvodex.paymentmain.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class PaymentAnimation {

	/**
	 * 获取透明动画显现设置
	 * 
	 * @param startAlpha 初始透明度
	 * @param endAlpha 结束时透明度
	 * @param duration 动画持续时间
	 * @param starOffset 动画开始时延迟的时间
	 * @param listener 动画监听者
	 * @return 配置后的动画
	 */
	public static AnimationSet getAlphaShowAnimation(float startAlpha,
													 float endAlpha, int duration, long starOffset,
													 AnimationListener listener) {
		// true makes the set share one interpolator among its children.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha,
				endAlpha);
		alphaAnimation.setDuration(duration);
		// fillAfter keeps the final alpha once the animation ends instead of snapping back.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setStartOffset(starOffset);
		set.addAnimation(alphaAnimation);
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * 获取透明动画消失设置
	 * 
	 * @param startAlpha 初始透明度
	 * @param endAlpha 结束时透明度
	 * @param duration 动画持续时间
	 * @param starOffset 动画开始时延迟的时间
	 * @param listener 动画监听者
	 * @return 配置后的动画
	 */
	public static AnimationSet getAlphaHideAnimation(float startAlpha,
													 float endAlpha, int duration, long starOffset,
													 AnimationListener listener) {
		// Same setup as the show variant; fade direction depends only on the alpha values passed
		// in.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha,
				endAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setStartOffset(starOffset);
		set.addAnimation(alphaAnimation);
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * 获取放大动画消失设置
	 * 
	 * @param fromXScale X轴初始期放大倍数
	 * @param toXScale X轴结束时放大倍数
	 * @param fromYScale Y轴初始期放大倍数
	 * @param toYScale Y轴结束时放大倍数
	 * @param duration 动画持续时间
	 * @param starOffset 动画开始时延迟的时间
	 * @param listener 动画监听者
	 * @return 配置后的动画
	 */
	public static AnimationSet getScaleAmplifyAnimation(float fromXScale,
														float toXScale, float fromYScale, float toYScale,
														int duration, long starOffset, AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		// Pivots at 0.5 of the view's own size, so it scales from the centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale,
				toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		scaleAnimation.setDuration(duration);
		// Without fillAfter the view returns to its original scale when the animation ends.
		scaleAnimation.setStartOffset(starOffset);
		set.addAnimation(scaleAnimation);
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * 获取透明和缩放结合动画消失设置
	 * 
	 * @param fromXScale X轴初始缩放倍数
	 * @param toXScale X轴结束时缩放倍数
	 * @param fromYScale Y轴初始缩放倍数
	 * @param toYScale Y轴结束时缩放倍数
	 * @param pivotXValue X坐标缩放中心点
	 * @param pivotYValue Y坐标缩放中心点
	 * @param duration 动画持续时间
	 * @param listener 动画监听者
	 * @return 配置后的动画
	 */

	public static AnimationSet getScaleHideAnimation(float fromXScale,
													 float toXScale, float fromYScale, float toYScale,
													 float pivotXValue, float pivotYValue, int duration,
													 AnimationListener listener) {
		AnimationSet hidefloatSet = new AnimationSet(true);
		// Pivot values are fractions of the view's own size, e.g. 0.5f and 0.5f for the centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale,
				toXScale, fromYScale, toYScale, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		scaleAnimation.setDuration(duration);
		// The fade is fixed at 1 to 0 over 300 ms, independent of duration, and fillAfter keeps
		// the view invisible afterwards.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		hidefloatSet.addAnimation(alphaAnimation);
		hidefloatSet.addAnimation(scaleAnimation);
		hidefloatSet.setAnimationListener(listener);
		return hidefloatSet;
	}

	/**
	 * 获取缩放显现效果设置
	 * 
	 * @param fromXScale x轴初始期放大倍数
	 * @param toXScale X轴结束时放大倍数
	 * @param fromYScale Y轴初始期放大倍数
	 * @param toYScale Y轴结束时放大倍数
	 * @param pivotXValue X坐标缩放中心点
	 * @param pivotYValue Y坐标缩放中心点
	 * @param duration 动画持续时间
	 * @param starOffset 动画开始时延迟的时间
	 * @param listener 动画监听者
	 * @return 配置后的动画
	 */
	public static AnimationSet getScaleShowAnimation(float fromXScale,
													 float toXScale, float fromYScale, float toYScale,
													 float pivotXValue, float pivotYValue, int duration,
													 long starOffset, AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromXScale,
				toXScale, fromYScale, toYScale, Animation.RELATIVE_TO_SELF,
				pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		scaleAnimation.setDuration(duration);
		// starOffset delays the start; the scale is not kept after the end.
		scaleAnimation.setStartOffset(starOffset);
		set.addAnimation(scaleAnimation);
		set.setAnimationListener(listener);
		return set;
	}

}
