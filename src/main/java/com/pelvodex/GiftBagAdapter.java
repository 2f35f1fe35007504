package com.pelvodex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentuserinfo.bean.GameInfoBean;
import com.pelvodex.paymentuserinfo.vo.GiftBagDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包列表：每行一个礼包，按钮领取礼包或显示已领取的礼包码，点击条目进入礼包详情
 */
public class GiftBagAdapter extends BaseAdapter {

    /**
     * 礼包按钮的回调
     */
    public interface GiftBagListener {
        //已领取过，显示礼包码
        void showAlreadyReceived(String gbcodeid);

        //领取礼包
        void claimGift(String gbid, String gbcodeid, String giftContent);
    }

    public final Context context;
    public final List<GameInfoBean.GameListBean> gifts = new ArrayList<GameInfoBean.GameListBean>();
    public GiftBagListener listener;

    public GiftBagAdapter(Context context) {
        this.context = context;
    }

    public void setGiftBagListener(GiftBagListener listener) {
        this.listener = listener;
    }

    public void setData(List<GameInfoBean.GameListBean> data) {
        gifts.clear();
        if (data != null) {
            gifts.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtil.getLayoutId("mmy_item_game_giftbag"), null);
        }
        final GameInfoBean.GameListBean gift = gifts.get(position);
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_name"))).setText(gift.getName());
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_des"))).setText(gift.getDesc());
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_end_time"))).setText(gift.getEndtime());
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_num"))).setText(gift.getNum());
        TextView button = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_btn"));
        button.setText(gift.getStatus() == 1 ? "已领取" : "领取");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (gift.getStatus() == 1) {
                    listener.showAlreadyReceived(gift.getGbcodeid());
                } else {
                    listener.claimGift(gift.getGbid(), gift.getGbcodeid(), gift.getDesc());
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //礼包详情
                Intent intent = new Intent(context, GiftBagDetailsActivity.class);
                intent.putExtra("apkid", PaymentConstants.MMY_APPKEY + "");
                intent.putExtra("gbid", gift.getGbid());
                intent.putExtra("gbcodeid", gift.getGbcodeid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
