/*
 * Shared storage paths, a timeout and two service URLs; the download path is read once at class
 * load from external storage plus SAVE_PATH.
 */
package com.pelvodex.down.util;

import android.os.Environment;

public class Constants {

	public static final String SAVE_PATH = "markettest/";// 下载保存路径
	public static final String FILE_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/" + SAVE_PATH;

	public static final int TIME_OUT = 7000;
	public static final String GET_MARKET_IP_HOST = "http://xml.market.example/v18/iplist_for_hijacking.txt";

	public static final String GET_SERVER_MD5 = "http://xmlso.market.example/md5.php";

}
