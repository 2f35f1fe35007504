/*
 * Scheduled five minutes after a verified download, it drops the game's package from the
 * in-progress map unless the installed map holds it, so checkAndStartDownload will accept that
 * package again.
 */
package com.pelvodex.paymentuserinfo.ui;

import com.pelvodex.paymentmain.util.PaymentConstants;

/*
 * 下载到等待安装时，间隔五分钟后删除下载记录
 */
public class ClearInstallingRunnable implements Runnable {
	
	public final DownListener listener;
	
	

	public ClearInstallingRunnable(DownListener listener) {
		this.listener = listener;
	}



	@Override
	public void run() {
		if (PaymentConstants.SOFT_INSTALLED_MAP == null)
			return;
		if (listener.loader.gameInfo != null
				&& !PaymentConstants.SOFT_INSTALLED_MAP
						.containsKey(listener.loader.gameInfo.getSoftPack())) {
			PaymentConstants.SOFT_INSTALLING.remove(listener.loader.gameInfo
					.getSoftPack());
		}
	}
}
