/*
 * Shows an upgrade dialog, then downloads and installs an update package through a separately
 * bound DownService. startUpdate runs the whole setup in order: handler and preferences, views,
 * texts, click listeners, then starting and binding DownService. The dialog appears only after
 * that binding connects. Button clicks start, pause, retry or cancel the download. The download
 * listener posts progress, failure and completion back to the main looper and saves progress in
 * shared preferences, so a later dialog can restore it. State is shared through static fields and
 * PaymentCenterInstance.downService.
 */
package com.pelvodex.paymentmain.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.FileBytesReader;
import com.pelvodex.ResourceUtil;
import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 检测更新的服务 功能概述：1.是否显示提示窗，2.下载升级包， 3.下载完成检测MD5自动安装，
 */
public class PaymentCenterDownLoadService extends Service implements
        View.OnClickListener {

    public Button updateButton; // 升级按钮
    public Button copyButton; // 复制链接的按钮
    public Button cancelButton; // 取消按钮
    public TextView remindText, titleText, downTipText;// 提示和标题
    public DownBean downBean; // 下载bean
    public Dialog dialog; // 更新弹出框
    public ProgressBar progressBar; // 进度条
    public View dialogView; // 更新弹出框视图
    /**
     * Downloads go to the download folder at the root of external storage. The trailing slash lets
     * startDownload and the install path append a file name directly.
     */
    public String saveDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/download/";
    public Context context;
    public String updateFileSize;
    public JSONObject updateJson;
    /**
     * Replaced on every bindDownService call. It holds the connection that publishes the bound
     * DownService.
     */
    public static ServiceConnection serviceConnection;

    /**
     * Set in initServices. Listener callbacks and the service connection post to it, so
     * startUpdate must have run before any of them fire.
     */
    public static UpdateHandler uiHandler;
    /**
     * Lazily recreated by restoreProgress and the progress callback if it is still null.
     */
    public static PaymentSharedPerferenceUtil preferenceUtil;
    /**
     * Set by createInstance or setInstance. Cleared after a verified download and when the user
     * cancels.
     */
    public static PaymentCenterDownLoadService instance;
    public String updateUrl;

    /**
     * Tied to the context's main looper, so Runnables posted here touch views on the UI thread.
     * Messages with what == 1 are ignored and others go to the default Handler handling.
     */
    public class UpdateHandler extends Handler {
        public UpdateHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps the caller's Context. Every inflation, preference access, service start and activity
     * launch in this class goes through it.
     */
    public PaymentCenterDownLoadService(Context context) {
        new WindowManager.LayoutParams();
        this.context = context;
    }

    /**
     * Creates a new object and stores it in the static field, replacing any earlier one.
     */
    public static PaymentCenterDownLoadService createInstance(Context mContext) {
        instance = new PaymentCenterDownLoadService(mContext);
        return instance;
    }

    /**
     * Order matters. findViews must run before setupTexts and bindListeners, which use the view
     * fields. initServices must run before bindDownService, because the connection callback posts
     * to uiHandler.
     */
    public void startUpdate() {
        new Handler(context.getMainLooper());
        initServices();
        findViews();
        setupTexts();
        bindListeners();
        bindDownService(null);
    }

    public final void bindListeners() {
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    public final void initServices() {
        // A new handler is created on each call, so getUiHandler returns the most recent one.
        uiHandler = new UpdateHandler(context);
        preferenceUtil = PaymentSharedPerferenceUtil.getInstance(context);
    }

    /*
     * 布局文件初始化界面内容
     */
    public final void setupTexts() {

        // The bar starts on a 0–100 scale. restoreProgress or the progress callback later replaces
        // the max with a byte count.
        downTipText.setVisibility(View.GONE);
        progressBar.setMax(100);
        remindText.setVisibility(View.VISIBLE);
        updateButton.setText("升级"); // 默认是升级
        cancelButton.setText("退出"); // 默认是退出
        remindText.setText("    发现新版本，请升级到最新版本后进入游戏。");
        // The size string comes from PaymentCenterInstance and is shown as is, followed by MB.
        // This text replaces the default message set just above.
        updateFileSize = PaymentCenterInstance.getInstance(context)
                .getUpdateFileSize();
        remindText.setText("哇,游戏有新内容了选择更新会下载" + updateFileSize
                + "MB的更新包,也可以选择暂时不更新~"); // 提示
        titleText.setText("升级提示");
        updateUrl = PaymentCenterInstance.getInstance(context).getUpdateUrl();
        updateJson = PaymentCenterInstance.getInstance(context).getJsonObject();
        // update_type "1" marks a forced update, so the text warns that cancelling quits; onClick
        // calls System.exit for the same value. If the key is missing or the JSON read throws, the
        // optional-update text stays.
        try {
            if (updateJson.has("update_type")
                    && updateJson.getString("update_type").equals("1")) {
                remindText.setText("哇,游戏有新内容了,选择更新会下载" + updateFileSize
                        + "MB的更新包,选择取消将会退出游戏~");
            }
        } catch (JSONException e) {
            PaymentLog.getInstance().E(
                    PaymentCenterDownLoadService.class.getSimpleName(), e);
        }
    }

    /*
     * 初始化View
     */
    public final void findViews() {
        // Each view is looked up by resource name through ResourceUtil, so the layout must define
        // every one of these names.
        dialogView = inflateDialogView();
        updateButton = (Button) dialogView
                .findViewById(ResourceUtil.getViewId("btn_update_submit_downh"));
        copyButton = (Button) dialogView
                .findViewById(ResourceUtil.getViewId("btn_update_submit_copy"));
        cancelButton = (Button) dialogView
                .findViewById(ResourceUtil.getViewId("btn_update_cancel_downh"));
        remindText = (TextView) dialogView
                .findViewById(ResourceUtil.getViewId("tv_paycenter_update_dialog_remond_downh"));
        titleText = (TextView) dialogView
                .findViewById(ResourceUtil.getViewId("tv_paycenter_update_dialog_title_downh"));
        progressBar = (ProgressBar) dialogView
                .findViewById(ResourceUtil.getViewId("pb_update_download_downh"));
        downTipText = (TextView) dialogView
                .findViewById(ResourceUtil.getViewId("paycenter_down_tip_downh"));
    }

    /**
     * Inflated with no parent, so the root's layout size attributes are not applied. showDialog
     * sets the window width itself instead.
     */
    public final View inflateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                ResourceUtil.getLayoutId("paycenter_game_update_dialog"), null);
        return view;
    }

    /**
     * Reads the values onDownProgressChange saved. The dialog switches to progress mode only if a
     * saved path exists on disk. For example, fileSize 2000000 and downSize 500000 give a
     * quarter-filled bar and "继续上次下载". A zero length shows "开始下载..." instead. Without a saved file
     * the remind text stays visible.
     */
    public final void restoreProgress() {
        if (preferenceUtil == null) {
            preferenceUtil = PaymentSharedPerferenceUtil.getInstance(context);
        }
        String downloadFilePath = preferenceUtil.getString("sdcard", null);
        int fileLength = preferenceUtil.getInteger("fileSize", 0);
        int downloadProgress = preferenceUtil.getInteger("downSize", 0);
        if (downloadFilePath != null) {
            File downloadFile = new File(downloadFilePath);
            if (downloadFile.exists()) {
                if (fileLength > 0) {
                    remindText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    downTipText.setVisibility(View.VISIBLE);
                    progressBar.setMax(fileLength); // 放置最大进度
                    progressBar.setProgress(downloadProgress);
                    downTipText.setText("继续上次下载");
                } else {
                    remindText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    downTipText.setVisibility(View.VISIBLE);
                    downTipText.setText("开始下载...");
                }
            }
        }
    }

    /**
     * 下载更新包 功能概述：下载完成, 进行MD5的检测，通过后自动安装
     */
    public final void startDownload() {
        // Switch the dialog from the message to the progress bar and tip line.
        remindText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        downTipText.setVisibility(View.VISIBLE);
        // The listener is attached before down() is called, so start and progress events reach
        // this dialog.
        setDownListener();
        // Nothing is queued while no service is bound. The reference is null before connection,
        // and is set to null again after a disconnect, a download error or a cancel.
        if (PaymentCenterInstance.downService != null) {
            String predictFileMd5 = null;
            try {
                // The expected hash is read from increment.increment_filemd5. If either key is
                // missing, the exception is printed and the hash stays null.
                JSONObject increment = updateJson.getJSONObject("increment");
                predictFileMd5 = increment.getString("increment_filemd5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            {
                // Creates saveDir and any missing parent folders before the downloader writes into
                // it.
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            downBean = new DownBean();
            // The fixed id also goes into the file name and is saved as "softid" with the
            // progress.
            downBean.setId("1000");
            downBean.setPackageName(context.getPackageName());
            downBean.setPostfix(".apk");
            downBean.setSavePath(saveDir);
            downBean.setTitle(PaymentConstants.MMY_APP_NAME);
            downBean.setLink(updateUrl);
            downBean.setDataType("1");

            // A null hash, or one shorter than five characters, is replaced by an empty string
            // before being passed on.
            if (predictFileMd5 == null || predictFileMd5.length() < 5) {
                predictFileMd5 = "";
            }

            downBean.setPredictFileMd5(predictFileMd5);
            // The file name comes from the app label. A label "Game" gives "Game_1000.apk". The
            // name is the same every time, so a retry or a resume targets the same file.
            String packageName = context.getPackageManager()
                    .getApplicationLabel(context.getApplicationInfo())
                    .toString();
            downBean.setSaveFileName(packageName + "_" + downBean.getId()
                    + downBean.getPostfix());
            PaymentCenterInstance.downService.down(downBean);
        }
    }

    /**
     * startService keeps DownService running apart from this binding, and BIND_AUTO_CREATE creates
     * it if needed. On connect, the service is published through PaymentCenterInstance.downService
     * and showDialog is posted to the main looper. On disconnect the reference is cleared, so
     * startDownload skips queuing.
     */
    public final void bindDownService(JSONObject jsonObject) {
        Intent downServiceIntent = new Intent(context, DownService.class);
        context.startService(downServiceIntent);
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PaymentLog.getInstance().d("PaymentCenterInstance+绑定下载服务成功");
                PaymentCenterInstance.downService = ((DownService.DownServiceBinder) service).getDownService();
                PaymentCenterDownLoadService.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PaymentLog.getInstance().d("PaymentCenterInstance+绑定下载服务失败");
                PaymentCenterInstance.downService = null;
            }
        };
        context.bindService(downServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The window is 80% of the screen width in portrait and 60% in landscape. For example,
     * 1080×1920 gives 864 px and 1920×1080 gives 1152 px. A transparent background lets the
     * layout's own background show. Touches outside the dialog do not close it.
     */
    public final void showDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        int screenWidth = PaymentScreenUtil.getScreenWidth(context);
        int screenHeight = PaymentScreenUtil.getScreenHeight(context);
        int dialogWidth;
        if (screenHeight > screenWidth) {
            dialogWidth = (int) (screenWidth * 0.8);
        } else {
            dialogWidth = (int) (screenWidth * 0.6);
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            lp.y = 0;
            lp.width = dialogWidth;
            dialogWindow.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Runs after show so a resumed download's progress is shown as soon as the dialog appears.
        restoreProgress();
    }

    public final void setDownListener() {
        // Sets the listener on the shared DownService. Every view change inside is posted to
        // uiHandler, so it runs on the main looper whichever thread calls back.
        PaymentCenterInstance.downService.setListener(new DownLoadListener() {

            @Override
            public void onVerifyMd5Success(Downloader downloader) {

                instance = null;
                final DownBean downBean = downloader.getDownBean();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fill the bar completely once the hash has been verified.
                        progressBar
                                .setProgress(progressBar.getMax());
                    }
                });
                final String installFilePath = downBean.getSavePath()
                        + downBean.getSaveFileName();
                final File installFile = new File(installFilePath);
                String postFix = installFile.getName();
                // Takes the text after the last dot as the extension; a name without a dot yields
                // the whole name. Installation and closing the dialog happen only when that text
                // is exactly "apk".
                postFix = postFix.substring(postFix.lastIndexOf(".") + 1);
                if (postFix.equals("apk")) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            FileBytesReader.getInstance().installApk(
                                    context, installFile);
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onPelvoDexDomainNameCorrection(Downloader downloader,
                                                     boolean bool) {

            }

            @Override
            public void onVerifyMd5(Downloader downloader) {
            }

            @Override
            public void onVerifyMd5Fail(Downloader downloader) {
                // 校验失败，删除文件，重试时重新下载
                downloader.getDownBean().getSaveFile().delete();
                // The button reads "重试", which onClick treats like "升级" and so starts a fresh
                // download.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showDownFail();
                        updateButton.setText("重试");
                    }
                });
            }

            @Override
            public void onHijackedIsGood(Downloader downloader) {

            }

            @Override
            public void onRequestHijacked(Downloader downloader) {

            }

            @Override
            public void onAppDownFirst(Downloader downloader) {

            }

            @Override
            public void onDownStart(Downloader downloader) {
                PaymentLog.getInstance().i(
                        downloader.getDownBean().getTitle() + "开始下载...");

                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Setting "暂停" makes the next tap on this button pause the download.
                        updateButton.setText("暂停");
                    }
                });
            }

            @Override
            public void onDownQueueOffer(Task task) {

            }

            @Override
            public void onDownProgressChange(Downloader downloader,
                                             final long speed, final long downSize, final long fileSize) {
                final DownBean downBean = downloader.getDownBean();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Speed in bytes per second is shown in whole KB through integer division,
                        // so 2560 gives "2KB/S".
                        String perSize = speed / 1024 + "KB/S";
                        PaymentLog.getInstance().d(perSize);
                        if (preferenceUtil == null) {
                            preferenceUtil = PaymentSharedPerferenceUtil.getInstance(context);
                        }
                        // Sizes are cast to int for storage and for the bar, so the counts must
                        // stay within int range. The saved path, size and progress are what
                        // restoreProgress reads when a later dialog opens.
                        preferenceUtil.putInteger("downSize", (int) downSize);
                        preferenceUtil.putInteger("fileSize", (int) fileSize);
                        preferenceUtil.putString("sdcard",
                                downBean.getSavePath() + File.separator + downBean.getSaveFileName());
                        preferenceUtil.putString("softid", downBean.getId());
                        progressBar.setMax((int) fileSize);
                        progressBar.setProgress((int) downSize);
                    }
                });
            }

            @Override
            public void onDownError(Downloader downloader, int arg1, int arg2) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Every download is cancelled and the service reference dropped, so this
                        // dialog cannot start again. That is why the update button is hidden and
                        // cancel reads "退出重试".
                        if (PaymentCenterInstance.downService != null) {
                            PaymentCenterInstance.downService.cancelDownAll();
                            PaymentCenterInstance.downService = null;
                        }
                        showDownFail();
                        cancelButton.setText("退出重试");
                        updateButton.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onDownCanceled(Downloader downloader, Task task) {
            }
        });
    }

    /*
     * 下载失败：提示失败，可复制链接
     */
    public final void showDownFail() {
        // Switch back from progress to message mode and reveal the copy button as a fallback.
        remindText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        downTipText.setVisibility(View.GONE);
        remindText
                .setText("下载失败,请稍后重试，您也可以点击复制下载链接，黏贴到手机浏览器下载");
        copyButton.setText("复制链接");
        copyButton.setVisibility(View.VISIBLE);
    }

    /*
     * 设置按钮的点击功能,点击事件关联
     */
    @Override
    public void onClick(View v) {
        // Cancel with a forced update (update_type "1") ends the process. Otherwise it stops all
        // downloads, drops the service reference, closes the dialog and records an activation. Any
        // exception along the way, such as a JSONException, is logged.
        if (v == cancelButton) {
            try {
                if (updateJson.has("update_type")
                        && updateJson.getString("update_type").equals("1")) {
                    instance = null;
                    System.exit(0);
                } else {
                    instance = null;
                    if (PaymentCenterInstance.downService != null) {
                        PaymentCenterInstance.downService.cancelDownAll();
                        PaymentCenterInstance.downService = null;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    PaymentCenterInstance.getInstance(context).countActivation();// 统计激活数
                }
            } catch (Exception e) {
                PaymentLog.getInstance().E(
                        PaymentCenterDownLoadService.class.getSimpleName(), e);
            }
        } else if (v == updateButton) {
            // What the update button does depends on its current label. "暂停" cancels all downloads
            // and goes back to "升级". "升级" and "重试" switch to "暂停" and start downloading. Any other
            // label does nothing.
            String text = updateButton.getText().toString();
            if (text.equals("暂停")) {
                updateButton.setText("升级");
                PaymentCenterInstance.downService.cancelDownAll();
            } else if (text.equals("升级") || text.equals("重试")) {
                updateButton.setText("暂停");
                startDownload();
            }
        } else if (v == copyButton) {
            copyAndOpenUrl(updateUrl);
        }
    }

    @Override
    public void onDestroy() {
        // Close a showing dialog so it is not left attached when the service ends.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 复制 url 到剪切板，同时打开浏览器下载
     *
     * @param url 下载链接
     */
    public final void copyAndOpenUrl(String url) {
        // Does nothing when url is null. Otherwise it copies the link, then opens it with
        // ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
        // Errors such as no app handling the link are printed.
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (url != null) {
            clipboardManager.setText(url);
            Toast.makeText(context, "复制成功!", Toast.LENGTH_LONG).show();
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取 UiHanlder
     *
     * @return UpdateHandler
     */
    public static UpdateHandler getUiHandler() {
        // Returns null until initServices has run.
        return uiHandler;
    }

    public static PaymentCenterDownLoadService setInstance(PaymentCenterDownLoadService mInstance) {
        PaymentCenterDownLoadService.instance = mInstance;
        return instance;
    }

    public static PaymentSharedPerferenceUtil setPreferenceUtil(PaymentSharedPerferenceUtil preferenceUtil) {
        PaymentCenterDownLoadService.preferenceUtil = preferenceUtil;
        return PaymentCenterDownLoadService.preferenceUtil;
    }

    /**
     * These static accessors return a field's current value for the given object, so the view
     * getters return null before findViews has run.
     */
    public static ProgressBar getProgressBar(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.progressBar;
    }

    public static PaymentSharedPerferenceUtil getPreferenceUtil() {
        return preferenceUtil;
    }

    public static Button getCopyButton(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.copyButton;
    }

    public static void showDialogOf(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        mPaymentCenterDownLoadService.showDialog();
    }

    public static Context getContextOf(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.context;
    }

    public static Dialog getDialogOf(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.dialog;
    }

    /**
     * Replaces the dialog reference without dismissing any dialog that was there before.
     */
    public static Dialog setDialog(PaymentCenterDownLoadService mPaymentCenterDownLoadService, Dialog dialog) {
        mPaymentCenterDownLoadService.dialog = dialog;
        return mPaymentCenterDownLoadService.dialog;
    }

    public static Button getUpdateButton(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.updateButton;
    }

    public static TextView getRemindText(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.remindText;
    }

    public static TextView getDownTipText(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.downTipText;
    }

    public static Button getCancelButton(PaymentCenterDownLoadService mPaymentCenterDownLoadService) {
        return mPaymentCenterDownLoadService.cancelButton;
    }

}
