package com.pelvodex.http.util;

import android.util.Log;

/**
 * 类描述：日志记录工具
 */
public class MyLog {
	//是否输出日志
	public static boolean isLoggable=true;

	public static final String tag = "httpUtil";

	/**记录信息日志*/
	public static void i(String methodName,String content) {

        if(isLoggable){
    		Log.i(tag, methodName+"\n - > " +content);
    	}
	}
	/**记录debug日志*/
	public static void d(String methodName,String content) {

        if(isLoggable){
    		Log.d(tag, methodName+"\n - > " +content);
    	}
	}
	/**记录错误日志*/
	public static void e(String methodName,String content) {

        if(isLoggable){
    		Log.e(tag, methodName+"\n - > " +content);
    	}
	}
	/**记录异常日志*/
	public static void e(String methodName,Throwable exception) {
		Log.e(tag, methodName + "\n -> "+exception.getMessage(), exception);
	}
	/**记录警告日志*/
	public static void w(String methodName,String content) {

        if(isLoggable){
    		Log.w(tag, methodName+"\n - > " +content);
    	}
	}
	/**记录详细日志*/
	public static void v(String methodName,String content) {

        if(isLoggable){
    		Log.v(tag, methodName+"\n - > " +content);
    	}
	}
}
