package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentpay.vo.CodeBean;

import java.util.List;

/**
 * 首充码/续充码选择（GridView）：每格为码和金额，选中的格子高亮，点击交给 OnItemClickListener
 */
public class CodeAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<CodeBean.CodeItem> codes;
	private OnItemClickListener listener;

	public CodeAdapter(Context context, List<CodeBean.CodeItem> codes) {
		this.context = context;
		this.codes = codes;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("continue_code_adapter_layout"),
					parent, false);
		}
		CodeBean.CodeItem item = codes.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_code_continue_adapter"))).setText(item.getLabel());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_price_continue_adapter"))).setText(String.valueOf(item.getAmount()));
		View cell = convertView.findViewById(ResourceUtil.getViewId("relative_continue_code_adapter"));
		cell.setSelected(item.isSelected());
		cell.setBackgroundResource(ResourceUtil.getDrawableId(
				item.isSelected() ? "pay_background_selected" : "pay_background_unselected"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
		return convertView;
	}
}
