/*
 * Combines three pieces: an update listener, a handler class that delivers results to it, and an
 * MD5 helper for files. On the given looper, message 0 calls onSuccess with the newApkPath string
 * from the message data, and message 1 calls onFail. getInstance keeps one shared object, built
 * from the first context passed. getFileMd5 streams the file in 1024-byte chunks and returns 32
 * lowercase hex characters, or null when the path is not a regular file or reading fails.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PatchUtils {

    public UpdateListener listener;

    public interface UpdateListener {
        public void onSuccess(String newApkPath);

        public void onFail();
    }

    public class PatchHandler extends Handler {
        public PatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String newApkPath = data.getString("newApkPath");
                    if (listener != null) {
                        listener.onSuccess(newApkPath);
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onFail();
                    }
                    break;
                // Any other what value also calls onFail.
                default:
                    listener.onFail();
                    break;
            }
        }
    }

    public static PatchUtils instance;

    public static PatchUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PatchUtils(context);
        }
        return instance;
    }

    public PatchUtils(Context context) {
        PatchHandler patchHandler = new PatchHandler(context.getMainLooper());
    }

    /**
     * 功能:获取文件的 MD5 值
     *
     * @param filePath:文件的绝对路径
     * @return:文件的md5(如果是文件:返回文件的md5;) 否则返回 null
     */
    public String getFileMd5(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
        // starting with byte 0x0a still gives 32 characters beginning "0a".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }


    /**
     * Static accessor for the listener field, which stays null until something assigns it.
     */
    public static UpdateListener getListener(PatchUtils patchUtils) {
        return patchUtils.listener;
    }
}
