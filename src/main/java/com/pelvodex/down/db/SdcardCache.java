/*
 * Checks a download's saved file against its expected size and its database record before the
 * download runs, and creates the target file when needed. It returns 1 only when the file is
 * complete, the row is marked finished and the task is not a restart. Otherwise it may clear the
 * row or the file, and it returns -1.
 */
package com.pelvodex.down.db;

import com.pelvodex.down.DownException;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.util.LogManager;

import java.io.File;

public class SdcardCache {

	public static SdcardCache mSdcardCache = null;

	/**
	 * 日志管理
	 * @param string 日志打印内容
	 */
	private void logMessage(String string) {
		LogManager.L(string);
	}

	/**
	 * 获取单例中的对象
	 * @return sdacrdCache
	 */
	public static SdcardCache getInstance() {
		// Created on the first call; later calls return the same object.
		if (mSdcardCache == null) {
			mSdcardCache = new SdcardCache();
		}
		return mSdcardCache;
	}

	/**
	 * 检查本地数据存储
	 * @param task 任务
	 * @param adapter 数据适配器
	 * @throws DownException 下载异常
	 * @return int
	 */
	public int checkLocalData(Task task, DBAdapter adapter)
			throws DownException {
		int ret = -1;
		DownBean downBean = task.getDownBean();
		File correspondFile = downBean.getSaveFile();
		long reallocallSize = correspondFile.length();
		long fileSize = downBean.getSize();
		// Example: size 1000, file 1000, row finished, type WORK_DOWN returns 1 and changes
		// nothing.
		if (fileSize == reallocallSize && reallocallSize > 0
				&& adapter.isDownFinish(downBean.getId(), downBean.getDataType())
				&& task.getType() != Task.WORK_REST_DOWN) {
			// 表示本地已存在且已下载完成
			logMessage(downBean.getId() + "   " + "本地已经存在，该文件："
					+ correspondFile.getAbsolutePath());
			ret = 1;
		} else if (task.getType() == Task.WORK_REST_DOWN
				|| reallocallSize > fileSize) {
			// 本地存在但是大小和服务器大小判断不符合，证明 存在问题
			logMessage(downBean.getId() + "   " +
					"本地是一个错误的存在，执行 清楚数据库记录和本地文件 → "
							+ correspondFile.getAbsolutePath() + "\n"
							+ "task.getType() = " + task.getType()
							+ "    reallocallSize = " + reallocallSize
							+ "   fileSize = " + fileSize);
			// A restart or an oversized file (say 1200 of 1000) drops the row and the file,
			// creates an empty file and turns the task back into a plain download. The new length
			// of 0 then triggers a second reset below.
			task.setType(Task.WORK_DOWN);
			adapter.resetData(downBean.getId(), downBean.getDataType());
			correspondFile.delete();
			File newFile = createFile(downBean);
			downBean.setSaveFile(newFile);
			reallocallSize = newFile.length();
		}
		// A partial file (500 of 1000) skips both branches and keeps its row, so the download can
		// resume. An empty or missing file has length 0 and gets its row reset.
		if (reallocallSize == 0) {
			// 本地文件为空，清除数据库记录
			logMessage(downBean.getId() + "   " + "本地文件不存在，执行 清楚数据库记录");
			adapter.resetData(downBean.getId(), downBean.getDataType());
		}
		return ret;
	}

	/**
	 * 根据downBean 创建文件
	 * @param downBean 下载体对象
	 * @return 创建或已存在的保存文件
	 * @throws DownException 文件创建失败
	 */
	public File createFile(DownBean downBean) throws DownException {
		// 计算事前文件的保存路径
		File dir = new File(downBean.getSavePath());
		// 创建保存文件目录
		dir.mkdirs();
		// 创建保存文件
		File result = new File(dir, downBean.getSaveFileName());
		// An existing file is returned as it is, with its contents kept. A failed create is raised
		// as a DownException with code 4.
		if (!result.exists()) {
			try {
				boolean re = result.createNewFile();
				// 测试文件创建是否成功
				if (!re) {
					throw new Exception("文件创建失败： createNewFile() 结果为  " + re);
				}
			} catch (Exception e) {
				throw new DownException(4, e);
			}
		}
		return result;
	}

}
