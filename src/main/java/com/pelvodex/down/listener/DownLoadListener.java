package com.pelvodex.down.listener;

import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.Task;

/**
 * 
 * 下载事件管理
 *
 */
public interface DownLoadListener {
	//未知错误
	public static final int DOWN_ERROR_UNKNOWN = 0;
	//下载404
	public static final int DOWN_ERROR_TYPE_404 = 201;
	//MD5验证错误
	public static final int DOWN_ERROR_TYPE_MD5_NOT_MATCH = 202;
	//后缀名
	public static final int DOWN_ERROR_TYPE_SUFFIX = 203;
	//无法连接ip超时
	public static final int DOWN_ERRPR_SHORT_TIME_OUT = 204;
	//网络连接错误
	public static final int DOWN_REQUEST_ERROR_NET_DISCONNECTED = 205;
	//下载通道被占用
	public static final int DOWN_REQUEST_DEVICE_BUSY = 206;
	//劫持错误
	public static final int DOWN_ERROR_HIJACKED = 207;
	//服务器连接失败错误
	public static final int DOWN_ERROR_RESPONSE_CODE = 208;
	//无法获取io留错误
	public static final int DOWN_ERROR_INPUT_STREAM_NULL = 209;
	//多线错误未知
	public static final int DOWN_ERROR_THREED_UNKNOWN = 2011;
	//获取线程范围错误
	public static final int DOWN_ERROR_RANGE_SIZE = 2010;
	//获取数据超时
	public static final int DOWN_ERROR_NOT_DATA = 2012;
	//长时间未下载，系统自动关闭任务错误
	public static final int DOWN_ERRPR_LONG_TIME_OUT = 2013;
	//数据库异常错误
	public static final int DOWN_ERRPR_DATABASE = 2014;
	//线程超时
	public static final int DOWN_ERRPR_THREAD_TIME_OUT = 2015;
	
	/**
	 * <li> 下载出错，请查看 errorCode
	 * <li> DownLoadListener.DOWN_ERROR_TYPE_404
	 * <li> DownLoadListener.DOWN_ERROR_TYPE_MD5_NOT_MATCH
	 * <li> DownLoadListener.DOWN_ERROR_TYPE_SUFFIX
	 * <li> DownLoadListener.DOWN_REQUEST_ERROR_NET_DISCONNECTED
	 * @param downloader 
	 * @param errorCode DownLoadListener.DOWN_ERROR_TYPE
	 */
	public void onDownError(Downloader downloader , int errorType, int errorCode);
	
	/**
	 * 下载进度监听
	 * @param speed 
	 * @param progress 文件下载进度
	 * @param fileSize 文件总长度
	 */
	public void onDownProgressChange(Downloader downloader, long progress , long fileSize,long speed);
	
	/**
	 * 下载开始
	 * @param downloader
	 */
	public void onDownStart(Downloader downloader);
	
	/**
	 * 下载MD5校验
	 * @param downloader
	 */
	public void onVerifyMd5(Downloader downloader);
	
	/**
	 * MD5验证成功
	 * @param downloader
	 */
	public void onVerifyMd5Success(Downloader downloader);
	
	/**
	 * MD5验证失败
	 * @param downloader
	 */
	public void onVerifyMd5Fail(Downloader downloader);
	
	/**
	 * 请求被劫持
	 * @param downloader
	 */
	public void onRequestHijacked(Downloader downloader);
	
	/**
	 * 如果前面有劫持，此处会回调
	 * @param downloader
	 */
	public void onHijackedIsGood(Downloader downloader);
	
	/**
	 * 校正域名
	 * @param downloader
	 * @param domain 域名是否被修改
	 */
	public void onPelvoDexDomainNameCorrection(Downloader downloader,boolean domain);
	
	/**
	 * 任务加入队列
	 * @param task
	 */
	public void onDownQueueOffer(Task task);
	
	/**
	 * 下载删除
	 */
	public void onDownCanceled(Downloader downloader,Task task);
	
	/**
	 * app初次下载
	 * @param downloader
	 */
	public void onAppDownFirst(Downloader downloader);
}
