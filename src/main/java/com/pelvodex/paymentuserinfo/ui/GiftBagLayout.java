/*
 * Shows the current user's claimable gift bags and displays a gift code when one is claimed. The
 * constructor shows a loading dialog and fetches the list from the user-center API; the response
 * is applied on the main thread through handler, either filling a new GiftBagAdapter or showing
 * the no-data image. A claim from the adapter sends an amount report, stores the parsed
 * AmountreportBean in report, and sends message 0. ReportHandler then shows the code dialog and
 * fetches the list again. Only one code dialog is kept, in dialog, and a previous one is dismissed
 * before a new one is shown.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvodex.ApiConfig;
import com.pelvodex.DialogFactory;
import com.pelvodex.GiftBagAdapter;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.bean.AmountreportBean;
import com.pelvodex.paymentuserinfo.bean.GameInfoBean;
import com.pelvodex.paymentuserinfo.dialog.GiftBagDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBagLayout extends FrameLayout implements GiftBagAdapter.GiftBagListener {

    public ListView listView;
    public ImageView noDataView;
    public GiftBagAdapter adapter;
    public GiftBagDialog giftDialog;

    /**
     * Bound to the main looper in initView; every network result is handed to the UI through it.
     */
    public Handler handler = null;
    public Dialog dialog = null;  //用于保存上次弹出的dialog
    public Context context;
    public LoadingDialog progressDialog;

    /**
     * Written by the report callback and read by ReportHandler when it handles message 0.
     */
    public AmountreportBean report; //上报接口返回结果集

    public GiftBagLayout(Context context) {
        super(context);
        this.context = context;

        progressDialog = new LoadingDialog (context);
        // The loading dialog cannot be cancelled, so it stays up until a request callback
        // dismisses it.
        progressDialog.setCancelable(false); //点击空白不消失
        
        initView(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
        // initView has already created handler, which the getData callbacks need.
        showProgress();
        getData();
    }


    /**
     * 取消对话框
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    //初始化布局
    public final void initView(Context context) {
        // Created first so it exists before any request callback can post to it.
        handler = new ReportHandler(context);
        FrameLayout rootView = (FrameLayout) View.inflate(context, ResourceUtil.getLayoutId("layout_giftbag"), this);
        listView =  rootView.findViewById(ResourceUtil.getViewId("lv_game_gift"));
        listView.setVerticalScrollBarEnabled(false);//隐藏滚动条
        noDataView = (ImageView) rootView.findViewById(ResourceUtil.getViewId("nodataIv"));
    }

    /**
     * 显示礼包号码，
     *
     * @param context 上下文
     * @param report  礼包号码
     */
    public final void showReportDialog(Context context, AmountreportBean report) {
        try {
            // Status 1 shows the code as already claimed and status 0 as newly claimed; both are
            // passed to GiftBagDialog as that last argument.
            if (report.getStatus() == 1) {//已领取
                giftDialog = new GiftBagDialog(this.getContext(), report.getMessage(), report.getCode(), 1);//1是 已领取的礼包号码
            } else if (report.getStatus() == 0) {
                giftDialog = new GiftBagDialog(this.getContext(), report.getMessage(), report.getCode(), 0);
            }
            // The click reads the dialog field when it happens, so it closes whichever dialog is
            // current at that time.
            giftDialog.setOnClick(new GiftBagDialog.OnButtonClickListener() {
                @Override
                public void onClick() {
                    //点击按钮关闭对话框
                    dialog.dismiss();
                }
            });
            // Keeps at most one code dialog on screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = DialogFactory.createDialog(context, giftDialog);
            int screenWidth = PaymentScreenUtil.getScreenWidth(context);
            // The dialog takes 80% of the screen width; for example, 1080 px gives (int)(0.8 *
            // 1080) = 864.
            int poplayoutWidth = (int) (0.8 * screenWidth);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.y = 0;
            lp.width = poplayoutWidth;
            dialogWindow.setAttributes(lp);
            dialog.show();
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterContro", e);
        }
    }

    /**
     * 已领取的礼包码
     *
     * @param gbcodeid
     */
    @Override
    public void showAlreadyReceived(String gbcodeid) {
        try {
            // The code is shown with status 1, the already-claimed form, and a fixed message.
            giftDialog = new GiftBagDialog(this.getContext(), "您已领取过礼包码", gbcodeid + "", 1);//1是 已领取的礼包号码
            giftDialog.setOnClick(new GiftBagDialog.OnButtonClickListener() {
                @Override
                public void onClick() {
                    //点击按钮关闭对话框
                    dialog.dismiss();
                }
            });
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = DialogFactory.createDialog(context, giftDialog);
            int screenWidth = PaymentScreenUtil.getScreenWidth(context);
            int poplayoutWidth = (int) (0.8 * screenWidth);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.y = 0;
            lp.width = poplayoutWidth;
            dialogWindow.setAttributes(lp);
            dialog.show();
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentUsercenterContro", e);
        }
    }

    /**
     * 上报gbid和gbcodeid，返回礼包号码用于显示
     *
     * @param gbid
     * @param gbcodeid
     */
    public void requestAmountReport(String gbid, String gbcodeid) {
        UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
        // The keys and values are parallel arrays, so each value must stay at the same index as
        // its key.
        String[] keyArray = {"appkey",
                "uid", "gbid", "gbcodeid"};
        // Requires a logged-in user in NOW_LOGIN_USER; a null user throws here.
        String[] valueArray = {PaymentConstants.MMY_APPKEY + "",// appkey
                userBean.getUid() + "", gbid, gbcodeid};
        IRequest requestFactory = RequestFactory.createRequestFactory();
        String url = ApiConfig.UCENTER_URL + "/user/game/amountreport";
        requestFactory.request(getContext(), url, keyArray, valueArray, new ResponseCallBack() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to a String on the assumption that it is the raw JSON body.
                String result = (String) response;
                dismissProgress();
                if (!TextUtils.isEmpty(result)) {
                    AmountreportBean report = new Gson().fromJson(result, AmountreportBean.class);
                    // The bean is stored in the field first, because the message carries no data
                    // and the handler reads report.
                    GiftBagLayout.this.report = report;
                    handler.sendEmptyMessage(0);//通知显示礼包号码
                }
            }

            @Override
            public void onFail(Object response) {
                // On failure only the loading dialog closes, and no code is shown.
                dismissProgress();
            }
        });
    }

    //领取礼包码点击事件
    @Override
    public void claimGift(String gbid, String gbcodeid, String giftContent) {
        // The loading dialog stays up until the report request calls back.
        showProgress();
        requestAmountReport(gbid, gbcodeid);
    }

    /**
     * 显示对话框
     */
    public void showProgress() {
        // isShowing is checked now, but show() runs on a later pass of the calling thread's
        // looper, which must exist for new Handler().
        if (progressDialog != null && !progressDialog.isShowing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });
        }
    }

    /*
     *  获取所有可用的礼包
     */
    public void getData() {
        UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
        String[] keyArray = {"appkey",
                "uid"};
        String[] valueArray = {PaymentConstants.MMY_APPKEY + "",// appkey
                userBean.getUid() + ""};
        IRequest requestFactory = RequestFactory.createRequestFactory();
        String url = ApiConfig.UCENTER_URL + "/user/game/gameinfolist";

        requestFactory.request(getContext(), url, keyArray, valueArray, new ResponseCallBack() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                dismissProgress();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // A response without xsta throws JSONException, which is only printed; the
                        // views then stay as they are.
                        int xsta = new JSONObject(result).getInt("xsta");
                        if (xsta == 1) {
                            final GameInfoBean gameInfo = new Gson().fromJson(result, GameInfoBean.class);
                            // Each successful load creates a new adapter, so a reload after a
                            // claim replaces the list entirely.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty game list is shown the same way as a failed
                                    // request, with the no-data image.
                                    if (gameInfo != null && gameInfo.getGameList() != null && gameInfo.getGameList().size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        noDataView.setVisibility(View.GONE);
                                        adapter = new GiftBagAdapter(getContext());
                                        adapter.setGiftBagListener(GiftBagLayout.this);
                                        listView.setAdapter(adapter);
                                        adapter.setData(gameInfo.getGameList());
                                    } else {
                                        listView.setVisibility(View.GONE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setVisibility(View.GONE);
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Object response) {
                dismissProgress();
                // A failed request shows the no-data image in place of the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    /**
     * Runs on the main looper, so the dialog work in handleMessage touches views on the UI thread.
     */
    public class ReportHandler extends Handler {

        public ReportHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent only after a successful amount report.
            if (msg.what == 0){ //显示礼包号码
                if (report != null) {
                    showReportDialog(context, report);
                }
                // The list is fetched again even when no report was parsed, so claimed entries
                // refresh.
                getData(); //重新获取礼包列表
            }
            super.handleMessage(msg);
        }
    }


}
