package com.pelvodex.down;

import android.content.Context;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.db.DBAdapter;
import com.pelvodex.down.db.SdcardCache;

import java.io.File;

/**
 * 数据读写管理：下载记录（数据库）和下载文件（存储卡）
 * 
 */
public class DataStorageManager
{
    public DBAdapter   db;
    public SdcardCache sdcardCache;

    public DataStorageManager( Context context )
    {
        db = new DBAdapter(context);
        db.open();
        sdcardCache = SdcardCache.getInstance();
    }

    // 根据downBean 创建保存文件
    public File createFile( DownBean downBean ) throws DownException
    {
        return sdcardCache.createFile(downBean);
    }

    // 检查本地数据，返回 1 表示本地已有完整数据
    public int checkLocalData( Task task ) throws DownException
    {
        return sdcardCache.checkLocalData(task,db);
    }

    public boolean isExist( String id,String dataType )
    {
        return db.isExist(id,dataType);
    }

    public long[] getDownloadPositionById( String id,String dataType )
    {
        return db.getDownloadPositionById(id,dataType);
    }

    public boolean updateThreadState( int state,String id,String dataType )
    {
        return db.updateThreadState(state,id,dataType);
    }

    public boolean resetThreadData( long position,String id,String dataType,int threadId,
            FileDownloadThread thread )
    {
        return db.resetThreadData(position,id,dataType,threadId,thread);
    }
}
