package com.pelvodex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏介绍列表，每行一段介绍文字；没有数据来源时为空列表
 */
public class IntroductionAdapter extends BaseAdapter {

    public final Context context;
    public final List<String> items = new ArrayList<String>();

    public IntroductionAdapter(Context context) {
        this.context = context;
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
            convertView = View.inflate(context, ResourceUtil.getLayoutId("mmy_item_game_introduction"), null);
        }
        ((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_title"))).setText(items.get(position));
        return convertView;
    }
}
