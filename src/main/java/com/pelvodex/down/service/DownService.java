/*
 * Android service that owns a download queue and a listener manager, both built in onCreate, and
 * that bound clients reach through its binder to queue, cancel or count downloads. Every request
 * is wrapped in a Task whose number picks the action, 1 for download, 3 for download-and-clear, 2
 * for cancel, and all of them go through the queue's addTask. The listener setters forward to the
 * manager, so they work only after onCreate has made it.
 */
package com.pelvodex.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelvodex.down.QueueManager;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.listener.DownStatisticsListener;
import com.pelvodex.down.listener.ListenerManager;

public class DownService extends Service {
	public QueueManager mQueueManager = null;
	public ListenerManager listener = null;
	@Override
	public IBinder onBind(Intent intent) {
		return new DownServiceBinder();
	}
	/**
	 * 添加下载任务
	 * @param downBean
	 */
	public void down(final DownBean downBean){
		// Reports the task as queued as soon as it is added; a cancel task gets no such report.
		Task task = new Task(downBean,1);
		mQueueManager.addTask(task);
		listener.onDownQueueOffer(task);
	}
	
	public void downAadClear(final DownBean downBean){
		Task task = new Task(downBean,3);
		mQueueManager.addTask(task);
		listener.onDownQueueOffer(task);
	}
	
	/**
	 * 取消下载任务
	 * @param downBean
	 */
	public void cancelDown(final DownBean downBean){		
		Task task = new Task(downBean,2);
		mQueueManager.addTask(task);
	}
	
	/**
	 * 取消所有下载任务
	 */
	public void cancelDownAll(){		
		mQueueManager.clear();
	}
	
	/**
	 * 获取当前下载任务总数
	 * @return
	 */
	public int getDowningNumber(){
		return mQueueManager.getDowningNumber();
	}
	
	/**
	 * 监听
	 * @param listener
	 */
	public void setListener(DownLoadListener listener){
		this.listener.setListener(listener);
	}
	
	//统计监听
	public void setDownStatisticsListener(DownStatisticsListener listener){
		this.listener.setDownStatisticsListener(listener);
	}
	
	@Override
	public void onCreate() {
		// The manager is given to the queue before start(), so events from the running queue reach
		// it.
		mQueueManager = new QueueManager(this);
		listener = new ListenerManager();
		mQueueManager.setListener(listener);
		mQueueManager.start();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Returns the running instance so a bound client can call its methods directly.
	 */
	public class DownServiceBinder extends Binder {
		public DownService getDownService() {
			return DownService.this;
		}
	}
	

	
}
