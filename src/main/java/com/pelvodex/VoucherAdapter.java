package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 蚂蚁券明细列表：余额、面额、券号、到期时间、剩余天数
 */
public class VoucherAdapter extends BaseAdapter {
	private final Context context;
	private final List<VoucherInfo> vouchers;

	public VoucherAdapter(Context context, List<VoucherInfo> vouchers) {
		this.context = context;
		this.vouchers = vouchers;
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public Object getItem(int position) {
		return vouchers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_detail_roll_item"),
					parent, false);
		}
		VoucherInfo info = vouchers.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId("detail_roll_price"))).setText(info.getBalance());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("start_price_tv"))).setText("面额" + info.getAmount() + "元");
		((TextView) convertView.findViewById(ResourceUtil.getViewId("detail_roll_number_tv"))).setText("券号：" + info.getVoucherNumber());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("roll_expiration_time_tv"))).setText("到期时间：" + info.getExpireTime());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("detail_roll_residue_time_tv"))).setText("剩余" + info.getLastDays() + "天");
		return convertView;
	}
}
