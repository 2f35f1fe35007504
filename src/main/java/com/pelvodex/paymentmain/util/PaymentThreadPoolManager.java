/*
 * Gives the SDK one shared cached thread pool, which starts threads as tasks arrive and reuses
 * idle ones. stopTask() shuts the pool down for good; nothing recreates it, so later addTask calls
 * are rejected.
 */
package com.pelvodex.paymentmain.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//线程池管理
public class PaymentThreadPoolManager {

	public ExecutorService service;
	public static final PaymentThreadPoolManager manager = new PaymentThreadPoolManager();

	public PaymentThreadPoolManager() {
		// 获取当前手机处理器的数量。
		int no = Runtime.getRuntime().availableProcessors();
		// 以可缓存的方式定义。
		service = Executors.newCachedThreadPool();
	}

	public static PaymentThreadPoolManager getInstance() {
		return manager;
	}

	// 向线程池中添加一个任务
	public void addTask(Runnable runnable) {
		// submit wraps the task in a Future that is not kept, so an exception thrown by the task
		// is held there and not reported.
		service.submit(runnable);
	}

	public void stopTask() {
		service.shutdown();
	}

}
