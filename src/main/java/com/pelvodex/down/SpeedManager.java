/*
 * Splits download supervision into two jobs: judging each thread's speed and keeping a rolling
 * average of overall speed. checkHighSpeed is called once per monitor pass with the thread
 * managers. It advances each unfinished thread's tick count. Every checkHighSpeedTimes ticks it
 * compares the bytes a thread gained since its old position against minDownSize and against 60% of
 * the fastest thread. It cancels threads that fall short and records the fastest thread's URL in
 * highSpeedUrl. getDownSpeed keeps per-second samples in sizeMap and averages them, and the
 * restart logic reads highSpeedUrl through getHighSpeedUrl.
 */
package com.pelvodex.down;

import com.pelvodex.down.bean.DownThreadManager;
import com.pelvodex.down.util.LogManager;

import java.util.HashMap;
import java.util.Map;

public class SpeedManager {

	/**
	 * Null until the first check fires, then overwritten with the fastest thread's URL on each
	 * check, so readers must handle null.
	 */
	public String highSpeedUrl = null;
	/**
	 * Holds at most five samples keyed by the second modulo 5, so a new sample overwrites the one
	 * from five seconds earlier.
	 */
	public Map<String, Integer> sizeMap = null;
	/**
	 * Bytes a thread must gain per check window to keep running; it is also the floor below which
	 * the 60%-of-fastest rule is not applied.
	 */
	public int minDownSize = 2 * 1024;// 不小于2k
	/**
	 * Number of checkHighSpeed calls between checks; at one call per second this is seconds.
	 */
	public int checkHighSpeedTimes = 10;// 检查高速地址的时间（秒） 默认10秒

	public SpeedManager() {
		sizeMap = new HashMap<String, Integer>();
	}

	private void logMessage(String message) {
		LogManager.L(message);
	}

	private void logThrowable(Throwable e) {
		LogManager.L(e);
	}

	/**
	 * @param downThreadArray
	 *            线程管理数组
	 * @return 获取下载速度最快的线程的 大小和 线程数组的 序号
	 */
	private long[] getHighSpeed(DownThreadManager[] downThreadArray) {
		// One rate per thread: bytes between its current and write positions divided by its tick
		// count, e.g. 40960 bytes over 10 ticks gives 4096. Threads with zero ticks keep rate 0.
		long[] result = new long[downThreadArray.length];
		for (int i = 0; i < downThreadArray.length; i++) {
			int times = downThreadArray[i].getDownTimes();
			long size = downThreadArray[i].getDownThread().getCurPosition()
					- downThreadArray[i].getDownThread().getWritePosition();
			if (times != 0)
				result[i] = size / times;
		}
		return maxSizeAndIndex(result);

	}

	/**
	 * @param sizes
	 *            各线程的平均下载量
	 * @return 最大值 和最大值的 序号
	 */
	private long[] maxSizeAndIndex(long[] sizes) {
		long[] result = new long[2];// 第一个位置为大小 第二个位置为 序号
		for (int i = 0; i < sizes.length; i++) {
			// Strict less-than keeps the first index on ties. When no entry is positive the result
			// stays {0, 0}, so index 0 is reported as fastest.
			if (result[0] < sizes[i]) {
				result[0] = sizes[i];
				result[1] = i;
			}
		}
		return result;
	}

	/**
	 * 检查高速地址
	 * 
	 * @param downThreadArray
	 *            线程管理数组
	 */
	public void checkHighSpeed(DownThreadManager[] downThreadArray) {
		for (int i = 0; i < downThreadArray.length; i++) {
			// Read before the increment below, so the check uses the count from earlier calls;
			// threads marked finished stop counting.
			int times = downThreadArray[i].getDownTimes();
			if (!downThreadArray[i].getDownThread().isFinishedWord())
				downThreadArray[i].setDownTimes(downThreadArray[i]
						.getDownTimes() + 1);
			logMessage("检查高速下载地址，当前下载  downTimes = " + times + " 限定检查时间 checkHighSpeedTimes = " + checkHighSpeedTimes);
			// Fires at each multiple of checkHighSpeedTimes, e.g. ticks 10, 20, 30 with the
			// default of 10.
			if (times != 0 && times % checkHighSpeedTimes == 0) {
				// 数据大小
				long curPosition = downThreadArray[i].getCurPosition();
				long tempDownSize = curPosition
						- downThreadArray[i].getOldPosition();
				logMessage(i + " 号，下载时间已到 检测的时间  tempDownSize = " + tempDownSize);
				if (tempDownSize < minDownSize) {// 未达到要求
					logMessage(i + " 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每"
							+ 10 + "秒的速度检测");
					// Finished-but-not-done is the state the monitor loop restarts from the stored
					// position; zeroing the tick count starts a fresh window.
					downThreadArray[i].getDownThread().setFinished(true);// 暂停
					downThreadArray[i].getDownThread().setCancle(true);
					downThreadArray[i].setDownTimes(0);
					long[] high = getHighSpeed(downThreadArray);// 获取最好的下载地址

					int index = (int) high[1];// 高速地址的线程序号
					String url = downThreadArray[index].getDownThread()
							.getUrl().toString();
					logMessage(index + " 号下载最快，下载数据为：" + high[0]
							+ "  数据源：" + url);
					highSpeedUrl = url;
				} else {// 检测下载地址是否够快
					long[] high = getHighSpeed(downThreadArray);// 获取最好的下载地址
					int index = (int) high[1];// 高速地址的线程序号
					long size = high[0];// 获取高速地址 的速度
					String url = downThreadArray[index].getDownThread()
							.getUrl().toString();
					logMessage(index + " 号下载最快，下载数据为：" + high[0]
							+ "  数据源：" + url);
					highSpeedUrl = url;
					if (index == i)// 当前这个线程就是 高速地址
						downThreadArray[i].setOldPosition(curPosition);
					else {// 当前地址不是高速地址。
						String currentUrl = downThreadArray[i].getDownThread()
								.getUrl().toString();// 当前下载地址
						// Window bytes divided by the whole tick count, e.g. 30720 bytes at times
						// 10 gives 3072.
						int avgSpeed = (int) (tempDownSize / times);// 当前下载平均速度
						// 60% of the fastest rate, e.g. 10000 gives 6000. The thread is cancelled
						// only when it is below this, this exceeds minDownSize, and it uses a
						// different URL from the fastest thread.
						int check = (int) (size * 0.6);
						logMessage("size * 0.6 = " + check + "     " + avgSpeed);
						if (check > avgSpeed && check > minDownSize
								&& !url.equals(currentUrl)) {
							logMessage(i + " 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每"
									+ 10 + "秒的速度检测");
							downThreadArray[i].getDownThread().setFinished(
									true);// 暂停
							downThreadArray[i].getDownThread().setCancle(true);
							downThreadArray[i].setErrorNumber(downThreadArray[i].getErrorNumber() - 1);//要减去一个，因为要重新开启一个线程
							downThreadArray[i].setDownTimes(0);
						} else {
							if (url.equals(currentUrl))
								logMessage(i
										+ " 号，下载速度不及格,平均速度小于最快线程的60"
										+ "%，但是已经使用了最快的地址，无需暂停 → 来自每"
										+ 10 + "秒的速度检测");
							else if (minDownSize > check) {// 当前最快的速度也特别慢
								logMessage(i
										+ " 号，下载速度不及格,平均速度小于最快线程的60"
										+ "%，但是大家下载其实都很慢，算了吧，继续下载");
							}
							// Moving the old position here starts the next window from the current
							// byte.
							downThreadArray[i].setOldPosition(curPosition);
						}
					}

				}

			}

		}
	}

	/**
	 * 
	 * @param secondTime
	 *            当前为第几秒的速度
	 * @param speed
	 *            当前秒的下载速度
	 * @return 传入当前时间（秒）的下载速度，返回 最近几秒的平均速度
	 */
	public int getDownSpeed(int secondTime, int speed) {
		// Declared outside the try so the catch can log the last key read.
		long key = 0;
		try {
			int interval = 5;// 保存最近五秒的速度
			// This second's sample goes to slot secondTime % 5, e.g. second 7 into slot 2.
			sizeMap.put(String.valueOf(secondTime % interval), speed);
			int i = sizeMap.size();
			int avageSpeed = 0;
			int count = 0;
			// Starts at the map size (at most 5) and reads slots i % 5, summing each filled slot
			// once. For example, after seconds 1 to 3 slots 3, 2 and 1 are averaged. An absent
			// slot adds 0.
			for (; i > 0 && count < 10; i--, count++) {
				key = i % interval;// 防止数组越界
				Integer value = sizeMap.get(String.valueOf(key));
				if (value == null) {
					logMessage("************  ahahaahahahahahahah  ****"
							+ "i=" + i + "** times = " + secondTime
							+ "**********" + key);
					value = 0;
				}
				avageSpeed += value;
			}
			// The divisor is guarded against a zero count.
			return avageSpeed / (count == 0 ? 1 : count);
		} catch (Exception e) {
			logMessage("出错的key = " + key);
			logThrowable(e);
		}
		// Reached only when an exception was caught and logged.
		return 0;

	}

	/**
	 * @return 返回高速地址
	 */
	public String getHighSpeedUrl() {
		return highSpeedUrl;
	}
}
