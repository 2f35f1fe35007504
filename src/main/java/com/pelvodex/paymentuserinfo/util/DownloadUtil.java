/*
 * Opens a finished download with an installed app that can handle its type. A broadcast receiver
 * waits for the download-complete action, builds a view intent for the file at the shared static
 * path, and starts it, taking the MIME type from the file extension.
 */
package com.pelvodex.paymentuserinfo.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownloadUtil {
	

	/**
	 * Register this for the download-complete broadcast, and set filePath before the download
	 * ends, because the file to open is read from that static field, not from the intent.
	 */
	public static class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override 
		public void onReceive(Context context, Intent intent) {
			String doanwloadCompletedAction = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
			if (intent.getAction().equals(doanwloadCompletedAction)) {
				File apkFile=new File(filePath);
				context.startActivity(createOpenFileIntent(apkFile));
			}
		}
	}
	
	// 下载完成后要打开的文件路径
	public static String filePath;
	public static  Intent createOpenFileIntent(File file) { 
		// 用系统中能处理该类型的应用打开文件
		Uri uri = Uri.fromFile(file); 
		String value=getMimeType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory("android.intent.category.DEFAULT");
		// The receiver's context need not be an activity, and Android requires this flag to start
		// an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		intent.setDataAndType(uri,value);
		return intent;
	}
	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * 
	 * @param file 要打开的文件
	 */
	public static String getMimeType(File file) {

		String mimeType = "";
		String fName = file.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		if (end.equals("pdf")) {
			mimeType = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			mimeType = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			mimeType = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			mimeType = "image/*";
		} else if (end.equals("apk")) {
			mimeType = "application/vnd.android.package-archive";
		} else {
			mimeType = "*/*";
		}
		
		return mimeType;
	}
	
}
