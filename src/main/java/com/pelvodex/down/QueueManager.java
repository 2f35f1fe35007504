/*
 * Runs as a background thread that feeds download and cancel requests to a fixed set of three
 * Downloader slots. addTask puts a task on the download or cancel queue and wakes the thread. Each
 * pass of run removes duplicates, handles cancels, and then hands queued tasks to free
 * downloaders. Between passes the thread sleeps a second while work remains, or waits for a notify
 * when both queues are empty. Downloaders are created lazily in their slot and matched to tasks by
 * DownBean equality among busy ones. When the loop ends, clear cancels everything.
 */
package com.pelvodex.down;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.service.DownService;
import com.pelvodex.down.util.LogManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueManager  extends Thread{
	
	
	// 下载任务队列
	public ConcurrentLinkedQueue<Task> downQueue = null;
	// 取消下载任务队列
	public ConcurrentLinkedQueue<Task> cancelQueue = null;

	// 下载器数组
	public Downloader[] downloader = null;
	// 下载器的个数(最大可同时下载几个任务)
	public int DOWNLOADER_MAX = 3;
	// 是否开始工作
	public boolean running = false;

	// 下载管理器消息监听器
	public ListenerManager listener = null;
	/**
	 * Passed to each new Downloader as its Context.
	 */
	public DownService downService;
	
	/**
	 * 根据给定的服务对象，初始化该队列管理器
	 */
	public QueueManager(DownService downService) {
		downQueue = new ConcurrentLinkedQueue<Task>();
		cancelQueue = new ConcurrentLinkedQueue<Task>();
		downloader = new Downloader[DOWNLOADER_MAX];
		this.downService = downService;
	}

	private void logMessage(String message) {
		LogManager.L(message);
	}

	/**
	 * 删除集合中的重复内容
	 * 
	 * @param queue
	 */
	private void deleteDuplicates(ConcurrentLinkedQueue<?> queue) {

		// Relies on Task equals and hashCode. The first occurrence is kept and later ones are
		// removed in place through the iterator, so queue order is preserved.
		Set<Object> s = new HashSet<Object>();

		for (Iterator<?> it = queue.iterator(); it.hasNext();) {
			if (!s.add(it.next())) {
				it.remove();
			}
		}
	}

	// 遍历暂停队列，找到暂停任务在下载器的位置或下载队列中把该任务删除，并调用分配给下载器的暂停方法
	private void exeCancelTask()
	{
		// 获取暂停队列中的数据
		if( cancelQueue != null && !cancelQueue.isEmpty() ){
			while( cancelQueue.peek() != null ){
				int index = -1;
				// A cancel removes the task from the waiting queue and also cancels any busy
				// downloader running an equal DownBean; both can apply to the same task.
				Task task = cancelQueue.poll();

				//在下载队列中是否包含暂停任务
				if( downQueue != null && !downQueue.isEmpty() && downQueue.contains(task)){
					downQueue.remove(task);
					LogManager.L(""+task.getDownBean().getId()+ " 还在下载等待队列中， " +
							 " 已经被取消");
				}
				
				// 在下载器中寻找暂停节点并调用 暂停方法
				index = getDownLoaderIndex(task.getDownBean());
				if( index != -1 ){
					downloader[index].cancel();
					LogManager.L(
							task.getDownBean().getId()+" 在 "+index + " 中，" +
									" 已通知该下载器取消该任务");
				}
				else if( index == -1 ){
					// A task found nowhere is simply dropped after logging; nothing is reported to
					// the listener.
					if( downQueue == null || downQueue.isEmpty() ){
						LogManager.L(
								task.getDownBean().getId()+" 在下载器 " +
										"和 下载队列中，" +
										"均未发现该任务，直接取消");
					}
				}
				
			}
		}
	}

	// 遍历下载队列，找到在下载队列中，且还没被下载除下载任务分配给下载器下载
	private void exeDownTask()
	{
		// 获取下载队列中的数据
		if( downQueue != null && !downQueue.isEmpty() ){
			// Each pass looks at the head task and walks the slots. It drops the task if an equal
			// one is already running; otherwise it gives the task to the first empty slot or the
			// first idle downloader. If every slot is busy nothing is polled, and the busy-count
			// check below ends the loop.
			while( downQueue.peek() != null ){
			
				// 遍历下载器数组，寻找空闲下载器
				for( int i = 0; i < DOWNLOADER_MAX; i++ ){
					Task task = downQueue.peek();
					int index = getDownLoaderIndex( task .getDownBean());
					if( index !=-1 ){
						downQueue.poll();
						LogManager.L(
								task.getDownBean().getId()+" 任务," +
								"已经在  "+index +" 号下载器中下载" +
										"，改任务无需分配新下载器，只退出下载任务队列");
						// 将此任务从队列中弹出，防止队列重复添加该对象
						break;
					}
					else if( downloader[i] == null ){
						// 根据下载器的号码，新建下载器，并传入监听器
						downloader[i] = new Downloader(i,downService);
						// 为下载器设置监听器
						downloader[i].setListener(listener);

						Task queuedTask = downQueue.poll(); 
						// 将该任务从队列中弹出							
						downloader[i].executeTask(queuedTask);
						
						LogManager.L(
								"创建 " + i+ " 下载器，" +
										"下载 " +queuedTask.getDownBean().getId()+" 任务"
								);
						break;
					}
					else if( !downloader[i].isBusy() ){
						//将任务分配给下载器
						Task queuedTask = downQueue.poll(); 
						// 将该任务从队列中弹出	
						downloader[i].executeTask(queuedTask);
						
						LogManager.
						L( i + " 下载器" +" 空闲中，分配去下载 "+ queuedTask.getDownBean().getId() + " 任务" );
						break;
					}	
				}
				// 所有下载器都在忙，等待下一轮再分配
				if( getDowningNumber() >= DOWNLOADER_MAX ){
					// The remaining tasks stay queued, and run retries them after its one-second
					// sleep.
					break;
				}
			}
			
		}
	}

	// 为队列排重
	private void filerQueue() {

		//下载队列排重
		if (downQueue != null && !downQueue.isEmpty()) {
			deleteDuplicates(downQueue);
		}
		
		//暂停队列排重
		if (cancelQueue != null && !cancelQueue.isEmpty()) {
			deleteDuplicates(cancelQueue);
		}
		
	}

	/**
	 * 获取 空闲下载器号码
	 * 
	 * @param downloader
	 * @return
	 */
	private int getFreeDownloaderIndex(Downloader[] downloader) {
		int index = -1;
		for (int i = 0; i < downloader.length; i++) {
			if (!downloader[i].isBusy()) {
				index = i;
			}
		}
		return index;
	}

	public void addTask(Task task) {
		switch (task.getType()) {
		// Types 1 and 3 both queue a download and type 2 queues a cancel. Any other type is
		// ignored, though the thread is still woken.
		case 1:
			downQueue.offer(task); // 将任务添加到最后位置
			break;
		case 2: // 任务暂停

			cancelQueue.offer(task);
			logMessage(task.getDownBean().getId() + " 任务，已经添加到队列");
			break;
		case 3:
			downQueue.offer(task); // 将任务添加到最后位置
			break;
		}

		// The notify is taken under the same monitor as the wait in run, which rechecks the queues
		// while holding it, so a task offered just before the thread waits is not missed.
		synchronized (this) {
			notify();
		}
	}

	public void clear() {
		// 清空队列
		while( downQueue != null && downQueue.peek() != null ){
			// Waiting tasks are marked WORK_CANCEL as they are drained. The cancel queue is left
			// as it is, and only busy downloaders are cancelled.
			downQueue.poll().setType(Task.WORK_CANCEL);
		}
		
		synchronized (this) {
			notify();
		}
		
		// 停止所有下载器
		for( int i =0 ;i<downloader.length;i++ ){
			if(downloader[i] != null && downloader[i].isBusy()){
				downloader[i].cancel();
			}		
		}
		
	}

	/**
	 * 获取存有任务 bean的下载器号码
	 * 
	 * @param bean
	 * @return
	 */
	public int getDownLoaderIndex(DownBean bean) {
		
		int index = -1; // -1表示没找到对应的下载器
		for (int i = 0; i < DOWNLOADER_MAX; i++) { //开始搜寻下载器
			if (downloader[i] != null) {          //下载器不为空
				Downloader downloader = this.downloader[i];
				DownBean downloadBean = downloader.getDownBean();
				// Idle downloaders keep their last DownBean, so only busy ones count as a match; a
				// null bean never matches.
				if (downloader.isBusy()  //下载器处于忙状态
						&& bean != null && downloadBean.equals(bean)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * 获取当前的下载数量
	 * 
	 * @return
	 */
	public int getDowningNumber() {
		int number = 0;
		for (Downloader d : downloader) {
			if (d != null && d.isBusy()) {
				number++;
			}
		}
		return number;
	}

	/**
	 * 线程执行的主方法
	 */
	@Override
	public void run() {
		
		// 设置管理器初始化为开始工作
		running = true;
		
		while ( running ){
			try{
				// 下载中任务重排
				filerQueue();
				
				//查找 处理停止队列任务
				exeCancelTask();
				//查找 下载队列任务 并分配到合适的下载器下载
				exeDownTask();

				//当队列中都没有任务，就让线程等待，进行同步，释放占有的资源
				if( cancelQueue != null && cancelQueue.isEmpty()
						&& downQueue != null && downQueue.isEmpty() ){
					synchronized (this) {
						// Emptiness is checked again inside the lock before waiting, which pairs
						// with the notify in addTask and clear.
						if( cancelQueue.isEmpty() && downQueue.isEmpty() ){
							wait();
						}
					}
				}
				else{
					// 当队列中还有任务，暂停一秒，进行下一次操作
					Thread.sleep(1000);
				}
			}catch( Exception e ){
				// An error in one pass is logged and the loop goes on with the next pass.
				LogManager.L(e);
			}		
		}
		
		// Reached once running is false; this cancels both the waiting and the active work.
		clear();
		
	}

	public void setListener(ListenerManager listener) {
		this.listener = listener;
	}


}
