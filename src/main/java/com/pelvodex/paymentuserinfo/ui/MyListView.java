/*
 * Extends a ListView with a pull-up-to-load footer. Dragging past the last row grows the footer's
 * bottom margin. Releasing beyond 50 pixels, or the scroll going idle at the end, starts a load,
 * and a Scroller animates the margin back to zero. The view registers itself as the real scroll
 * listener, forwards each event to the caller's listener and records the total item count that the
 * last-row checks use. Pull-load must be enabled before setAdapter for the footer to be attached.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

public class MyListView extends ListView implements OnScrollListener {

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is in progress, and it is restored
	 * when a gesture ends.
	 */
	public float lastY = -1; // save event y
	public Scroller scroller; // used for scroll back
	public OnScrollListener scrollListener; // user's scroll listener

    // -- footer view
	public ListViewFooter footer;
	public boolean pullLoadEnabled;
	public boolean footerAdded = false;
	/**
	 * Latest total from onScroll; the last-row checks compare getLastVisiblePosition against this
	 * minus one.
	 */
	public int totalItemCount;

	// -- header refresh
	public RelativeLayout headerLayout;
	public boolean pullRefreshEnabled = true;
	public TextView refreshTimeView;

	public ListViewListener listViewListener;

	public boolean autoLoadEnabled = false;
    public boolean loading;
    /**
     * Set to 1 by startScrollBack; while it is nonzero, computeScroll copies the scroller's Y into
     * the footer margin.
     */
    public int scrollingBack;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Notifies the user's listener if it is a ScrollCallback.
     */
    public final void dispatchScrollEvent() {
        if(scrollListener instanceof ScrollCallback) {
            ScrollCallback sb = (ScrollCallback)scrollListener;
            sb.onScrollEvent(this);
        }
    }


    /**
	 * @param deltaY
	 *            , already divided by 1.8
	 */
	public final void updateFooter(float deltaY) {
		// deltaY is added to the current margin, so positive values stretch the footer; e.g.
		// margin 40 plus 15 gives 55, which crosses 50 and selects state 1.
		int bottomMargin = footer.getBottomMargin() + (int) deltaY;
		// While a load runs, the footer's state and expansion are left alone and only the margin
		// moves.
		if (pullLoadEnabled && !loading) {
			if (bottomMargin > 50) {
			  footer.setState(1);
			} else {
				footer.setState(0);
			}
			if (autoLoadEnabled) {
				footer.collapse();
			} else {
				footer.expand();
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	public final void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Calls the superclass directly because the overridden setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);

		footer = new ListViewFooter(context);
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		// footerAdded keeps repeated setAdapter calls from adding the footer twice; if pull-load
		// is still off here, the footer is not added.
		if (pullLoadEnabled && !footerAdded) {
			footerAdded = true;
			addFooterView(footer,null,false);
		}
		super.setAdapter(adapter);
	}

	
	public final void startScrollBack() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollingBack = 1;
            // Scrolls Y from the current margin to zero over 400 ms; e.g. margin 80 gives startY
            // 80 and dy -80, and computeScroll applies each intermediate value.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    400);
            invalidate();
        }

	}
    /**
	 * start load more(上拉刷新)
	 */
	public final void startLoadMore() {
		// While this is set, the idle-scroll trigger and updateFooter's state changes are skipped
		// until stopLoadMore or setPullLoadEnable(true) clears it.
		loading = true;
		footer.setState(2);
		if (null != listViewListener) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
		    if(scrollingBack != 0) {
                    footer.setBottomMargin(scroller.getCurrY());
            }
			postInvalidate();
			dispatchScrollEvent();
		}
		super.computeScroll();
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (headerLayout == null) {
			return;
		}
		if (!pullRefreshEnabled) {
			headerLayout.setVisibility(View.INVISIBLE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.collapse();
		} else {
			loading = false;
			footer.expand();
			footer.setState(0);
		}
	}

	
	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(String time) {
		if (refreshTimeView != null) {
			refreshTimeView.setText(time);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if(scrollListener != null) {
		            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
		                    totalItemCount);
		        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// send to user's listener
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

		// Scroll state 0 is idle, so this fires once scrolling stops with the last row visible and
		// no load running, and only when autoLoadEnabled is false.
		if (getLastVisiblePosition() == totalItemCount - 1 && scrollState == 0
				&& !loading && pullLoadEnabled && autoLoadEnabled == false) {
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {

				// Negated and damped: a finger moving up 36 pixels gives deltaY -36 and a margin
				// increase of 20.
				updateFooter(-deltaY / 1.8f);
			}
			break;
		default:
			lastY = -1; // reset
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// Loads when released past 50 pixels of stretch, then starts the scroll-back
				// whether or not a load began.
				if (pullLoadEnabled && footer.getBottomMargin() > 50) {
					startLoadMore();
				}
				startScrollBack();
			}

			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setListViewListener(ListViewListener l) {
		listViewListener = l;
	}

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }


    public static interface ListViewListener {
		void onLoadMore();
	}

    public interface ScrollCallback extends OnScrollListener {
        void onScrollEvent(View view);
    }
}
