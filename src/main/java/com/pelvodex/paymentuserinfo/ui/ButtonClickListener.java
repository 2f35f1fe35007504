/*
 * Drives the download button as a state machine keyed on its current text. "下载" (download) and
 * "继续" (continue) send the task's DownBean to the download service and switch the label to "暂停"
 * (pause). "暂停" cancels the task and switches to "继续", and "安装" (install) hands the saved file to
 * the loader's installer. Each branch records a status on the game info: 1 downloading, 2 paused,
 * 3 installing.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.view.View;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;

import java.io.File;

public class ButtonClickListener implements View.OnClickListener{
	public final ShowPauseButtonRunnable runnable;
	public ButtonClickListener(ShowPauseButtonRunnable runnable) {
		this.runnable = runnable;
	}
	
	
	@Override
	public void onClick(View v) {
		// The service is a shared static that is set once the download service binds; until then
		// every tap is ignored.
		if(PaymentCenterInstance.downService!=null){
			
			
		// Labels are compared after trimming, so text set elsewhere must match these exact strings
		// or no branch runs.
		if(runnable.loader.button.getText().toString().trim().equals("下载")){
		PaymentCenterInstance.downService.down(runnable.downloader.getDownBean());
		runnable.loader.button.setText("暂停");
		runnable.loader.gameInfo.setDownStatus(1);
						
		}else if(runnable.loader.button.getText().toString().trim().equals("暂停")){
		PaymentCenterInstance.downService.cancelDown(runnable.downloader.getDownBean());
		runnable.loader.button.setText("继续");
		runnable.loader.button.setBackgroundResource(ResourceUtil.getDrawableId("pay_button_selector_download"));
		runnable.loader.button.setTextColor(runnable.loader.button.getContext().getResources().getColor(ResourceUtil.getColorId("paycenter_big_black")));
		runnable.loader.gameInfo.setDownStatus(2);
		}else if(runnable.loader.button.getText().toString().trim().equals("继续")){
			
			PaymentCenterInstance.downService.down(runnable.downloader.getDownBean());
			runnable.loader.button.setText("暂停");
			runnable.loader.button.setBackgroundResource(ResourceUtil.getDrawableId("pay_button_selector_download"));
			runnable.loader.button.setTextColor(runnable.loader.button.getContext().getResources().getColor(ResourceUtil.getColorId("paycenter_big_black")));
			runnable.loader.gameInfo.setDownStatus(1);
		}else if (runnable.loader.button.getText().toString().trim().equals("安装")) {
			String path=runnable.downloader.getDownBean().getSaveFileName();
			// The path is built the same way InstallRunnable builds it: the loader's download
			// directory plus the DownBean's saved file name.
			File file=new File(runnable.listener.loader.downloadDir,path);
			runnable.listener.loader.installApk(file, runnable.downloader.getDownBean());
			runnable.loader.button.setBackgroundResource(ResourceUtil.getDrawableId("pay_button_selector_download"));
			runnable.loader.gameInfo.setDownStatus(3);
			runnable.loader.button.setTextColor(runnable.loader.button.getContext().getResources().getColor(ResourceUtil.getColorId("paycenter_big_black")));
			
		}
		

	}
	
	}

}
