package com.pelvodex.down;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.util.Constants;
import com.pelvodex.down.util.LogManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个下载线程：按 Range 下载 [curPosition, endPosition] 这一段数据写入文件，
 * 并定时把下载位置写入数据库，以便断点续传
 * 
 */
public class FileDownloadThread implements Runnable
{
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final long SAVE_INTERVAL = 1000; // 保存下载位置的间隔（毫秒）

    public Downloader         downloader;
    public UrlManager         um;
    public DataStorageManager dsm;
    public DownBean           downBean;
    public int                thread_id;
    public URL                url;
    public File               saveFile;
    public volatile long      curPosition;           // 当前下载位置（下一个要写的字节）
    public long               endPosition;           // 结束位置
    public long               writePosition;         // 本线程的起始位置，用于计算速度
    public volatile boolean   finished     = false;  // 线程已停止
    public volatile boolean   finishedWord = false;  // 分配的数据已全部下载
    public volatile boolean   cancle       = false;  // 暂停

    public FileDownloadThread( Downloader downloader,UrlManager um,DataStorageManager dsm,
            DownBean downBean,int threadId,URL url,File saveFile,long startPosition,
            long endPosition,long writePosition )
    {
        this.downloader = downloader;
        this.um = um;
        this.dsm = dsm;
        this.downBean = downBean;
        this.thread_id = threadId;
        this.url = url;
        this.saveFile = saveFile;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
        this.writePosition = writePosition;
    }

    private boolean stopped()
    {
        return cancle || downloader.isCancel();
    }

    private void savePosition()
    {
        dsm.resetThreadData(curPosition,downBean.getId(),downBean.getDataType(),thread_id,this);
    }

    @Override
    public void run()
    {
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try{
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constants.TIME_OUT);
            conn.setReadTimeout(Constants.TIME_OUT);
            conn.setRequestProperty("Range","bytes=" + curPosition + "-" + endPosition);
            int code = conn.getResponseCode();
            if( code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL ){
                throw new DownException(2,thread_id + " 号线程，服务器返回状态：" + code);
            }
            is = conn.getInputStream();
            // 服务器不支持分段时返回整个文件，跳过已有的部分
            if( code == HttpURLConnection.HTTP_OK && curPosition > 0 ){
                long skip = curPosition;
                while( skip > 0 ){
                    long n = is.skip(skip);
                    if( n <= 0 ) throw new DownException(2,thread_id + " 号线程，服务器不支持分段下载");
                    skip -= n;
                }
            }
            raf = new RandomAccessFile(saveFile,"rw");
            raf.seek(curPosition);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastSave = System.currentTimeMillis();
            int len;
            while( !stopped() && curPosition <= endPosition && ( len = is.read(buffer) ) != -1 ){
                int write = (int) Math.min(len,endPosition - curPosition + 1);
                raf.write(buffer,0,write);
                curPosition += write;
                long now = System.currentTimeMillis();
                if( now - lastSave >= SAVE_INTERVAL ){
                    savePosition();
                    lastSave = now;
                }
            }
            savePosition();
            if( !stopped() && curPosition >= endPosition ){
                finishedWord = true; // 分配的数据下载完成
                LogManager.L(downBean.getId() + "   " + thread_id + " 号线程，下载完成");
            }
        }
        catch( Throwable e ){
            savePosition();
            LogManager.L(downBean.getId() + "   " + thread_id + " 号线程，下载出错");
            ExceptionDecision.exceptionDecision(e,downloader);
        }
        finally{
            try{
                if( raf != null ) raf.close();
                if( is != null ) is.close();
            }
            catch( Exception e ){
                LogManager.L(e);
            }
            if( conn != null ) conn.disconnect();
            finished = true;
        }
    }

    public long getCurPosition()
    {
        return curPosition;
    }

    public long getEndPosition()
    {
        return endPosition;
    }

    public long getWritePosition()
    {
        return writePosition;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setFinished( boolean finished )
    {
        this.finished = finished;
    }

    public boolean isFinishedWord()
    {
        return finishedWord;
    }

    public void setFinishedWord( boolean finishedWord )
    {
        this.finishedWord = finishedWord;
    }

    public boolean isCancle()
    {
        return cancle;
    }

    public void setCancle( boolean cancle )
    {
        this.cancle = cancle;
    }

    public int getThread_id()
    {
        return thread_id;
    }

    public URL getUrl()
    {
        return url;
    }
}
