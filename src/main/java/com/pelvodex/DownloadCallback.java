package com.pelvodex;

import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;

/**
 * 下载监听的空实现，只需覆写关心的回调
 */
public abstract class DownloadCallback implements DownLoadListener {

	@Override
	public void onDownError(Downloader downloader, int errorType, int errorCode) {
	}

	@Override
	public void onDownProgressChange(Downloader downloader, long progress, long fileSize, long speed) {
	}

	@Override
	public void onDownStart(Downloader downloader) {
	}

	@Override
	public void onVerifyMd5(Downloader downloader) {
	}

	@Override
	public void onVerifyMd5Success(Downloader downloader) {
	}

	@Override
	public void onVerifyMd5Fail(Downloader downloader) {
	}

	@Override
	public void onRequestHijacked(Downloader downloader) {
	}

	@Override
	public void onHijackedIsGood(Downloader downloader) {
	}

	@Override
	public void onPelvoDexDomainNameCorrection(Downloader downloader, boolean domain) {
	}

	@Override
	public void onDownQueueOffer(Task task) {
	}

	@Override
	public void onDownCanceled(Downloader downloader, Task task) {
	}

	@Override
	public void onAppDownFirst(Downloader downloader) {
	}
}
