/*
 * Receives the download service's callbacks, updates shared state and posts UI work onto the
 * loader's main-thread handler, then forwards each event to the loader's optional outer listener.
 * Progress posts ProgressUpdateRunnable, start posts ShowPauseButtonRunnable, and MD5 success
 * posts InstallRunnable and schedules ClearInstallingRunnable. A disconnected-network error posts
 * a toast. Cancel and error clear the outer listener afterwards, so later events for that loader
 * are not forwarded.
 */
package com.pelvodex.paymentuserinfo.ui;

import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.paymentmain.util.PaymentConstants;

/**
 * 下载监听类
 *
 */
public class DownListener implements DownLoadListener {

	public final PaymentLoader loader;
	
	
	public DownListener(PaymentLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onAppDownFirst(Downloader downloader) {
		if(loader.downListener!=null){
			loader.downListener.onAppDownFirst(downloader);
		}
	}

	@Override
	public void onDownCanceled(Downloader downloader, Task task) {
		if(loader.downListener!=null){
			loader.downListener.onDownCanceled(downloader, task);
		}
		loader.setDownListener(null);
	}

	@Override
	public void onDownError(Downloader downloader, int taskId,
			int errorType) {
		System.out.println("错误类型："+errorType);
		downloader.getDownBean().getErrorType();
		//如果下载队列中存在则删除之
		if(PaymentConstants.SOFT_INSTALLING.get(loader.gameInfo.getSoftPack())!=null){
		PaymentConstants.SOFT_INSTALLING.remove(loader.gameInfo.getSoftPack());
		}
		//下载错误状态码
		if(errorType==DOWN_REQUEST_ERROR_NET_DISCONNECTED){
			loader.handler.post(new DownloadFailToastRunnable(this));
		}

		if(loader.downListener!=null){
			loader.downListener.onDownError(downloader, taskId, errorType);
		}
		loader.setDownListener(null);
		
	}

	@Override
	public void onDownProgressChange(Downloader downloader,
			long current, long downSize, long fileSize) {
		System.out.println("正在下载。。。"+current);
		DownBean downBean=downloader.getDownBean();
		// The DownBean id is the game's soft ID as a string, set in sendDownloadTask. It is parsed
		// back to an int and added once to the shared notification id list.
		int notifyId = Integer.valueOf(downBean.getId());
		if(!PaymentConstants.NOTIFY_ID_LIST.contains(notifyId)){
			PaymentConstants.NOTIFY_ID_LIST.add(notifyId);
		}
		// This loader comes from the DownBean tag, not from this listener's field, so progress
		// lands on the game that owns the task; this.loader supplies only the handler and the
		// outer listener.
		PaymentLoader loader=(PaymentLoader) downBean.getTag();
		// Sizes are narrowed to int to match ProgressBar's int max and progress.
		loader.gameInfo.setFileSize((int)fileSize);
		loader.gameInfo.setDownSize((int)downSize);
		//下载状态
		loader.gameInfo.setDownStatus(1);
		try {
			this.loader.handler.post(new ProgressUpdateRunnable(this, loader, fileSize, downSize));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(this.loader.downListener!=null){
			this.loader.downListener.onDownProgressChange(downloader, current, downSize, fileSize);
		}
		
	}

	@Override
	public void onDownQueueOffer(Task task) {
		if(loader.downListener!=null){
			loader.downListener.onDownQueueOffer(task);
		}
	}

	@Override
	public void onDownStart(Downloader downloader) {
		DownBean downBean=downloader.getDownBean();
		PaymentLoader loader=(PaymentLoader) downBean.getTag();
		//下载开始时立即显示暂停按钮
		this.loader.handler.post(new ShowPauseButtonRunnable(this,loader,downloader));

		if(this.loader.downListener!=null){
			this.loader.downListener.onDownStart(downloader);
		}
		
	}

	@Override
	public void onHijackedIsGood(Downloader downloader) {
		if(loader.downListener!=null){
			loader.downListener.onHijackedIsGood(downloader);
		}
		
	}


	@Override
	public void onPelvoDexDomainNameCorrection(Downloader downloader,
			boolean isIntercept) {
		if(loader.downListener!=null){
			loader.downListener.onPelvoDexDomainNameCorrection(downloader,isIntercept);
		}
		
	}

	@Override
	public void onRequestHijacked(Downloader downloader) {
		if(loader.downListener!=null){
			loader.downListener.onRequestHijacked(downloader);
		}
		
	}



	@Override
	public void onVerifyMd5(Downloader downloader) {
		if(loader.downListener!=null){
			loader.downListener.onVerifyMd5(downloader);
		}
		
	}

	@Override
	public void onVerifyMd5Fail(Downloader downloader) {
		if(loader.downListener!=null){
			loader.downListener.onVerifyMd5Fail(downloader);
		}
		
	}

	@Override
	public void onVerifyMd5Success(Downloader downloader) {
	
		PaymentLoader loader=(PaymentLoader) downloader.getDownBean().getTag();
		// Resets the progress bar before the install step; InstallRunnable then relabels the
		// button "安装".
		loader.progressBar.setProgress(0);
		DownBean downBean=downloader.getDownBean();
		final String path=downBean.getSaveFileName();
		//安装
		this.loader.handler.post(new InstallRunnable(this,path,downBean));
		// 5*60*1000 = 300000 ms, which is five minutes.
		this.loader.handler.postDelayed(new ClearInstallingRunnable(this), 5*60*1000);
		if(this.loader.downListener!=null){
			this.loader.downListener.onVerifyMd5Success(downloader);
		}
	}
	
	
	
}
