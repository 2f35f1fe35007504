/*
 * Runnable posted to the main thread that shows a long toast saying the download failed and asking
 * the user to check the network.
 */
package com.pelvodex.paymentuserinfo.ui;

import com.pelvodex.paymentmain.util.PaymentToast;

public class DownloadFailToastRunnable implements Runnable{

	public final DownListener listener;
	
	
	public DownloadFailToastRunnable(DownListener listener) {
		this.listener = listener;
	}


	@Override
	public void run() {
		PaymentToast.ToastLong(listener.loader.context, "下载失败,请检查网络连接!");
	}
	
	

}
