package com.pelvodex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 选择列表：每项一行文字，点击后向 handler 发送 Message(what, arg1=位置, obj=文字)
 */
public class ChoiceListAdapter extends BaseAdapter {
	private final Context context;
	private final int what;
	private final List<String> items;
	private final Handler handler;

	public ChoiceListAdapter(Context context, int what, List<String> items, Handler handler) {
		this.context = context;
		this.what = what;
		this.items = items;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_item_choice"), parent,
					false);
		}
		TextView text = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_prepaid_value"));
		text.setText(items.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(what, position, 0, items.get(position));
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
