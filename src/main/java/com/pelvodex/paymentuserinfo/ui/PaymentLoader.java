/*
 * Owns one game's download-and-install flow. It holds the row's button, progress bar and list, a
 * main-thread handler and the download directory, and it shares package-keyed state with the other
 * classes through PaymentConstants. download binds the download service if needed, then
 * checkAndStartDownload refuses a package already in the in-progress map; otherwise it records the
 * package and sends a DownBean tagged with this loader. A package-added broadcast for the same
 * package marks the button installed.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvodex.FileBytesReader;
import com.pelvodex.ResourceUtil;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.GameInfoVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentLoader {

	/**
	 * 应用服务
	 */
	public static ServiceConnection serviceConnection;			
	//安装广播监听类
	public static MyInstalledReceiver installedReceiver;
	// 上下文
	public Context context = null;
	// 下载监听
	public DownLoadListener downListener;
	// 用于主线程消息发送
	public Handler handler = null;
	// 文件下载路径
	public String downloadDir = Environment.getExternalStorageDirectory()
			+ "/download/";
	// 下载的游戏信息
	public GameInfoVo gameInfo = null;
	// 进度条
	public ProgressBar progressBar;
	// 父布局
	public MyListView listView;
	// 操作按钮
	public Button button;

	/**
	 * 下载安装业务逻辑
	 * 
	 * @param context
	 *            上下文
	 * @param gameInfo
	 *            游戏信息
	 * @param button
	 *            安装按钮
	 * @param listView
	 *            父布局
	 */
	public PaymentLoader(Context context, GameInfoVo gameInfo,
						 View button, MyListView listView) {
		this.context = context;
		this.gameInfo = gameInfo;
		this.progressBar = gameInfo.getProgressBar();
		this.listView = listView;
		// The handler is bound to the main looper so posts from download callbacks run on the UI
		// thread.
		handler = new Handler(context.getMainLooper());
		NotificationManager nm = (NotificationManager) this.context.getSystemService(this.context.NOTIFICATION_SERVICE);
		this.button = (Button) button;

		// The shared maps and the id list are created by the first loader that finds them null and
		// are reused by every later loader; SOFT_INSTALLING is keyed by package name.
		if (PaymentConstants.SOFT_INSTALLING == null) {
			PaymentConstants.SOFT_INSTALLING = new HashMap<String, GameInfoVo>();
		}
		if (PaymentConstants.SOFT_INSTALLED_MAP == null) {
			PaymentConstants.SOFT_INSTALLED_MAP = new HashMap<String, GameInfoVo>();
		}
		if (PaymentConstants.NOTIFY_ID_LIST == null) {
			PaymentConstants.NOTIFY_ID_LIST = new ArrayList<Integer>();
		}
		// Each new loader registers a fresh receiver and overwrites the static field, so only the
		// latest receiver is reachable through installedReceiver.
		registerInstallReceiver();

	}
	
	/**
	 * 绑定下载服务
	 */
	public final void bindDownService() {
		Intent intent = new Intent(context, DownService.class);
		// Starting the service before binding keeps it running after the binding is released.
		context.startService(intent);
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				PaymentCenterInstance.downService = null;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				System.out.println("绑定下载成功");
				// Once connected, the shared service reference is set and the pending download
				// proceeds. A disconnect nulls the reference, so the next download binds again.
				PaymentCenterInstance.downService = ((DownService.DownServiceBinder) service)
						.getDownService();
				// 执行下载方法
				checkAndStartDownload();
			}
		};
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void setDownListener(DownLoadListener downListener) {
		this.downListener = downListener;
	}
	
	/**
	 * 安装
	 * 
	 * @param file
	 * @param bean
	 */

	public final void installApk(File file, DownBean bean) {
		// 不再使用 监听器，停止下载进度条显示
		downListener = null;
		// 安装
		FileBytesReader.getInstance().installApk(this.context, file);

	}

	/**
	 * Listens for both package added and removed broadcasts, with the "package" data scheme these
	 * broadcasts carry; the receiver reacts only to additions.
	 */
	public final void registerInstallReceiver() {

		installedReceiver = new MyInstalledReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		context.registerReceiver(installedReceiver, intentFilter);
	}

	/**
	 * 注册下载监听
	 */
	public final void bindDownListener() {
		// A new DownListener tied to this loader is handed to the service each time a task is
		// sent.
		PaymentCenterInstance.downService.setListener(new DownListener(this));
	}

	/**
	 * 开始的下载
	 */
	public final void startOrDownload() {
		if (PaymentCenterInstance.downService == null) {
			// 绑定服务
			bindDownService();
		} else {
			// 绑定下载服务成功，检查并准备启动下载
			checkAndStartDownload();
		}
	}

	/**
	 * 检测下载标记
	 */
	public final void checkAndStartDownload() {

		// 判断当前是否可以下载，避免重复下载同一应用
		boolean isDown = false;
		// 判断是否正在下载PaymentConstants.SOFT_INSTALLING
		if (PaymentConstants.SOFT_INSTALLING == null
				|| !PaymentConstants.SOFT_INSTALLING.containsKey(gameInfo
						.getSoftPack())) {
			// isDown ends up true exactly when the in-progress map exists and already contains
			// this package.
			isDown = false;
		} else {
			isDown = true;
		}
		if (PaymentConstants.SOFT_INSTALLING != null
				&& PaymentConstants.SOFT_INSTALLING.containsKey(gameInfo
						.getSoftPack())) {
			isDown = true;
		}

		// Example: tapping download twice for package P. The first call puts P in the map and
		// sends the task. The second finds P and only shows the "正在下载中" toast, until an error or
		// the cleanup task removes P.
		if (!isDown) {
			// 开始下载
			gameInfo.setInstallState(0);
			// 添加到记录
			if (PaymentConstants.SOFT_INSTALLING != null)
				PaymentConstants.SOFT_INSTALLING.put(gameInfo.getSoftPack(),
					gameInfo);
			sendDownloadTask();
		} else {
			Toast.makeText(context, gameInfo.getAppName() + "正在下载中...",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 安装--下载
	 */
	public final void sendDownloadTask() {

		// Reached from checkAndStartDownload; with a null service nothing is sent.
		if (PaymentCenterInstance.downService != null) {

			DownBean downBean = new DownBean();
			// 设置下载信息
			downBean.setDataType("1");
			downBean.setId(String.valueOf(gameInfo.getSoftID()));
			downBean.setPackageName(gameInfo.getSoftPack());
			downBean.setPostfix(".apk");
			downBean.setSavePath(downloadDir);
			downBean.setTitle(gameInfo.getAppName() + "_"
					+ gameInfo.getSoftID());
			downBean.setLink(gameInfo.getAppUrl());
			// Example: appName "Foo" with soft ID 12 gives "Foo_12.apk". InstallRunnable and
			// ButtonClickListener rebuild the file path from this name and downloadDir.
			downBean.setSaveFileName(downBean.getTitle() + downBean.getPostfix());
			downBean.setPredictFileMd5("");
			// The tag lets DownListener recover this loader from the DownBean in its progress and
			// MD5 callbacks.
			downBean.setTag(this);
			bindDownListener();
			// 开始下载
			PaymentCenterInstance.downService.down(downBean);

			gameInfo.setDownBean(downBean);
		}

	}

	/**
	 * 开始下载
	 */
	public void download() {

		if (gameInfo != null) {
			startOrDownload();
		}
	}
	
	public class MyInstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching the package name from the intent data keeps receivers of other loaders from
			// reacting. After a match the receiver unregisters itself, so it does not see later
			// installs.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					&& intent.getData() != null
					&& intent.getData().getSchemeSpecificPart().equals(gameInfo.getSoftPack())) {
				button.setBackgroundDrawable(null);
				int green =context.getResources().getColor(ResourceUtil.getColorId("paycenter_green"));
				button.setTextColor(green);
				button.setText("已安装");
				// 更新本地状态
				gameInfo.setInstallState(1);
				// 已安装，注销本次注册的安装广播
				PaymentLoader.this.context.unregisterReceiver(this);

			}
		}

	}
}
