package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentmain.util.PaymentConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表（lv_pay_title）：按服务器下发的支付方式代码生成，顺序与 MMYPayMain.initPayLayouts 的页面一致
 */
public class PayTypeAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> names = new ArrayList<String>();
	private int selectedIndex = 0;

	public PayTypeAdapter(Context context, String payType) {
		this.context = context;
		if (hasCode(payType, "0") && PaymentConstants.IS_SHOW_ALIPAY) {
			names.add("支付宝");
		}
		if (payType.contains("10") && PaymentConstants.IS_SHOW_WECHAT_PAY) {
			names.add("微信支付");
		}
		if (payType.contains("43")) {
			names.add("蚂蚁券");
		}
		if (payType.contains("8")) {
			names.add("银行卡");
		}
		if (payType.contains("13")) {
			names.add("银行卡");
		}
		if (hasCode(payType, "4")) {
			names.add("充值卡");
		}
		if (payType.contains("6") && PaymentConstants.MMY_IS_UCENTER_PAY) {
			names.add("蚂蚁币");
		}
		if (payType.contains("12")) {
			names.add("骏网卡");
		}
		if (payType.contains("14")) {
			names.add("先玩后付");
		}
		if (payType.contains("15")) {
			names.add("首充码");
			names.add("续充码");
		}
	}

	public static boolean hasCode(String payType, String code) {
		for (String c : payType.split("[^0-9]+")) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId("paycenter_gridview_pay_channel_item"), parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_pay_channel"));
		nameText.setText(names.get(position));
		boolean selected = position == selectedIndex;
		convertView.setSelected(selected);
		convertView.setBackgroundResource(ResourceUtil.getDrawableId(
				selected ? "pay_background_selected" : "pay_background_unselected"));
		nameText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(
				selected ? "paycenter_green" : "paycenter_dark_gray_text")));
		return convertView;
	}
}
