/*
 * Fans each download callback out to at most two listeners kept in public fields, skipping
 * whichever is null, so callers can fire events without checking for listeners first. Events split
 * three ways: error, progress, queue-offer and MD5 events go only to the download listener, the
 * request statistics events go only to the statistics listener, and start, cancel, first-download,
 * domain and hijack events go to both. Each setter replaces its slot, so there is never more than
 * one listener of each kind.
 */
package com.pelvodex.down.listener;

import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.Task;

public class ListenerManager implements DownStatisticsListener {
	/**
	 * Receives the user-facing events; null means those events are dropped.
	 */
	public DownLoadListener downLoadListener = null;
	/**
	 * Receives the statistics events and the shared events; null means they are dropped.
	 */
	public DownStatisticsListener statisticsListener = null;
	/**
     * 监听
     * @param listener
     */
    public void setListener(DownLoadListener listener){
    	// Overwrites any earlier listener instead of adding to it.
    	downLoadListener = listener;
    }
    
	//统计监听
	public void setDownStatisticsListener(DownStatisticsListener statisticsListener){
		this.statisticsListener = statisticsListener;
	}
	
	/**
	 * Shared events reach the download listener before the statistics listener.
	 */
	@Override
	public void onAppDownFirst(Downloader downloader) {
		if(downLoadListener != null){
			downLoadListener.onAppDownFirst(downloader);
		}
		if(statisticsListener != null){
			statisticsListener.onAppDownFirst(downloader);
		}
	}

	@Override
	public void onDownCanceled(Downloader downloader, Task task) {
		if(downLoadListener != null){
			downLoadListener.onDownCanceled(downloader,task);
		}
		if(statisticsListener != null){
			statisticsListener.onDownCanceled(downloader , task);
		}
	}

	/**
	 * Errors are not passed to the statistics listener, even when one is set.
	 */
	@Override
	public void onDownError(Downloader downloader, int errorType, int errorCode) {
		if(downLoadListener != null){
			downLoadListener.onDownError(downloader,errorType,errorCode);
		}
	}

	@Override
	public void onDownProgressChange(Downloader downloader, long progress,long fileSize, long speed) {
		if(downLoadListener != null){
			downLoadListener.onDownProgressChange(downloader,progress,fileSize,speed);
		}
	}

	@Override
	public void onDownQueueOffer(Task task) {
		if(downLoadListener != null){
			downLoadListener.onDownQueueOffer(task);
		}
	}

	@Override
	public void onDownStart(Downloader downloader) {
		if(downLoadListener != null){
			downLoadListener.onDownStart(downloader);
		}
		if(statisticsListener != null){
			statisticsListener.onDownStart(downloader);
		}
	}

	/**
	 * The hijack events call the statistics listener first, the reverse of the other shared
	 * events.
	 */
	@Override
	public void onHijackedIsGood(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onHijackedIsGood(downloader);
		}
		if(downLoadListener != null){
			downLoadListener.onHijackedIsGood(downloader);
		}
	}

	@Override
	public void onPelvoDexDomainNameCorrection(Downloader downloader, boolean domain) {
		if(downLoadListener != null){
			downLoadListener.onPelvoDexDomainNameCorrection(downloader,domain);
		}
		if(statisticsListener != null){
			statisticsListener.onPelvoDexDomainNameCorrection(downloader, domain);
		}
	}

	/**
	 * This and the other request callbacks below go only to the statistics listener, and are lost
	 * when none is set.
	 */
	@Override
	public void onRequestContinueDownError(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestContinueDownError(downloader);
		}
	}

	@Override
	public void onRequestContinueDownStart(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestContinueDownStart(downloader);
		}
	}

	@Override
	public void onRequestContinueDownSuccess(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestContinueDownSuccess(downloader);
		}	
	}

	@Override
	public void onRequestDownError(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestDownError(downloader);
		}
	}

	@Override
	public void onRequestDownStart(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestDownStart(downloader);
		}
	}

	@Override
	public void onRequestDownSuccess(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestDownSuccess(downloader);
		}
	}

	@Override
	public void onRequestHijacked(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestHijacked(downloader);
		}
		if(downLoadListener != null){
			downLoadListener.onRequestHijacked(downloader);
		}
	}

	@Override
	public void onRequestIpDown(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestIpDown(downloader);
		}
	}

	@Override
	public void onRequestSourceStation(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestSourceStation(downloader);
		}
	}

	@Override
	public void onRequestStandbyDownError(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestStandbyDownError(downloader);
		}
	}

	@Override
	public void onRequestStandbyDownStart(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestStandbyDownStart(downloader);
		}
	}

	@Override
	public void onRequestStandbyDownSuccess(Downloader downloader) {
		if(statisticsListener != null){
			statisticsListener.onRequestStandbyDownSuccess(downloader);
		}
	}

	/**
	 * MD5 events are passed only to the download listener.
	 */
	@Override
	public void onVerifyMd5(Downloader downloader) {
		if(downLoadListener != null){
			downLoadListener.onVerifyMd5(downloader);
		}		
	}

	@Override
	public void onVerifyMd5Fail(Downloader downloader) {
		if(downLoadListener != null){
			downLoadListener.onVerifyMd5Fail(downloader);
		}
	}

	@Override
	public void onVerifyMd5Success(Downloader downloader) {
		if(downLoadListener != null){
			downLoadListener.onVerifyMd5Success(downloader);
		}
	}
}
