package com.pelvodex;

/**
 * 记录列表的一项：记录本身和它所在的分组（年份）
 */
public class ConsumeRecordItem {
	private final ConsumeRecord item;
	private final String section;

	public ConsumeRecordItem(ConsumeRecord item, String section) {
		this.item = item;
		this.section = section;
	}

	public ConsumeRecord getItem() {
		return item;
	}

	public String getSection() {
		return section;
	}
}
