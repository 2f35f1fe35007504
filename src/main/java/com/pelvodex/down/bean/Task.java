/*
 * Pairs a DownBean with the kind of work to do on it: download, cancel and delete, or restart.
 * Equality and hash both combine the work type with the bean's own equality, which rests on its
 * save path and file name. The int here is a work type, separate from the bean's own dataType
 * string.
 */
package com.pelvodex.down.bean;

/**
 * 对象bean类
 * 
 */
public class Task {

	/**下载对象*/
	public DownBean downBean = null;

	/**下载*/
	public static final int WORK_DOWN = 1;
	/**取消下载，删除下载文件*/
	public static final int WORK_CANCEL = 2;
	/**重启下载*/
	public static final int WORK_REST_DOWN = 3;
	/** 工作类型*/
	public int dataType = Task.WORK_DOWN;
	
	/**
	 * 构造方法
	 * @param downBean 下载体对象 
	 * @param dataType 工作类型
	 */
	public Task(DownBean downBean, int dataType) {
		this.downBean = downBean;
		this.dataType = dataType;
	}

	/**
	 * Two tasks match only if both the type and the bean match, so a WORK_DOWN and a WORK_CANCEL
	 * for the same file are different tasks.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Task other = (Task) obj;
		if (dataType != other.dataType)
			return false;
		if (downBean == null) {
			if (other.downBean != null)
				return false;
		} else if (!downBean.equals(other.downBean))
			return false;
		return true;
	}
	
	public DownBean getDownBean() {
		return downBean;
	}
	
	public int getType() {
		return dataType;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dataType;
		result = prime * result
				+ ((downBean == null) ? 0 : downBean.hashCode());
		return result;
	}
	
	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}
	
	/**
	 * Changes the hash, so remove and re-add the task around this call if it sits in a hash-based
	 * collection.
	 */
	public void setType(int dataType) {
		this.dataType = dataType;
	}
	
}
