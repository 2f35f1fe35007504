package com.pelvodex;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentuserinfo.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组的充值/消费记录列表：每到新的一年先插入一行年份标题，滚动时把当前年份固定在列表顶端
 * flag 为 PaymentConstants.CHARGE_RECORD_FLAG 时显示支付方式，CONSUME_RECORD_FLAG 时显示商品名
 */
public class RecordListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater inflater;
	private final RecordList records;
	private final int flag;
	// 每行对应的记录下标，年份标题行为 -1
	private final List<Integer> rowItems = new ArrayList<Integer>();
	// 每行所在的年份
	private final List<String> rowSections = new ArrayList<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int recordCount;
	private boolean refreshPosted;

	public RecordListAdapter(LayoutInflater inflater, RecordList records, int flag) {
		this.inflater = inflater;
		this.records = records;
		this.flag = flag;
		buildRows();
		records.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				buildRows();
				notifyDataSetChanged();
			}
		});
	}

	private void buildRows() {
		recordCount = records.getCount();
		rowItems.clear();
		rowSections.clear();
		String section = null;
		for (int i = 0; i < records.getCount(); i++) {
			String s = records.getItem(i).getSection();
			if (section == null || !section.equals(s)) {
				section = s;
				rowItems.add(-1);
				rowSections.add(s);
			}
			rowItems.add(i);
			rowSections.add(s);
		}
	}

	@Override
	public int getCount() {
		// 调用方加载更多时会新建 RecordList，旧适配器收不到通知：发现记录数变了就在下一轮刷新
		if (recordCount != records.getCount() && !refreshPosted) {
			refreshPosted = true;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshPosted = false;
					buildRows();
					notifyDataSetChanged();
				}
			});
		}
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		int index = rowItems.get(position);
		return index < 0 ? rowSections.get(position) : records.getItem(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rowItems.get(position) < 0 ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return rowItems.get(position) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_SECTION) {
			if (convertView == null) {
				convertView = inflater.inflate(ResourceUtil.getLayoutId("paycenter_list_section"), parent, false);
			}
			setSectionText(convertView, rowSections.get(position));
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId("paycenter_section_list_item"), parent, false);
		}
		ConsumeRecord record = records.getItem(rowItems.get(position)).getItem();
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_date"))).setText(record.getDate());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_time"))).setText(record.getTime());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_sum"))).setText(record.getMoney() + "元");
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_chargetype"))).setText(
				flag == PaymentConstants.CHARGE_RECORD_FLAG ? record.getPayName() : record.getProductName());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_orderno"))).setText(record.getOrderId());
		return convertView;
	}

	private void setSectionText(View sectionView, String section) {
		((TextView) sectionView.findViewById(ResourceUtil.getViewId("header_text"))).setText(section + "年");
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= rowItems.size()) {
			return PINNED_HEADER_GONE;
		}
		// 下一行是新的年份标题时，当前标题被顶上去
		if (position + 1 < rowItems.size() && rowItems.get(position + 1) < 0) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		setSectionText(header, rowSections.get(position));
		header.setAlpha(alpha / 255f);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
