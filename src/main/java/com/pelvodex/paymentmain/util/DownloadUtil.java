/*
 * Downloads a file through the system DownloadManager. When the download-complete broadcast
 * arrives, it opens the saved file with a view intent: a FileProvider content URI on API 24 and
 * above, a file URI below that. DownloadFile fills the static fields that the receiver,
 * removeDownLoad and unregisterReceiver later read, so only the latest download is tracked.
 * unregisterReceiver must be given the context that registered the receiver.
 */
package com.pelvodex.paymentmain.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.net.URLDecoder;

/**
 * Description:下载工具类
 */

public class DownloadUtil {

    public static DownloadManager downManager ; //系统下载管理器
    public static long reference;  //下载的ID
    public static BroadcastReceiver receiver; //下载广播接受者
    public static String FilePath; //文件的的绝对地址

    /**
     * 下载文件主方法
     * @param c
     * @param url
     * @param dir
     */
    public static  void DownloadFile(Context c , String url  , String dir) {
        //注册当下载成功后的广播receiver
        receiver=new DownloadCompleteReceiver();
        // Registered before enqueueing so the completion broadcast cannot be missed. It stays
        // registered until unregisterReceiver is called.
        c.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        String path = "";
        // Uses the external storage root when it is mounted, otherwise the data directory. dir is
        // appended directly, so it needs a leading slash, for example "/apk".
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + dir;
        } else {
            path = Environment.getDataDirectory().getPath()+ dir;
        }
        File savePath = new File(path);
        if (!savePath.exists()) {
            // mkdir creates only the last level of the path.
            savePath.mkdir();
        }
        //获取文件名称
        String fileName = url.substring(url.lastIndexOf("/")+1);
        fileName= URLDecoder.decode(fileName);

        downManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // The manager writes under the public external directory named by dir, while the receiver
        // looks at FilePath, built from path. The file is opened only when the two name the same
        // place.
        request.setDestinationInExternalPublicDir(dir+"/", fileName);
        //APK完整路径
        FilePath=path+"/"+fileName;
        // enqueue returns the download id that removeDownLoad later passes to remove.
        reference = downManager.enqueue(request);
    }

    /**
     * 下载成功后广播接收者
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast's download id is not compared with reference, so any completed
            // download leads to an attempt to open FilePath.
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                /* 如果想对保存的文件进行其他操作,比如显示,打开等,可以在此添加代码 */
                File file = new File(FilePath);
                // Returns without doing anything when nothing exists at FilePath.
                if (!file.exists())
                    return;

                // From API 24 a file URI cannot be handed to another app. Instead, a content URI
                // from the provider with authority package name plus ".MMYFileProvider" is used,
                // together with a read grant.
                if (Build.VERSION.SDK_INT >= 24) {
                    Intent intentNew = new Intent(Intent.ACTION_VIEW);
                    intentNew.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                    // setFlags above replaced any earlier flags, so the new-task flag is added
                    // afterwards. It is needed because a receiver context is not an activity.
                    intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".MMYFileProvider", file);
                    intentNew.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    context.startActivity(intentNew);
                } else {
                    Intent intentOld = getFileIntent(file);
                    context.startActivity(intentOld);
                }
            }
        }
    }

    /**
     * 获取打开文件Intent
     * @param file
     * @return
     */
    public static Intent getFileIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String type = getMIMEType(file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * 获取要打开文件的Type
     * @param file
     * @return
     */
    public static String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        /* 获取文件的后缀名 */
        String end= fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
        if (end.equals("pdf"))
            type = "application/pdf";
        else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
            type = "audio/*";
        else if (end.equals("3gp") || end.equals("mp4"))
            type = "video/*";
        else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp"))
            type = "image/*";
        else if (end.equals("apk"))
            type = "application/vnd.android.package-archive";
        else
            type = "*/*";
        return type;
    }

    /**
     * 删除任务，如果不删除任务，系统会保留下载好的apk文件
     */
    public static void removeDownLoad(){
        // Does nothing until DownloadFile has run. reference holds the most recently enqueued id.
        if(downManager!=null){
            downManager.remove(reference);
        }
    }

    /**
     * 取消广播接受者
     */
    public static void unregisterReceiver(Context context){
        // Skipped when DownloadFile has never registered a receiver.
        if(receiver!=null){
            Log.i("DownloadUtil", "取消广播接受者receiver的监听");
            context.unregisterReceiver(receiver);
        }
    }
}
