package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 蚂蚁券使用记录列表：消费金额、商品名、券号、使用时间
 */
public class RecordAdapter extends BaseAdapter {
	private final Context context;
	private final List<VoucherUseRecord> records;

	public RecordAdapter(Context context, List<VoucherUseRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_roll_record_item"),
					parent, false);
		}
		VoucherUseRecord record = records.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId("record_roll_price"))).setText(record.getConsume());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("record_roll_left"))).setText(record.getProductName());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("record_roll_number_tv"))).setText("券号：" + record.getVoucherNumber());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("record_roll_residue_time_tv"))).setText(record.getCreated());
		return convertView;
	}
}
