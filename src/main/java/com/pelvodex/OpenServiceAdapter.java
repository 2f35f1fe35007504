package com.pelvodex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.bean.OpenServiceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏开服列表：每行一次开服（服务器名称、开服时间）
 */
public class OpenServiceAdapter extends BaseAdapter {

    public final Context context;
    public final List<OpenServiceBean.ListBean> items = new ArrayList<OpenServiceBean.ListBean>();

    public OpenServiceAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OpenServiceBean.ListBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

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
            convertView = View.inflate(context, ResourceUtil.getLayoutId("mmy_item_game_openservice"), null);
        }
        OpenServiceBean.ListBean item = items.get(position);
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_name"))).setText(item.getName());
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_time"))).setText(item.getTime());
        return convertView;
    }
}
