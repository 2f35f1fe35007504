package com.pelvodex.down;

import android.content.Context;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.util.Constants;
import com.pelvodex.down.util.HTTPTools;
import com.pelvodex.down.util.LogManager;
import com.pelvodex.down.util.MD5Util;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 文件校验器 —— 对下载好的文件进行MD5校验
 * 
 */
public class DataVerify
{
    public DownBean downBean;

    public DataVerify( DownBean downBean )
    {
        this.downBean = downBean;
    }

    /**
     * 计算本地文件MD5，与预知的MD5（没有时与服务器的MD5）比较；两者都没有时视为通过
     */
    public boolean checkMd5( Context context,DownBean downBean,File file )
    {
        if( file == null || !file.exists() ) return false;
        String localMd5 = MD5Util.GetFileMD5(file.getAbsolutePath());
        downBean.setLocalMd5(localMd5);
        LogManager.L(downBean.getId() + " 本地MD5: " + localMd5);
        String md5 = downBean.getPredictFileMd5();
        if( md5 == null || md5.length() == 0 ) md5 = downBean.getServerMd5();
        if( md5 == null || md5.length() == 0 ) return true;
        return md5.equalsIgnoreCase(localMd5);
    }

    /**
     * 获取服务器的MD5值，是否获取成功没关系
     */
    public void getServerMD5( ExecutorService pool )
    {
        pool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    String md5 = HTTPTools.getInstance().sendPostRegData(Constants.GET_SERVER_MD5,
                            new String[]{ "url" },new String[]{ downBean.getLink() });
                    if( md5 != null && md5.trim().length() == 32 ) downBean.setServerMd5(md5.trim());
                }
                catch( Exception e ){
                    LogManager.L(e);
                }
            }
        });
    }
}
