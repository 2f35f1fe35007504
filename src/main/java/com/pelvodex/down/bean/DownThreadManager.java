/*
 * Bookkeeping for one download worker: a numeric id, an error count, the last and current byte
 * positions, a count of passes, and the FileDownloadThread that does the work. All state lives in
 * public fields that the getters and setters only mirror; nothing here moves data or checks
 * limits.
 */
package com.pelvodex.down.bean;

import com.pelvodex.down.FileDownloadThread;

public class DownThreadManager {

	/**
	 * Neither the constructor nor setId checks an id against this value.
	 */
	public static final int MAX = 8; 
	
	public int id;
	
	public int errorNumber;
	
	public long oldPosition = 0l;
	
	public long curPosition = 0l;
	
	public int downTimes = 0;
	
	public FileDownloadThread downThread;

	public DownThreadManager(int id, int errorNumber,
			FileDownloadThread downThread) {
		this.id = id;
		this.errorNumber = errorNumber;
		this.downThread = downThread;
	}

	public long getCurPosition() {
		return curPosition;
	}

	public FileDownloadThread getDownThread() {
		return downThread;
	}

	public int getDownTimes() {
		return downTimes;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public int getId() {
		return id;
	}

	public long getOldPosition() {
		return oldPosition;
	}

	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}

	public void setDownThread(FileDownloadThread downThread) {
		this.downThread = downThread;
	}

	public void setDownTimes(int downTimes) {
		this.downTimes = downTimes;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOldPosition(long oldPosition) {
		this.oldPosition = oldPosition;
	}
	
}
