/*
 * Writes log lines to standard output and to log.txt under the download path, which the static
 * block prepares at class load. A write goes to the file only if it already exists, and when the
 * file has grown past 2 MiB the next write truncates it first.
 */
package com.pelvodex.down.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogManager {

	public static void L(String text) {
		System.out.println(text + "\n");
		saveLog(text + "\n");
	}
	
	public static void L(Throwable e) {
		// The exception message goes to the file and the stack trace to standard error.
		saveLog("异常："+e.getMessage() + "\n");
		e.printStackTrace();
	}
	 
	/**
	 * 保存日志
	 * @param str
	 */
	public static void saveLog(String str){
		if(logFile!=null&&logFile.isFile()&&logFile.exists()){
			PrintStream Print = null;
			try {
				// Writes lock on the shared File object, so concurrent callers append in turn.
				synchronized (logFile) {
					// 2*1024*1024 = 2097152 bytes; beyond that the file is reopened without
					// append, so it is emptied before this line is written.
					if(logFile.length()>2*1024*1024L){
						Print = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile , false)));						
					}else{
						Print = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile , true)));
					}
					Print.write(str.getBytes());
					Print.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(Print!=null){
					Print.close();
				}
			}
		}else{
			// When the file is missing it is created here, but this call's text is not written.
			if(logFile!=null&&!logFile.exists()){
				try{
					logFile.getParentFile().mkdirs();
					logFile.createNewFile();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	public static File logFile = null;
	
	
	static{
		File path = new File(Constants.FILE_DOWNLOAD_PATH);
		path.mkdirs();
		logFile = new File(path,"log.txt");
	}
}
