/*
 * Holds one app entry for a download list: package, name, id, icon and download URLs, sizes,
 * counters, status and install state. Alongside the data it keeps a ProgressBar, a tip TextView, a
 * list position and a DownBean. Each field is public and each getter or setter only reads or
 * writes that field, so direct field access and the accessors behave the same.
 */
package com.pelvodex.paymentmain.vo;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.down.bean.DownBean;

public class GameInfoVo {
	public String softPack;//应用包名
	public String appName;//app名称
	public int softID;//app id
	public String appIconUrl;//app icon 地址
	public String appUrl;//app下载地址
	public int fileSize;//下载文件大小-用于下载进度
	/**
	 * downCounter is a plain int with no bounds or increment logic in this class.
	 */
	public int downCounter;
	public String appIntroduction;//app简介
	public String appSize;//app 大小
	public int downSize;//下载大小-用于展示
	public int downStatus;//当前下载状态
	/**
	 * The progressBar and tvDownTip references tie this object to one row's widgets; the class
	 * itself never reads or updates them.
	 */
	public ProgressBar progressBar;//当前progressbar对象
	public TextView tvDownTip;
	public int position;//当前下载的list下标
	public DownBean downBean;//app下载信息实体类
	/**
	 * installState and downStatus are plain ints, and no range is checked here.
	 */
	public int installState;
	
	public String getAppIconUrl() {
		return appIconUrl;
	}
	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}
	public String getAppIntroduction() {
		return appIntroduction;
	}
	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getAppSize() {
		return appSize;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public DownBean getDownBean() {
		return downBean;
	}
	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}
	public int getDownSize() {
		return downSize;
	}
	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}
	public int getDownStatus() {
		return downStatus;
	}
	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public int getSoftID() {
		return softID;
	}
	public void setSoftID(int softID) {
		this.softID = softID;
	}
	public String getSoftPack() {
		return softPack;
	}
	public void setSoftPack(String softPack) {
		this.softPack = softPack;
	}
	public int getDownCounter() {
		return downCounter;
	}
	public void setDownCounter(int downCounter) {
		this.downCounter = downCounter;
	}
	public TextView getTvDownTip() {
		return tvDownTip;
	}
	public void setTvDownTip(TextView tvDownTip) {
		this.tvDownTip = tvDownTip;
	}
	

	@Override
	public String toString() {
		// Joins package, name and id with commas: "a.b", "Demo" and 7 give "a.b,Demo,7". A null
		// string prints as "null".
		return softPack+","+appName+","+softID;
	}
	public int getInstallState() {
		return installState;
	}
	public void setInstallState(int installState) {
		this.installState = installState;
	}
	
}
