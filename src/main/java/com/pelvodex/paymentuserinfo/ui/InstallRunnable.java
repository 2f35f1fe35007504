/*
 * Runs on the main thread after MD5 verification. It relabels the button "安装" so a later tap
 * reinstalls through ButtonClickListener, then resolves the saved file under the download
 * directory and starts installation.
 */
package com.pelvodex.paymentuserinfo.ui;

import com.pelvodex.down.bean.DownBean;

import java.io.File;

public class InstallRunnable implements Runnable{

	public final DownListener listener;
	public final String fileName;
	public final DownBean downBean;
	
	
	
	public InstallRunnable(DownListener listener, String fileName,
			DownBean downBean) {
		this.listener = listener;
		this.fileName = fileName;
		this.downBean = downBean;
	}



	@Override
	public void run() {
		listener.loader.button.setText("安装");
		File file=new File(listener.loader.downloadDir,fileName);
		listener.loader.installApk(file, downBean);
		
	}

}
