package com.pelvodex;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.TypedResponseCallBack;
import com.pelvodex.paymentmain.business.bean.GameGiftDetailBean;
import com.pelvodex.paymentmain.util.PaymentToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个游戏的礼包领取对话框：列出礼包，领取后显示并复制礼包码。
 */
public class GiftRedeemDialog extends BaseDialog {

    public String apkId;
    public String status;
    public TextView titleView;
    public ListView listView;
    public final List<GameGiftDetailBean.ItemBean> items = new ArrayList<GameGiftDetailBean.ItemBean>();
    public final GiftItemAdapter adapter = new GiftItemAdapter();

    public GiftRedeemDialog(Context context) {
        super(context);
        setContentView(ResourceUtil.getLayoutId("mmy_dialog_game_gift"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId("tv_title"));
        listView = (ListView) findViewById(ResourceUtil.getViewId("lv_game_gift"));
        listView.setAdapter(adapter);
        View close = findViewById(ResourceUtil.getViewId("tv_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void show() {
        items.clear();
        adapter.notifyDataSetChanged();
        super.show();
        loadGifts();
    }

    /**
     * 加载该游戏的礼包列表
     */
    public final void loadGifts() {
        final String id = apkId;
        AccountFactory.createFactory(getContext()).getGameGiftDetailsData(id,
                new TypedResponseCallBack<GameGiftDetailBean>() {
                    @Override
                    public void onSuccess(final GameGiftDetailBean detail) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!id.equals(apkId)) {
                                    return;
                                }
                                titleView.setText(detail.getApkname());
                                items.clear();
                                items.addAll(detail.getList());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFail(String error) {
                        PaymentToast.ToastShort(getContext(), error);
                    }
                });
    }

    /**
     * 领取礼包，成功后显示礼包码并复制
     */
    public final void redeem(final GameGiftDetailBean.ItemBean item) {
        AccountFactory.createFactory(getContext()).reportGetGameGift(apkId, item.getGbid(), item.getCode_id(),
                new TypedResponseCallBack<String>() {
                    @Override
                    public void onSuccess(String succeed) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                item.status = "2";
                                adapter.notifyDataSetChanged();
                                copyCode(item.getCode());
                            }
                        });
                    }

                    @Override
                    public void onFail(String error) {
                        PaymentToast.ToastShort(getContext(), error);
                    }
                });
    }

    public final void copyCode(String code) {
        ClipboardManager cliper = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cliper.setText(code);
        PaymentToast.ToastShort(getContext(), "礼包码已复制：" + code);
    }

    public class GiftItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(ResourceUtil.getLayoutId("mmy_item_dialog_game_gift"), parent, false);
            }
            final GameGiftDetailBean.ItemBean item = items.get(position);
            ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_name"))).setText(item.getGiftname());
            ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_des"))).setText(item.getDesc());
            ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_end_time"))).setText(item.getLowertime());
            TextView codeView = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_exchange_code"));
            ImageView stateView = (ImageView) convertView.findViewById(ResourceUtil.getViewId("btn_state"));
            final boolean received = "2".equals(item.getStatus());
            if (received) {
                //已领取：显示礼包码，点击复制
                codeView.setText(item.getCode());
                codeView.setVisibility(View.VISIBLE);
                stateView.setImageResource(ResourceUtil.getDrawableId("mmy_gift_state_already_get"));
            } else {
                codeView.setVisibility(View.GONE);
                stateView.setImageResource(ResourceUtil.getDrawableId("mmy_gift_state_can_get"));
            }
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (received) {
                        copyCode(item.getCode());
                    } else {
                        redeem(item);
                    }
                }
            });
            return convertView;
        }
    }
}
