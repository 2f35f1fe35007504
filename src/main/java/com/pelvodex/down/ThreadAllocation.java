/*
 * Splits a download of known size into byte ranges and runs one download thread per range on a
 * supplied pool. It then supervises them until every range is done, the task is cancelled, or it
 * fails. startDown picks a thread count, block size and source URLs, has allocationDataDown create
 * and submit the threads, then blocks in monitorDownThread, which loops about once a second. Each
 * pass sums progress and restarts stopped threads over their remaining range, possibly on
 * SpeedManager's fastest URL. It also feeds speed to SpeedManager and reports progress to the
 * listener, which must be set first.
 */
package com.pelvodex.down;

import android.content.Context;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.DownThreadManager;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.util.ComputationalUtil;
import com.pelvodex.down.util.LogManager;
import com.pelvodex.NetworkUtil;
import com.pelvodex.down.listener.DownLoadListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * 线程分配类
 * 
 */
public class ThreadAllocation {
	/**
	 * Must be set through setListener before startDown, since every monitor pass calls it.
	 */
	public ListenerManager listener;
	public final int maxThreadNum = 5;
	/**
	 * Set by cancel; the monitor loop checks it at the top of each pass, before restarting a
	 * thread, and after reporting progress.
	 */
	public boolean isCancle = false;
	public UrlManager um;
	public DataStorageManager dsm;// 数据读写管理
	public DownBean downBean;
	public Context context;
	public SpeedManager sm;// 速度控制管理
	public Downloader downloader;// 下载器类

	public ThreadAllocation(Context context, UrlManager um,
			DataStorageManager dsm, SpeedManager sm, Downloader downloader,
			DownBean downBean) {
		this.um = um;
		this.dsm = dsm;
		this.downBean = downBean;
		this.context = context;
		this.sm = sm;
		this.downloader = downloader;
	}

	private void logMessage(String message) {
		LogManager.L(message);
	}

	private void logThrowable(Throwable e) {
		LogManager.L(e);
	}

	/**
	 * 按线程数分配数据，返回线程控制管理类
	 * 
	 * @param threadNum
	 *            线程数
	 * @param size
	 *            文件总大小
	 * @param block
	 *            每个线程下载的数据大小
	 * @throws MalformedURLException
	 */
	private DownThreadManager[] allocationDataDown(Downloader downloader,
			ExecutorService pool, long size, int threadNum, long block,
			String[] downLoadURL) throws MalformedURLException {
		// Random offset into the URL list so downloads start on varying sources, with consecutive
		// threads taking consecutive URLs modulo the list length.
		int urlArrayNo = new Random().nextInt(100);// 随机选取起始地址
		DownThreadManager[] downThreadArray = null;
		// Stored resume positions indexed by thread number; needs at least threadNum entries.
		long[] position = dsm.getDownloadPositionById(downBean.getId(),
				downBean.getDataType());// 获取下载记录长度
		logMessage(downloader.getId() + " 号下载器," + downBean.getId() + "  本次任务为："
				+ threadNum + "线程下载");
		downThreadArray = new DownThreadManager[threadNum];
		for (int i = 0; i < threadNum; i++) {
			// Thread 0 starts at 0 and thread i at i*block+1, ending at block*(i+1) capped at
			// size. For example, size 10 with 3 threads gives block 4 and ranges 0-4, 5-8 and
			// 9-10.
			long tem_startPosition = (i == 0) ? 0 : i * block + 1;
			long startPosition = (i == 0) ? 0 : i * block + 1;
			// A stored position past the range start means earlier progress, so the thread resumes
			// there.
			startPosition = startPosition >= position[i] ? startPosition
					: position[i];// 实际下载起点
			long endPosition = block * (i + 1);
			if(endPosition > size)
				endPosition = size ;
			// 最后一个线程负责到结尾
			if (i == threadNum - 1)
				endPosition = size;
			logMessage(downloader.getId() + " 号下载器," + downBean.getId()
					+ "   " + i + " 号，线程" + "下载到的数据大小为 -> "
					+ (startPosition - tem_startPosition)
					+ "  tem_startPosition = " + tem_startPosition
					+ "  startPosition =  " + startPosition + "    endPosition = "
					+ endPosition);
			String urlsingle = downLoadURL[(i + urlArrayNo) % downLoadURL.length];
			FileDownloadThread single = new FileDownloadThread(downloader, um,
					dsm, downBean, i, new URL(urlsingle), downBean.getSaveFile(), startPosition,
					endPosition, startPosition);
			downThreadArray[i] = new DownThreadManager(i, 0, single);
			// 如果开始位置大于等于结束位置，则表明下载完成.
			if (endPosition > startPosition) {
				downThreadArray[i].setOldPosition(startPosition);
				pool.execute(downThreadArray[i].getDownThread());
			} else {
				downThreadArray[i].getDownThread().setFinishedWord(true);
			}
			logMessage(downloader.getId() + " 号下载器," + downBean.getId()
					+ "   " + i + "号线程，数据源  \n" + "-> " + urlsingle + "\n");
		}
		return downThreadArray;
	}

	/**
	 * 获取 下载的线程值
	 * 
	 * @param dataURLString
	 * @param size
	 *            文件大小 字节
	 * @return 下载 线程值，最大为5
	 */
	private int getDownThreadNumber(String dataURLString, long size) {
		// Uses whole megabytes by integer division: under 1 gives one thread, under 9 gives three,
		// and otherwise five. For example, 8.5 MB gives sizeM 8 and three threads.
		int result = 1;
		// 以M为单位
		long sizeM = size / 1024 / 1024;
		if (1 > sizeM)// 如果小于1M
			result = 1;
		else if (9 > sizeM)// 如果小于9M
			result = 3;
		else
			// 大于9M，最大线程五个
			result = 5;
		return result;
	}

	/**
	 * 获取 单个线程下载的 文件大小
	 * 
	 * @param dataURLString
	 * @param threadCount
	 *            下载线程总数
	 * @param size
	 *            文件总大小
	 * @return 单个线程下载的 文件大小
	 */
	private long getblockSize(String dataURLString, int threadCount, long size) {
		// Ceiling division so the blocks cover the whole file, e.g. 10 bytes over 3 threads gives
		// 4.
		long block = size % threadCount == 0 ? size / threadCount : size
				/ threadCount + 1;
		return block;
	}

	/**
	 * 返回当前是否 有取消请求
	 * 
	 * @return 是取消请求
	 */
	private boolean isCancel() {
		return isCancle;
	}

	private void monitorDownThread(long size, int threadNum, long block,
			String[] downLoadURL, DownThreadManager[] downThreadArray,
			ExecutorService pool) throws Exception {
		// 上一次检查时的下载位置
		long lastPosition = size % threadNum;
		Random random = new Random();
		boolean finished = false;
		int downloadedAllTime = 0;// 循环次数，每次约一秒
		int nodataTime = 0;// 表示 所有的线程都暂停了 或者阻塞了。没有数据传输，如果一直下，
							// 当这个值 >= 15 则任为下载失败
		// 当没有全部下载完成，并且 当前没有取消下载的请求时，进入循环
		while (!finished && !isCancel()) {
			downloadedAllTime++;
			// 下载的数据大小
			long tempCurPosition = size % threadNum;
			for (int i = 0; i < downThreadArray.length; i++) {
				if (i == 0) {
					FileDownloadThread download = downThreadArray[i]
							.getDownThread();// 0号线程下载的文件大小
					tempCurPosition += download.getCurPosition() - 0;// 每个线程的差值
					downThreadArray[i].setCurPosition(download.getCurPosition());
				} else {
					tempCurPosition += downThreadArray[i].getDownThread()
							.getCurPosition()
							- downThreadArray[i - 1].getDownThread()
									.getEndPosition();// 每个线程的差值
					downThreadArray[i].setCurPosition(downThreadArray[i]
							.getDownThread().getCurPosition());
				}

				// 判断所有线程是否完成.如果没完成并且线程已经停止了
				if (!isCancel() && downThreadArray[i].getDownThread().isFinished() && !downThreadArray[i].getDownThread().isFinishedWord()) {
						if (NetworkUtil.isNetworkAvailable(context)) {
						// 查看数据库中的文件位置
						long[] position = dsm.getDownloadPositionById(
								downBean.getId(), downBean.getDataType());
						// 找出哪一个线程在下载
						int threadID = downThreadArray[i].getDownThread()
								.getThread_id();
						// 更新该线程的下载错误次数
						downThreadArray[threadID]
								.setErrorNumber(downThreadArray[threadID]
										.getErrorNumber() + 1);
						// 如果错误超过8次则放弃
						if (downThreadArray[threadID].getErrorNumber() > 8)
							throw new DownException(
									6,
									downBean.getId()
											+ "   "
											+ threadID
											+ " 号线程，错误次数太多了，算了吧，放弃！！等待整个任务重启!\n"
											+ "引用的下载地址："
											+ downThreadArray[threadID]
													.getDownThread()
													.getUrl().toString());
						// Recomputes the range the same way as allocationDataDown, taking the
						// later of range start and stored position. The cap gives the last thread
						// the file end, since block*threadNum is never below size.
						long tem_startPosition = (threadID == 0) ? 0
								: threadID * block + 1;// 开始点
						// 实际 下载开始位置
						long startPosition = tem_startPosition >= position[threadID] ? tem_startPosition
								: position[threadID];// 实际下载起点
						// 获取本次 下载的结束位置
						long endPosition = block * (threadID + 1);// 结束点
						if(endPosition > size)
							endPosition = size ;

						if (startPosition < endPosition) {// 如果因为各种未知原因停止了，那么再次开启下载
							logMessage(downloader.getId() + " 号下载器,"
									+ downBean.getId() + "   " + threadID
									+ "号线程，错误次数： "
									+ downThreadArray[threadID]
											.getErrorNumber()
									+ " 未完成分配的下载任务提前停止，现重新开启，继续下载..\n");
							String url = downThreadArray[threadID]
									.getDownThread().getUrl().toString();// 旧的地址
							// 随机获取一个地址
							String updateUrl = downLoadURL[random.nextInt(11)
									% downLoadURL.length];
							String highSpeedUrl = sm.getHighSpeedUrl();// 获取高速地址
							if (highSpeedUrl != null
									&& highSpeedUrl.length() > 0
									&& !url.equals(highSpeedUrl)) {
								logMessage(threadID + "号线程，使用高速地址...\n");
								updateUrl = highSpeedUrl;
							}
							logMessage(downloader.getId() + " 号下载器,"
									+ downBean.getId() + "   " + threadID
									+ "号线程，数据源 \n" + "-> " + updateUrl + "\n");
							FileDownloadThread resumeThread = new FileDownloadThread(
									downloader, um, dsm, downBean, threadID,
									new URL(updateUrl), downBean.getSaveFile(), startPosition,
									endPosition, startPosition);
							// Resetting the old position and tick count lets SpeedManager measure
							// the new thread from its own start.
							downThreadArray[threadID]
									.setOldPosition(startPosition);
							downThreadArray[threadID]
									.setDownThread(resumeThread);
							downThreadArray[threadID].setDownTimes(0);
							pool.execute(downThreadArray[threadID].getDownThread());// 下载刚才没有下完的部分
						} else {// 表示 该线程确实已经完成任务
							// Marking done lets the completion count below include this thread.
							downThreadArray[i].getDownThread().setFinishedWord(
										true);
								
						}
					} else {
						downBean.setErrorType(DownLoadListener.DOWN_REQUEST_ERROR_NET_DISCONNECTED);// 没有网络
					}

				}

			}
			int finishedThreadCount = 0;
			// Stops at the first unfinished thread, so the count reaches the array length only
			// when all are done.
			for (int i = 0; i < downThreadArray.length; i++) {
				if(!downThreadArray[i].getDownThread().isFinishedWord())
					break;
				finishedThreadCount++;
			}

			// 所有 线程已经结束
			if (finishedThreadCount == downThreadArray.length) {
				finished = true;// 执行完毕
				// Records the finished state in storage before leaving the loop.
				dsm.updateThreadState(2,
						downBean.getId(), downBean.getDataType());
				break;
			}
			if (downloadedAllTime == 1) {
				lastPosition = tempCurPosition;
			}
			// Bytes gained since the previous pass, about one second apart. Zero or less counts as
			// a pass with no data, and 15 such passes in a row throw DownException.
			int diff = (int) (tempCurPosition - lastPosition);// 下载的数据量
			if (diff <= 0) {
				nodataTime++;
				diff = 0;// 为了防止中途由于 暂停或者停止，而出现一个负数，影响平均速度
			} else {
				nodataTime = 0;
			}
			// The speed is averaged before checkHighSpeed advances each thread's tick count.
			int speed = sm.getDownSpeed(downloadedAllTime, diff);// 平均速度
			sm.checkHighSpeed(downThreadArray);// 检查最快的下载连接
			// 通知目前已经下载完成的数据长度
			logMessage(downloader.getId() + " 号下载器," + downBean.getId() + "下载进度："
					+ tempCurPosition * 100 / size + "  下载速度：  "
					+ ComputationalUtil.getDownloadSpeed(speed));
			downBean.setDownloadSpeed(speed);
			downBean.setProgress(tempCurPosition);
			listener.onDownProgressChange(downloader, speed, tempCurPosition,
					size);
			if (isCancel())
				break;
			if (nodataTime >= 15) {// 连续15秒 都没有 数据传输
				downBean.setErrorType(DownLoadListener.DOWN_ERROR_NOT_DATA);
				throw new DownException(7, downBean.getId() + "连续15秒 没有任何的数据");
			}
			Thread.sleep(1 * 1000);// 休息1秒
			// Updated after the sleep so the next difference covers this interval.
			lastPosition = tempCurPosition;

		}// while
			// 表示 已经下载完毕，修改所有线程的 取消状态
		for (int i = 0; i < downThreadArray.length; i++) {
			downThreadArray[i].getDownThread().setCancle(true);

		}
		logMessage(downloader.getId() + " 号下载器," + downBean.getId() + ": 消耗了："
				+ downloadedAllTime + "秒");
		if (!finished && !isCancel()) {// 如果没有全部下载完成，并且 当前不是被取消状态
			throw new Exception(downBean.getId() + " 检测到下载已经结束，但是任务却没有完成!!");
		}

	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		isCancle = true;
	}

	/**
	 * 获取线程数量的接口
	 * 
	 * @param dataURLString
	 *            真实数据地址
	 * @param size
	 *            文件大小
	 * @return 线程数
	 */
	public int getThreadNum(String dataURLString, long size) {
		int threadNum = 1;
		// Stays single-threaded unless UrlManager allows several threads.
		if (um.isMultiThread()) {
			threadNum = getDownThreadNumber(dataURLString, size);
		}
		return threadNum;
	}

	/**
	 * 设置下载监听
	 * 
	 * @param listener
	 */
	public void setListener(ListenerManager listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载线程
	 * 
	 * @throws Exception
	 */
	public void startDown(ExecutorService pool) throws Exception {
		long size = downBean.getSize();
		int threadNum = getThreadNum(downBean.getLink(), downBean.getSize());
		long block = getblockSize(downBean.getLink(), threadNum, size);
		// Threads index this list modulo its length, so it must be non-empty.
		String[] downLoadURL = um.getDownURL(downBean.getLink());
		DownThreadManager[] downThreadArray = allocationDataDown(downloader, pool, size, threadNum,
				block, downLoadURL);
		// Blocks the caller until the monitor loop ends or throws.
		monitorDownThread(size, threadNum, block, downLoadURL,// 检查线程是否完成
				downThreadArray, pool);
	}
}
