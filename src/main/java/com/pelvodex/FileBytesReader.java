package com.pelvodex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.pelvodex.paymentmain.util.DownloadUtil;
import com.pelvodex.paymentmain.util.MMYFileProvider;
import com.pelvodex.paymentmain.util.PaymentLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写与安装包安装
 */
public class FileBytesReader {
	private static final FileBytesReader instance = new FileBytesReader();

	public static FileBytesReader getInstance() {
		return instance;
	}

	/**
	 * 读出文件全部内容
	 */
	public byte[] readBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 建好目录和文件
	 */
	public boolean prepareFile(String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		File file = new File(folder, name);
		return file.exists() || file.createNewFile();
	}

	/**
	 * 写入文件（覆盖）
	 */
	public void writeBytes(byte[] data, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 安装apk
	 */
	public void installApk(Context context, File file) {
		try {
			if (Build.VERSION.SDK_INT >= 24) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri contentUri = MMYFileProvider.getUriForFile(context, context.getPackageName() + ".MMYFileProvider", file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				context.startActivity(DownloadUtil.getFileIntent(file));
			}
		} catch (Throwable e) {
			PaymentLog.getInstance().E("FileBytesReader", e);
		}
	}
}
