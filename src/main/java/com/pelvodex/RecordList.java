package com.pelvodex;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.List;

/**
 * 记录列表的数据：按时间排好的记录项，数据变化时通知观察者（RecordListAdapter）
 */
public class RecordList {
	private final List<ConsumeRecordItem> items;
	private final DataSetObservable observable = new DataSetObservable();

	public RecordList(List<ConsumeRecordItem> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public ConsumeRecordItem getItem(int position) {
		return items.get(position);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}
}
