/*
 * Runs one download task at a time on its own thread and reports each stage to a shared listener.
 * executeTask stores the task and calls executeDown, which marks the downloader busy, records the
 * retry count and starts a WorkThread. The WorkThread opens a connection, records the connection's
 * URL and the size on the DownBean, creates the save file, hands the byte transfer to
 * ThreadAllocation on the shared pool, and then verifies the MD5. The isCancel and isBusy flags
 * are shared between the caller's thread and the worker. A failed run can restart itself through
 * ExceptionDecision.reconnect, which calls executeDown again on the same instance.
 */
package com.pelvodex.down;

import android.content.Context;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.util.LogManager;
import com.pelvodex.down.listener.DownLoadListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader
{
    public Context     context;

    public Task        task       = null;
    /**
     * A cached pool that every run of this downloader shares. It is handed to the server MD5
     * lookup and to ThreadAllocation.startDown, while the WorkThread itself runs on a separately
     * created Thread.
     */
    public ExecutorService pool       = Executors.newCachedThreadPool();
    /**
     * Replaced on every executeDown, so cancel only reaches the worker of the most recent run.
     */
    public WorkThread  workThread = null;                                // 工作线程，执行以及暂停任务由该成员调用

    public ListenerManager listener   = null;
    /**
     * Created once in the constructor from the Context. The worker uses it to create the save
     * file, to check for an existing complete download, and to decide whether to report a first
     * download.
     */
    public DataStorageManager dsm       = null;                                // 保存状态数据的对象
    /**
     * Set by cancel and by WorkThread.cancle, and cleared only by resetData. The worker checks it
     * between steps, so a cancel takes effect at the next check rather than at once.
     */
    public boolean     isCancel   = false;                               // 是否暂停
    /**
     * True from resetData until a run finishes. QueueManager reads it to decide whether this
     * downloader may take a new task and whether it is running a task that must be cancelled. A
     * successful reconnect leaves it true.
     */
    public boolean     isBusy     = false;                               // 下载器是否忙碌
    /**
     * QueueManager passes its array slot index here; in this class it appears only in log text.
     */
    public int         id         = 0;                                   // 下载器号
    
    
    public Downloader( int num,Context mContext )
    {
        id = num;
        this.context = mContext;
        dsm = new DataStorageManager(mContext);
    }

    private void logMessage( String message )
    {
        LogManager.L(message);
    }

    private void logException( Throwable t )
    {
        LogManager.L(t);
    }

    /**
     * 在执行一个任务，并在被暂停后重新执行之时调用。
     * 
     */
    private void resetData()
    {
        logMessage(getId() + " 号下载器，初始化");

        // Both flags are set on the caller's thread before the worker starts, so QueueManager
        // already sees the downloader as busy when executeTask returns.
        isCancel = false; // 暂停状态设置
        isBusy = true; // 下载器忙状态设置

    }

    public void cancel()
    {
        logMessage(getId() + " 号下载器,开始暂停");

        // The flag is set first, so the run still ends as cancelled at the worker's next isCancel
        // check even when no WorkThread exists yet or it has not yet created its ThreadAllocation.
        isCancel = true; // 暂停状态设置
        // 关闭工作线程，以后在线程的方法中结束下载线程
        if( workThread != null )
        {
            workThread.cancle();
        }
    }

    /**
     * 开始下载任务的方法
     * 
     * @param restNumber
     */
    public void executeDown(int restNumber)
    {
        resetData();
        // restNumber counts reconnect attempts: 0 for a fresh task, and 1 to 5 when
        // ExceptionDecision.reconnect restarts it. It is stored on the DownBean so the count
        // carries over to the new WorkThread.
        task.getDownBean().setRestNumber(restNumber);
        // 将任务转给WorkThread，启动一个新线程执行
        workThread = new WorkThread(task.getDownBean());
        // Each call starts a new plain Thread. On a reconnect this is called from the previous
        // worker, which returns right afterwards, so the old worker ends as the new one begins.
        Thread thread = new Thread(workThread);
        thread.start();
        logMessage(getId() + " 号下载器,开始下载");
    }
    
    public void executeTask( Task task )
    {
        //记录新的下载任务
        this.task = task;
        // A new task always starts with a retry count of 0.
        executeDown(0);
    }

    public DownBean getDownBean()
    {
        // Null until a task has been assigned. ExceptionDecision checks for this before writing an
        // error type.
        if(task == null){
            return null;
        }
        return task.getDownBean();
    }

    public int getId()
    {
        return id;
    }

    public boolean isBusy()
    {
        return isBusy;
    }

    public boolean isCancel()
    {
        return isCancel;
    }

    public void setListener( ListenerManager listener )
    {
        this.listener = listener;
    }

    /**
     * WorkThread 下载器的主工作线程，由待下载的任务初始化。 执行准备下载，接口回调，执行下载等操作
     * 
     */
    public class WorkThread implements Runnable
    {
        /**
         * Result codes of exeDown. DOWN_STATE_SUCCESS is also compared with the return of
         * checkLocalData, where it means a complete local copy exists.
         */
        public final int     DOWN_STATE_SUCCESS = 1;
        public final int     DOWN_STATE_CANCEL  = 2;
        public final int     DOWN_STATE_ERROR   = 3;
        public final int     DOWN_STATE_DEFAULT = -1;
        // 最终要下载的任务对象
        public DownBean      downBean           = null;
        // 线程分配器 —— 将一个没有建立连接的URL对象 或 整个下载任务大小进行建立连接和线程数量分配
        public ThreadAllocation allocation;
        // 文件校验器 ——对下载好的文件进行MD5校验，对本地存在的文件进行MD5获取对比
        public DataVerify    dv                 = null;

        public WorkThread( DownBean downBean )
        {
            this.downBean = downBean;
            // The verifier is bound to this DownBean and used twice: once to fetch the server MD5
            // before the transfer and once to check the saved file after it.
            dv = new DataVerify(downBean);
        }

        /**
         * 准备下载工作，并根据准备下载的结果而执行相应的操作作。 该方法由run方法调用
         * 
         */
        private void down()
        {
            try
            {
                // Reports the start, runs exeDown and maps its code to callbacks. A cancel reports
                // onDownCanceled, success runs MD5 verification, and an error reports onDownError
                // and then either stops or restarts through a reconnect. Every path except a
                // successful reconnect ends by marking the downloader idle.
                listener.onDownStart(Downloader.this); // 回调该下载任务准备开始下载方法

                // 执行下载任务，并根据返回值判断结果
                switch( exeDown() ){
                    case DOWN_STATE_CANCEL: // 被暂停
                        {
                            // 回调方法： 任务下载被暂停
                            listener.onDownCanceled(Downloader.this,task);
                            logMessage(getId() + " 下载器已经取消 ： "
                                    + task.getDownBean().getId() + " 任务 ，该认为结束时为：正常");
                        }
                    break;
                    // The error is reported with the current retry count first. Then a cancel that
                    // arrived during the run is checked before any retry is considered.
                    case DOWN_STATE_ERROR: // 下载错误
                        {
                            // 回调方法： 准备下载时出错
                            logMessage("下载错误类型： " + downBean.getErrorType());
                            // 回调方法：下载器在下载时出现异常
                            listener.onDownError(Downloader.this,
                                    downBean.getRestNumber(),downBean.getErrorType());
                            // 判断任务是否暂停，如果是。停止循环调用
                            if( isCancel() ){
                                listener.onDownCanceled(Downloader.this,task);
                                logMessage(getId()
                                        + " 下载器已经取消 ： "
                                        + task.getDownBean().getId()
                                        + " 任务， 该任务结束时为： 异常恢复时");

                                // This break leaves the switch, not the method, so isBusy is still
                                // reset below.
                                break;
                            }
                            // 判断是异常的原因，是否允许重新尝试连接；重连后下载器仍处于忙状态
                            if( ExceptionDecision.reconnect(Downloader.this) ){
                                // The reconnect has already started a new worker through
                                // executeDown, which set isBusy to true. Returning here skips the
                                // isBusy = false below, so the downloader stays busy for the
                                // retry. When reconnect refuses, because the attempts are used up
                                // or a cancel arrived, control falls through to the idle state.
                                return;
                            }
                        }
                    
                    break;
                    // Success covers both a fresh transfer and an already complete local file. In
                    // either case the saved file is checked against the expected MD5, and the
                    // outcome goes only to the listener.
                    case DOWN_STATE_SUCCESS: // 下载完成
                        {                         
                            // 回调方法：下载结束，开始进行MD5检验
                            listener.onVerifyMd5(Downloader.this);
                            // 回调方法：MD5校验，返回结果
                            if( dv.checkMd5(context,downBean,downBean.getSaveFile()) ){
                                listener.onVerifyMd5Success(Downloader.this); // MD5校验成功
                            }else{
                                listener.onVerifyMd5Fail(Downloader.this); // MD5校验失败
                            }
                        }
                    break;
                }
                // 将下载器定义为空闲
                
                isBusy = false;
            }
            catch( Exception e )
            {
                
                // exeDown catches its own exceptions, so anything reaching here comes from the
                // listener calls, the MD5 check or reconnect. The downloader is made idle and the
                // error type is overwritten with the unknown code before reporting; no retry
                // follows.
                isBusy = false;
                logMessage("down() 下载异常！ ");
                logException(e);
                downBean.setErrorType(DownLoadListener.DOWN_ERROR_UNKNOWN); // 下载错误类型 未知错误
                // 回调方法：下载器在下载时出现异常
                listener.onDownError(Downloader.this,downBean.getRestNumber(), downBean
                        .getErrorType());
            }
        }

        /**
         * 具体的下载逻辑将在该方法中通过其它的对象进行协调处理 一个下载任务最终成功与否以该任务是否成功下载并通过MD5校验为准
         * 
         * @return 该任务最终结果
         */
        private int exeDown()
        {
            // Starts as DOWN_STATE_ERROR (3), so an exception caught below yields an error. The
            // steps run in a fixed order: connect, record the link and size, create the save file,
            // return early if a complete local copy exists, try the hijack check, start the server
            // MD5 lookup, and finally run the threaded transfer.
            int result = 3;
            try
            {
                // Step 1 获取一个打开连接、但没有建立连接的URL
                UrlManager urlManager = new UrlManager(Downloader.this,downBean);
                urlManager.setListener(listener);					//设置通知对象
                HttpURLConnection conn = urlManager.getHttpURLConnection(); // 尝试获取可用链接

                // A cancel that arrived while the connection was being obtained ends the run
                // before any file is created.
                if( isCancel() ){
                    result = DOWN_STATE_CANCEL;
                    return result;
                }

                // Step 2 数据预处理，如获取大小，处理有重定向路径的最终地址等
                // 得到要下载文件的大小
                // 最终重定向到的地址
                // 得到相关数据并对这些数据进行检查
                URL newUrl = conn.getURL(); // 有重定向的url
                // A size of 0 means the length is unknown; see getContentLength.
                long length = getContentLength(conn); // 实时下载长度
                String jumpLink = newUrl.toString(); // 得到执行前往地址的路径
                String filePath = newUrl.getPath(); // 得到执行前往地址的路径
               
                downBean.setSize(length); // 设置长度
                // Both the post-jump link and the link are set to the connection's URL, so a retry
                // through executeDown reuses that address.
                downBean.setAfterJumpLink(jumpLink);
                downBean.setLink(jumpLink);
                logMessage(downBean.getId() + "  " + "得到的长地址路径：" + filePath);
                logMessage(downBean.getId() + "  " + "得到的长地址: " + jumpLink);
                logMessage(downBean.getId() + "  " + "得到的数据大小：" + length);

                // 通过被重定向到的地址创建下载文件，并设置给下载器
                File saveFile = dsm.createFile(downBean);
                downBean.setSaveFile(saveFile);

                // 根据重定向的地址，检测本地数据库和文件是否有数据,要不要删
                if( dsm.checkLocalData(task) == DOWN_STATE_SUCCESS ){ // 本地有完整数据
                    // A complete local copy skips the hijack check, the MD5 lookup and the
                    // transfer; down() then goes straight to MD5 verification.
                    result = DOWN_STATE_SUCCESS;
                    return result;
                }

                //Step 3 检查是否被劫持，不一定都会成功，但是会尽量去做
                urlManager.checkHijacked(downBean);

                // step 4 得到服务器的MD5值
                dv.getServerMD5(pool); // 是否获取成功没关系，需要的时候再用

                // 分配线程，开始下载
                SpeedManager speedManager = new SpeedManager();
                allocation = new ThreadAllocation(
                		context,urlManager,dsm,speedManager ,Downloader.this,downBean);
                allocation.setListener(listener);
                // After startDown returns, the cancel flag and the local data are checked again.
                // Only a complete local file counts as success, so an incomplete transfer is
                // reported as an error and may be retried.
                allocation.startDown(pool);

                if( isCancel() ){
                    result = DOWN_STATE_CANCEL;
                    return result;
                }

                // 检测本地数据库和文件是否有数据,
                if( dsm.checkLocalData(task) == DOWN_STATE_SUCCESS ){ // 本地有完整数据
                    result = DOWN_STATE_SUCCESS;
                    return result;
                }
                return result = DOWN_STATE_ERROR;

            }
            catch( Exception e ){
                e.printStackTrace();
                logException(e);
            }
            return result = DOWN_STATE_ERROR;
        }

        private long getContentLength( HttpURLConnection conn )
        {
            // 得到要下载文件的大小
            /* 获取文件大小属性的两种方式 */
            long size = 0;
            String size1 = conn.getHeaderField("Content-Length");
            // The int accessor returns -1 when the length is unknown or exceeds int range, and the
            // raw header is then parsed as a long instead. For example, a header of 3000000000
            // gives -1 here but 3000000000 from the fallback. A missing or malformed header makes
            // parseLong throw, which gives 0.
            size = conn.getContentLength();
            // 简单处理一下错误异常的情况
            if( size < 0 ){
                size = 0;
                try{
                    size = Long.parseLong(size1);
                }
                catch( Exception e ){
                    size = 0;
                }
            }
            return size;

        }

        /**
         * 在执行下载任务被暂停时调用，提前通知 其他工作线程结束循环
         */
        public void cancle()
        {

            logMessage(getId() + " 号下载器,WorkThread 开始暂停");

            // This sets the outer downloader's flag, so the worker's own isCancel checks see it.
            isCancel = true; // 将暂停状态设置为真
            // 关闭线程分配器，以会在线程分配器的方法中结束、释放资源
            if(allocation != null){
            	// allocation is null until exeDown reaches the transfer step. A cancel that comes
            	// before then relies on the flag alone.
            	allocation.cancel();
            	logMessage(getId() + " 号下载器,ThreadAllocation 开始暂停");
            }
        }

        /**
         * 线程的主方法，由新建该线程的对象执行start方法后 方法开始
         */
        @Override
        public void run()
        {
            // 本地没有该任务的记录时，通知首次下载
            if( !dsm.isExist(downBean.getId(), downBean.getDataType()) ) listener.onAppDownFirst(Downloader.this);

            // 开始下载
            down();
        }

    }
}
