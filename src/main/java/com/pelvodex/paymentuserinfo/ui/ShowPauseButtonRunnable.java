/*
 * Runs on the main thread when a download starts. It shows "暂停" with the pause background and gray
 * text, marks the game as downloading, and attaches a new ButtonClickListener in place of any
 * earlier click handler.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.graphics.drawable.Drawable;

import com.pelvodex.ResourceUtil;
import com.pelvodex.down.Downloader;

/**
 * 显示按钮
 * 
 *
 */
public class ShowPauseButtonRunnable  implements Runnable{

	public final DownListener listener;
	public final PaymentLoader loader;
	public final Downloader downloader;
	

	public ShowPauseButtonRunnable(DownListener listener,final PaymentLoader loader,Downloader downloader) {
		this.listener = listener;
		this.loader = loader;
		this.downloader = downloader;
	}


	@Override
	public void run() {
		loader.button.setText("暂停");
		Drawable	drawable=listener.loader.context.getResources().getDrawable(ResourceUtil.getDrawableId("pay_button_selector_download_pause"));
		loader.button.setBackgroundDrawable(drawable);
		int black = loader.button.getContext().getResources()
		.getColor(ResourceUtil.getColorId("paycenter_gray_1"));
		loader.button.setTextColor(black);
		loader.gameInfo.setDownStatus(1);
		loader.button.setOnClickListener(null);
		// The click listener keeps this runnable, so its downloader's DownBean is what later pause
		// and resume taps act on, and its loader's button is what they relabel.
		loader.button.setOnClickListener(new ButtonClickListener(this));
	}
	
	
	
	
	
}
