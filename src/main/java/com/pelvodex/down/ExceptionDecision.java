/*
 * Static helpers that turn a download exception into an error code on the current DownBean and
 * decide whether a failed download may restart. exceptionDecision classifies by message text and
 * always logs; reconnect restarts the same Downloader while its retry count allows.
 */
package com.pelvodex.down;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.util.LogManager;
import com.pelvodex.down.listener.DownLoadListener;

/**
 * 异常决策，该类提供静态方法 当对象调用这里的某个方法时，会根据异常和当前环境给出一个决定。 该类的某些方法和对象的某些属性耦合度大。
 * 
 */
public class ExceptionDecision
{

    public static void L( String msg )
    {
        LogManager.L(msg);
    }

    public static void L( Throwable t )
    {
        LogManager.L(t);
    }

    // 记录异常
    public static void exceptionDecision( Throwable e )
    {
        L(e);
    }

    /**
     * 该方法先获取下载的异常类型，在与给定的各种情况进行匹配 根据匹配结果在下载任务对象 downBean 中设置相应的异常类型号码
     * 
     * @param e
     * @param downloader
     */
    public static void exceptionDecision( Throwable e,Downloader downloader )
    {

        // 判断e是否属于自定义异常
        if( e instanceof DownException ){
            // Only DownException messages are classified, and only when the downloader has a task.
            // Matching is case-insensitive and the first matching phrase wins, so a message naming
            // both a busy device and the database gets the busy code. A message matching none
            // leaves the existing error type unchanged.
            DownBean downBean = downloader.getDownBean(); // 被下载的任务

            if( downBean != null ){ // 判断downBean对象是否为空，为空则不允许写入
                // 需要在不同的情况下，向downBean中设置错误类型号码
                if( e.getMessage().toLowerCase().contains(
                        "device or resource busy") ){
                    downBean
                            .setErrorType(DownLoadListener.DOWN_REQUEST_DEVICE_BUSY);
                    L("下载错误类型修正为： " + downBean.getErrorType());
                }
                else 
                    // 数据库无写权限
                    if( e.getMessage().toLowerCase().contains(
                            "database") ){
                        downBean.setErrorType(DownLoadListener.DOWN_ERRPR_DATABASE);
                        L("下载错误类型修正为： " + downBean.getErrorType());
                    }
                    else 
                        // 延迟
                        if( e.getMessage().toLowerCase().contains(
                                "sockettimeoutexception") ){
                            downBean
                                    .setErrorType(DownLoadListener.DOWN_ERRPR_THREAD_TIME_OUT);
                            L("下载错误类型修正为： "
                                    + downBean.getErrorType());
                        }
            }

        }
            
        // Logging happens for every exception, classified or not.
        exceptionDecision(e);

    }

    // 通知下载器 重新连接执行任务
    public static boolean reconnect( Downloader downloader )
    {
        // The stored count is 0 on the first run, so this allows five restarts. A run with count 4
        // restarts as 5, while a run with count 5 computes 6 and is refused.
        int restNumber = downloader.getDownBean().getRestNumber() + 1;
        // 判断是否应该允许重连，判断规则为 重连次数不超过5，且未被暂停。
        if( restNumber <= 5 && !downloader.isCancel() ){
            // 回调方法：告诉下载器执行该任务，开始重连
            downloader.executeDown(restNumber);
            return true;
        }
        else{
            return false;
        }
    }

}
