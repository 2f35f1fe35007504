/*
 * Posted on each progress callback. It finds the downloading game's list row by its position
 * relative to the first visible row, then sets that row's progress bar from the byte counts.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.pelvodex.ResourceUtil;

public class ProgressUpdateRunnable implements Runnable{

	public final DownListener listener;
	public final PaymentLoader loader;
	public final long fileSize;
	public final long downSize;
	
	public ProgressUpdateRunnable(DownListener listener, final PaymentLoader loader,final long fileSize,final long downSize) {
		this.listener = listener;
		this.loader = loader;
		this.fileSize = fileSize;
		this.downSize = downSize;
	}

	@Override
	public void run() {
		int visiblePos= listener.loader.listView.getFirstVisiblePosition();
		// 条目相对于第一个可见条目的偏移
		int offset = loader.gameInfo.getPosition() - visiblePos;
		System.out.println("offset:"+offset+",visiblePos:"+visiblePos);
		// 只有在可见区域才更新
		if (offset < 0)
			return;
		// 得到根view
		View rootView = listener.loader.listView.getChildAt(offset);
		if (rootView == null)
			return;
		// 得到进度条对象
		ProgressBar update_pb = (ProgressBar) rootView
				.findViewById(ResourceUtil.getViewId("progressbar"));
		
		update_pb.setMax((int)fileSize);
		update_pb.setProgress((int) downSize);
		
		
		
	}
	

}
