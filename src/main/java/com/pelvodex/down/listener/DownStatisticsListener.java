/*
 * Adds statistics callbacks to the download events: one each for a source request and an IP
 * download, and start, success and error callbacks for plain, continued and standby requests. It
 * also redeclares the two inherited hijack callbacks.
 */
package com.pelvodex.down.listener;

import com.pelvodex.down.Downloader;

public interface DownStatisticsListener extends DownLoadListener{
	
	
	public void onRequestSourceStation(Downloader downloader);
	
	
	public void onRequestDownStart(Downloader downloader);
	
	
	public void onRequestDownSuccess(Downloader downloader);
	
	
	public void onRequestDownError(Downloader downloader);
	
	
	public void onRequestIpDown(Downloader downloader);
	
	
	@Override
	public void onRequestHijacked(Downloader downloader);
	
	
	@Override
	public void onHijackedIsGood(Downloader downloader);
	
	public void onRequestContinueDownStart(Downloader downloader);
	
	public void onRequestContinueDownSuccess(Downloader downloader);
	
	public void onRequestContinueDownError(Downloader downloader);
	
	public void onRequestStandbyDownStart(Downloader downloader);
	
	public void onRequestStandbyDownSuccess(Downloader downloader);
	
	public void onRequestStandbyDownError(Downloader downloader);
}
