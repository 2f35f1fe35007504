package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * 分组列表：当前分组的标题（置顶头部）固定在列表顶端，下一组标题到来时把它顶上去。
 * 适配器实现 {@link PinnedHeaderAdapter} 来告诉列表每个位置的头部状态和内容，
 * 并在滚动时调用 {@link #updateHeader(int)}。
 */
public class PinnedHeaderListView extends MyListView {

	/**
	 * 置顶头部的适配器约定
	 */
	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0; // 不显示头部
		int PINNED_HEADER_VISIBLE = 1; // 头部固定在顶端
		int PINNED_HEADER_PUSHED_UP = 2; // 头部被下一组标题顶上去

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	/** 最近一次滚动时列表的条目总数 */
	public static int totalItemCount;

	public View headerView;
	public boolean headerVisible;
	public int headerWidth;
	public int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置置顶头部的View
	 */
	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * 设置适配器
	 * @param adapter 适配器
	 * @param loadMore 1 表示可以上拉加载更多（显示加载更多的底部）
	 */
	public void setAdapter(ListAdapter adapter, int loadMore) {
		setPullLoadEnable(loadMore == 1);
		setAdapter(adapter);
	}

	public final PinnedHeaderAdapter getPinnedHeaderAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一个可见条目更新置顶头部
	 * @param position 第一个可见条目的位置
	 */
	public void updateHeader(int position) {
		PinnedHeaderAdapter adapter = getPinnedHeaderAdapter();
		if (headerView == null || adapter == null) {
			headerVisible = false;
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView == null ? headerHeight : firstView.getBottom();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			adapter.configurePinnedHeader(headerView, position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && headerView != null) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
