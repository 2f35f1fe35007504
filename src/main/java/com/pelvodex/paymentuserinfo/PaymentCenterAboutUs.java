/*
 * Builds an About Us screen with a title, an SDK version label and a list of question entries
 * fetched through the account factory. onCreate sets the layout, creates a handler on the main
 * looper, binds the views in initViews and then calls loadData, in that order because loadData
 * writes into both the views and the handler. The fetch callback stores the list in questions and
 * posts message 0, and the handler then wraps the list in AboutUsAdapter. Long presses on the
 * version label, the logo image and the logo text show version details, flip a stored test-mode
 * flag, and toast channel information.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.vo.FAQuestionVo;

import java.util.List;

/**
 * 功能描述： 关于我们界面
 */

public class PaymentCenterAboutUs extends ZeusBaseActivity implements  OnClickListener {

    public LinearLayout backView = null;
    public TextView titleView = null;
    public ListView listView = null;
    /**
     * Written by the fetch callback and read by the handler when it builds the adapter; it stays
     * null until a fetch succeeds.
     */
    public List<FAQuestionVo> questions = null;
    public Context context = null;
    /**
     * Bound to the main looper, so list updates posted from the fetch callback run on the UI
     * thread.
     */
    public UiHandler handler = null;
    public TextView logoTextView=null;
    public TextView versionView = null;
    public ImageView logoView = null;

    /**
     * 业务层返回数据
     */
    public final void loadData() {
        // The version label is set from a literal here rather than from PaymentConstants.
        versionView.setText("SDK版本: v4.1.5");
        titleView.setText("关于我们");
        IAccountDao mAccountFactory = AccountFactory
                .createFactory(context);
        mAccountFactory.getInfoAboutUs(new ResponseCallBack() {

            @Override
            public void onSuccess(Object object) {
                questions = (List<FAQuestionVo>) object;
                // The list reaches the ListView through message 0 rather than being set on it
                // directly.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(Object object) {
            }
        });
    }

    /**
     * 界面控件初始化
     */
    public final void initViews() {
        backView = (LinearLayout) this
                .findViewById(ResourceUtil.getViewId("la_top_title"));
        backView.setOnClickListener(this);
        titleView = (TextView) this.findViewById(ResourceUtil.getViewId("tv_top_title"));

        listView = (ListView) this.findViewById(ResourceUtil.getViewId("lv_about_us"));

        versionView = (TextView) this.findViewById(ResourceUtil.getViewId("tv_user_center_mmy_version"));

        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    Toast.makeText(v.getContext(),"用户中心版本：" + PaymentConstants.PAYMENTUSERINFO_VERSION
                            + "\n" + "支付中心版本："+ PaymentConstants.PAYMENTPAY_VERSION
                            ,Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false marks the long press as not consumed.
                return false;
            }
        });

        logoTextView=(TextView) this.findViewById(ResourceUtil.getViewId("tv_user_center_logo"));
        logoView=(ImageView) this.findViewById(ResourceUtil.getViewId("iv_user_center_logo"));
        logoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // toggles the plugin test mode flag
                if(!PaymentSharedPerferenceUtil.getInstance(context).getBoolean("PLUGINTEST", false))
                {
                    PaymentSharedPerferenceUtil.getInstance(context).putBoolean("PLUGINTEST", true);
                    PaymentLog.getInstance().i("开启插件测试模式，重启后见效");
                }else
                {
                    PaymentSharedPerferenceUtil.getInstance(context).putBoolean("PLUGINTEST", false);
                    PaymentLog.getInstance().i("关闭插件测试模式，重启后见效");
                }

                return false;
            }
        });
        logoTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The channel lookups run as a task on the shared thread pool instead of inside
                // the click handler.
                Runnable run=new Runnable(){

                    @Override
                    public void run() {
                        String channel = PaymentDevice.getChanelFromXml(context);
                        String channel_ad = PaymentDevice.getAdChannel(context);
                        String channel_my = PaymentDevice.getMarketChannel(context);
                        // Each channel is appended only when it is non-null and non-empty, in the
                        // order channel, my, ad. For example, when only a market channel M is
                        // present, the text ends in ",my:M".
                        String text = "版本:"+ PaymentConstants.SDK_VERSIONNAME+"-"+PaymentConstants.SDK_VERSIONCODE;
                        if(channel != null && !channel.equals("")){
                            text += ",channel:" + channel;
                        }
                        if(channel_my != null && !channel_my.equals("")){
                            text += ",my:" + channel_my;
                        }
                        if(channel_ad != null && !channel_ad.equals("")){
                            text += ",ad:" + channel_ad;
                        }
                        PaymentToast.ToastShort(context, text);
                    }
                };
                PaymentThreadPoolManager.getInstance().addTask(run);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is called after super.onCreate but before setContentView, because a window feature
        // must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait orientation is locked on every API level except 26 (Android 8.0), where the
        // orientation is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any exception during setup is only logged, so the screen can be left partly built
        // instead of crashing.
        try {
            // context must be assigned before the handler, the views and loadData use it.
            context = this;
            int layoutId = ResourceUtil.getLayoutId("paycenter_activity_about_us");
            this.setContentView(layoutId);
            handler = new UiHandler(context.getMainLooper());
            initViews();
            loadData();
        } catch (Exception e) {
            PaymentLog.getInstance().E("PaymentCenterAboutUs", e);
        }
    }

    public class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    // Each message 0 creates a new adapter that replaces any earlier one.
                    AboutUsAdapter adapter = new AboutUsAdapter(context, questions);
                    listView.setAdapter(adapter);
                    break;
                case 1:
                    // Message 1 removes the list from the layout entirely.
                    listView.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * 创建适配器自定义ListView
     *
     */
    public class AboutUsAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public List<FAQuestionVo> questions = null;

        public AboutUsAdapter(Context context, List<FAQuestionVo> questions) {
            this.questions = questions;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reporting no enabled items makes every row non-clickable, so the list is
            // display-only.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row shares the id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layoutId = ResourceUtil.getLayoutId("paycenter_item_about_us");
            // convertView is ignored and a new row is inflated on every call, so rows are never
            // recycled.
            convertView = inflater.inflate(layoutId, null);
            int titleId = ResourceUtil.getViewId("tv_aboutus_title");
            TextView titleView = (TextView) convertView.findViewById(titleId);
            int msgId = ResourceUtil.getViewId("tv_aboutus_msg");
            TextView msgView = (TextView) convertView.findViewById(msgId);
            int lineId = ResourceUtil.getViewId("iv_line");
            ImageView lineImageView = (ImageView) convertView.findViewById(lineId);
            titleView.setText(questions.get(position).getQuestionTitle());
            msgView.setText(questions.get(position).getQuestionMsg());
            // The line image is shown only for positions 0 and 4; other rows hide it with
            // INVISIBLE, which keeps its space in the layout.
            if (position == 0 || position == 4) {
                lineImageView.setVisibility(View.VISIBLE);
            } else {
                lineImageView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
