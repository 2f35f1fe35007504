package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 支持的储蓄卡银行（GridView）：图标加名称，selectedPosition 为选中的银行，-1 表示未选
 */
public class BankAdapter extends BaseAdapter {
	private final Context context;
	private final String[] bankNames;
	private final int[] bankIcons;
	public int selectedPosition = -1;

	public BankAdapter(Context context, String[] bankNames, int[] bankIcons) {
		this.context = context;
		this.bankNames = bankNames;
		this.bankIcons = bankIcons;
	}

	@Override
	public int getCount() {
		return bankNames.length;
	}

	@Override
	public Object getItem(int position) {
		return bankNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_item_bank"), parent,
					false);
		}
		ImageView icon = (ImageView) convertView.findViewById(ResourceUtil.getViewId("iv_pay_bank_icon"));
		TextView name = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_pay_bank"));
		icon.setImageResource(bankIcons[position]);
		name.setText(bankNames[position]);
		boolean selected = position == selectedPosition;
		convertView.setSelected(selected);
		convertView.setBackgroundResource(ResourceUtil.getDrawableId(
				selected ? "pay_bank_pressed" : "pay_background_unselected"));
		return convertView;
	}
}
