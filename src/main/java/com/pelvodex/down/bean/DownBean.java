/*
 * Holds everything one download needs and reports: where it comes from, where the file is saved,
 * its size and progress, its state code, retry counters, MD5 values and the server addresses seen.
 * Fields are public and are also wrapped by getters and setters, so callers may use either form
 * and see the same values. Identity rests only on the save directory and file name. Two beans that
 * point to the same file therefore count as one entry in collections, whatever their id, link or
 * state.
 */
package com.pelvodex.down.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载对象实体类
 * 
 */
public class DownBean implements Serializable {
	/**
	 * 序列化常量
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * 下载请求超时
	 */
	public static final int DOWN_REQUEST_TIME_OUT = 7;
	
	/**
	 * 下载校验完成
	 */
	public static final int DOWN_VERIFY_FINISH = 6;
	
	/**
	 * 下载错误
	 */
	public static final int DOWN_ERROR = 2;
	
	/**
	 * 下载完成
	 */
	public static final int DOWN_FINISH = 1;
	
	/**
	 * 任务信息初始化
	 */
	public static final int DOWN_DEFAULT = 0;
	
	/**
	 * 下载取消
	 */
	public static final int DOWN_CANCLE = 4;
	
	/**
	 * 下载连接
	 */
	public static final int DOWN_ESTABLISH_CONNECTION = 8;
	
	/**
	 * 下载暂停
	 */
	public static final int DWON_SUSPENDEDING = 9;
	
	/**
	 * 下载重试最大次数
	 */
	public static final int REST_NUMBER_MAX = 5;
	
	/**
	 * 没有网络下载重试最大值
	 */
	public static final int NOT_NET_WORK_REST_NUMBER_MAX = 5;
	
	
	/**下载唯一标识*/
	public String id = null;
	
	/**app ID*/
	public String appid = null;
	
	/**下载体名称*/
	public String title = null;
	
	/**包名*/
	public String packageName = null;
	
	/**下载链接*/
	public String link = null;
	
	/**全链接*/
	public String full_link = null;
	
	/**二次跳转链接*/
	public String afterJumpLink =null;
	
	/**文件保存路径*/
	public String savePath = null;
	
	/**文件后缀*/
	public String postfix = null;
	
	/**文件保存名称*/
	public String saveFileName = null;
	
	/**文件大小*/
	public long size = 0;
	
	/**文件下载进度*/
	public long progress = 0;
	
	/**下载速度*/
	public int downloadSpeed = 0;
	
	/**下载状态*/
	public  int downState = DownBean.DOWN_DEFAULT;
	
	/**文件真实对象*/
	public  File saveFile =  null;
	
	/**
	 * Starts at 1 rather than 0, and the constructor leaves it that way; keep that offset in mind
	 * when comparing it with a limit.
	 */
	public int notDownDataTimes = 1;//下载过程没有获取到数据次数
	
	public int goldenEggsState = 0;
	
	public int errorType = 0; //错误类型
	
	/**
	 * A set, so repeated addResponseIp calls with the same address keep one entry, unlike
	 * downIpList, which keeps duplicates and order.
	 */
	public Set<String> responseIp = new HashSet<String>();
	
	/**文件本地MD5值*/
	public String localMd5 = null;
	
	/**文件服务器MD5值*/
	public String serverMd5 = null;
	
    /**文件预测MD5*/
	public String predictFileMd5 = null;
	
	/**文件绝对路径*/
	public String absolutePath = null;
	
	/**文件绝对路径MD5值*/
	public String absoluteMd5 = null;
	
	/**文件数据类型*/
	public String dataType = null;
	
	/** 是否是双彩蛋存在 */
	public boolean isEgg = false;
	
	/**
	 * getTag and setTag read and write only this one of the two tag slots.
	 */
	public Object tag1 = null;
	
	/**
	 * Has no accessor, so it is reached only through the public field; it still appears in
	 * toString.
	 */
	public Object tag2 = null;
	
	/**
	 * Named against REST_NUMBER_MAX, but nothing in this class compares or resets it, so the
	 * caller must do both.
	 */
	public int restNumber = 0; //未曾经下载过的数据重试下载的次数
	
	/**
	 * Likewise paired with NOT_NET_WORK_REST_NUMBER_MAX by name only; no check or reset happens
	 * here.
	 */
	public int notNetWorkrestNumber = 0; //网络异常重试次数
	
	/**
	 * The constructor always replaces this null with an empty list, so add() finds a list unless
	 * the field is later set to null.
	 */
	public List<String> downIpList = null;
	
	public boolean isIgnoreHijacked = false;
	
	public boolean isStandbyDown = false;
	
	/**
	 * Stays null unless a caller attaches a builder; toString prints it as it stands.
	 */
	public StringBuilder exception = null;
	
	/**构造方法*/
	public DownBean(){
		// Every new bean gets an empty address list, the .apk suffix, the initial state 0 and data
		// type "1". DBAdapter calls that same value DATA_TYPE_APK, so its database rows and a
		// fresh bean agree by default.
		this.downIpList = new ArrayList<String>();
		this.postfix = ".apk";
		this.downState = DownBean.DOWN_DEFAULT;
		this.dataType = "1";
	}
	
	/**
	 * Appends in order and allows duplicates, then passes on the list's add result, which for an
	 * ArrayList is always true.
	 */
	public boolean add(String ip){
		return downIpList.add(ip);
	}
	
	public void addResponseIp(String ip){
		responseIp.add(ip);
	}

	/**
	 * Compares only saveFileName and savePath, each null-aware. For example, two beans with path
	 * "/d" and name "a.apk" are equal even if their id, link or state differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownBean other = (DownBean) obj;
		if (saveFileName == null) {
			if (other.saveFileName != null)
				return false;
		} else if (!saveFileName.equals(other.saveFileName))
			return false;
		if (savePath == null) {
			if (other.savePath != null)
				return false;
		} else if (!savePath.equals(other.savePath))
			return false;
		return true;
	}

	public String getAbsoluteMd5() {
		return absoluteMd5;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}
	
	public String getAfterJumpLink() {
		return afterJumpLink;
	}
	
	public String getAppid() {
		return appid;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it change this bean.
	 */
	public List<String> getDownIpList() {
		return downIpList;
	}
	
	public int getDownState() {
		return downState;
	}
	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	public int getErrorType() {
		return errorType;
	}

	public String getFull_link() {
		return full_link;
	}

	public int getGoldenEggsState() {
		return goldenEggsState;
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getLocalMd5() {
		return localMd5;
	}

	public int getNotDownDataTimes() {
		return notDownDataTimes;
	}
	
	public int getNotNetWorkrestNumber() {
		return notNetWorkrestNumber;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getPostfix() {
		return postfix;
	}

	public String getPredictFileMd5() {
		return predictFileMd5;
	}

	public long getProgress() {
		return progress;
	}

	/**
	 * Returns the live set, so additions through it show up in this bean and in toString.
	 */
	public Set<String> getResponseIp() {
		return responseIp;
	}

	public int getRestNumber() {
		return restNumber;
	}
	
	public File getSaveFile() {
		return saveFile;
	}
	
	public String getSaveFileName() {
		return saveFileName;
	}
	
	public String getSavePath() {
		return savePath;
	}
	
	public String getServerMd5() {
		return serverMd5;
	}
	
	public long getSize() {
		return size;
	}
	
	public Object getTag() {
		return tag1;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Built from the same two fields as equals, with the usual 31 multiplier. Changing savePath or
	 * saveFileName while the bean sits in a hash collection leaves it under its old hash, where
	 * lookups no longer find it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((saveFileName == null) ? 0 : saveFileName.hashCode());
		result = prime * result
				+ ((savePath == null) ? 0 : savePath.hashCode());
		return result;
	}
	
	public boolean isEgg() {
		return isEgg;
	}
	
	public boolean isIgnoreHijacked() {
		return isIgnoreHijacked;
	}
	
	public boolean isStandbyDown() {
		return isStandbyDown;
	}
	
	
	public void setAbsoluteMd5(String absoluteMd5) {
		this.absoluteMd5 = absoluteMd5;
	}
	
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
	
	public void setAfterJumpLink(String afterJumpLink) {
		this.afterJumpLink = afterJumpLink;
	}
	
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * Stores any int; nothing checks that it is one of the DOWN_ constants.
	 */
	public void setDownState(int state) {
		downState = state;
	}
	
	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	
	public void setEgg(boolean isEgg) {
		this.isEgg = isEgg;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public void setFull_link(String full_link) {
		this.full_link = full_link;
	}

	public void setGoldenEggsState(int goldenEggsState) {
		this.goldenEggsState = goldenEggsState;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setIgnoreHijacked(boolean isIgnoreHijacked) {
		this.isIgnoreHijacked = isIgnoreHijacked;
	}

	public void setLink(String link) {
		this.link = link;
	}
	public void setLocalMd5(String localMd5) {
		this.localMd5 = localMd5;
	}

	public void setNotDownDataTimes(int notDownDataTimes) {
		this.notDownDataTimes = notDownDataTimes;
	}
	public void setNotNetWorkrestNumber(int notNetWorkrestNumber) {
		this.notNetWorkrestNumber = notNetWorkrestNumber;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	
	public void setPredictFileMd5(String predictFileMd5) {
		this.predictFileMd5 = predictFileMd5;
	}
	
	public void setProgress(long progress) {
		this.progress = progress;
	}
	
	public void setRestNumber(int restNumber) {
		this.restNumber = restNumber;
	}
	
	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}
	
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
	
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	
	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setStandbyDown(boolean isStandbyDown) {
		this.isStandbyDown = isStandbyDown;
	}
	
	public void setTag(Object tag) {
		this.tag1 = tag;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Prints every field, including the nested list, the set and the exception builder, so a long
	 * address list makes a long string.
	 */
	@Override
	public String toString() {
		return "DownBean [id=" + id + ", appid=" + appid + ", title=" + title
				+ ", packageName=" + packageName + ", link=" + link
				+ ", full_link=" + full_link + ", afterJumpLink="
				+ afterJumpLink + ", savePath=" + savePath + ", postfix="
				+ postfix + ", saveFileName=" + saveFileName + ", size=" + size
				+ ", progress=" + progress + ", downloadSpeed=" + downloadSpeed
				+ ", downState=" + downState + ", saveFile=" + saveFile
				+ ", notDownDataTimes=" + notDownDataTimes
				+ ", goldenEggsState=" + goldenEggsState + ", errorType="
				+ errorType + ", responseIp=" + responseIp + ", localMd5="
				+ localMd5 + ", serverMd5=" + serverMd5 + ", predictFileMd5="
				+ predictFileMd5 + ", absolutePath=" + absolutePath
				+ ", absoluteMd5=" + absoluteMd5 + ", dataType=" + dataType
				+ ", isEgg=" + isEgg + ", tag1=" + tag1 + ", tag2=" + tag2
				+ ", restNumber=" + restNumber + ", notNetWorkrestNumber="
				+ notNetWorkrestNumber + ", downIpList=" + downIpList
				+ ", isIgnoreHijacked=" + isIgnoreHijacked + ", isStandbyDown="
				+ isStandbyDown + ", exception=" + exception + "]";
	}
	
}
