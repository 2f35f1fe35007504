/*
 * Shows a paged list of GameHotActivity entries fetched through AccountFactory ten at a time, with
 * pull-up loading of the next page and keyword search. Each request carries an ActivityCallback
 * that posts its outcome to the view's UI queue. There, showResults replaces or appends adapter
 * rows, and showError puts the message in the tip view or a toast. The page counter is raised
 * before each load-more and lowered when a page fails or comes back empty, so the next pull
 * retries it. During a search, the rows shown before it are kept in activities and restored when
 * the text is cleared.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.ImageLoader;
import com.pelvodex.BitmapUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.TypedResponseCallBack;
import com.pelvodex.paymentmain.business.bean.GameHotActivity;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class HotActivityLayout extends FrameLayout implements MyListView.ListViewListener {
    /**
     * Tags each row view with its position, so asynchronous icon loads can find the row that still
     * shows that position.
     */
    public static class ActivityAdapter extends BaseAdapter {
        public final Context context;
        public final List<GameHotActivity> items = new ArrayList<GameHotActivity>();
        public final MyListView listView;
        public final ImageLoader imageLoader;

        public ActivityAdapter(Context context, MyListView listView) {
            this.context = context;
            this.listView = listView;
            imageLoader = new ImageLoader();
        }

        /**
         * Returns a copy, so search can keep it as its snapshot while the adapter's own list is
         * cleared or extended.
         */
        public List<GameHotActivity> getItems() {
            return new ArrayList<GameHotActivity>(items);
        }

        /**
         * A null or empty list adds nothing but still refreshes the list view.
         */
        public void addItems(List<GameHotActivity> newItems) {
            if (newItems != null && !newItems.isEmpty()) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        /**
         * Because the list is cleared first, a null or empty newItems leaves the adapter with no
         * rows.
         */
        public void replaceItems(List<GameHotActivity> newItems) {
            items.clear();
            addItems(newItems);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end give null instead of throwing, and getView checks for
            // that.
            return items.size() <= position ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        /**
         * All rows share this callback. The Integer tag is the position passed to loadImage, and
         * findViewWithTag returns the row currently bound to that position. A result for a row
         * that has been recycled to another position finds no view and is dropped.
         */
        public final ImageLoader.ImageLoaderCallback imageCallback = new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onImageLoadFailed(Integer tag) {
                if (listView != null) {
                    View view = listView.findViewWithTag(tag);
                    if (view != null) {
                        ImageView imageView = (ImageView) view.findViewById(ResourceUtil.getViewId("iv_icon"));
                        imageView.setBackgroundResource(ResourceUtil.getDrawableId("pay_finegame_icon"));
                    }
                }
            }

            @Override
            public void onImageLoaded(Integer tag, Drawable drawable) {
                if (listView != null) {
                    View view = listView.findViewWithTag(tag);
                    if (view != null) {
                        ImageView imageView = (ImageView) view.findViewById(ResourceUtil.getViewId("iv_icon"));
                        if (imageView != null) {
                            BitmapDrawable drawable2 = (BitmapDrawable) drawable;
                            if (drawable2 != null) {
                                // Rounds the corners with radius 10 before display.
                                imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(drawable2.getBitmap(), 10));
                            }
                        }

                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), ResourceUtil.getLayoutId("mmy_item_hot_activity"), null);
            }

            // Re-tagging on every bind keeps a recycled view matched to its current position for
            // imageCallback.
            convertView.setTag(position);

            if (position < getCount()) {
                final GameHotActivity activity = (GameHotActivity)getItem(position);
                if (activity != null) {
                    imageLoader.loadImage(position, activity.getApkicon(), imageCallback, activity.getId());
                    ((TextView)convertView.findViewById(ResourceUtil.getViewId("tv_title"))).setText(activity.getTitle());
                    ((TextView)convertView.findViewById(ResourceUtil.getViewId("tv_datetime"))).setText(activity.getPeriod());
                    // A new listener per bind captures this row's activity, so a recycled view
                    // opens the entry it now shows.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PaymentMiniBrowserActivity.start(context, activity.getDetail_url(), activity.getTitle(), true);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * Made visible with the error text only when a load fails while the list has no rows.
     */
    public TextView tipView;
    public Loading loadingView;
    public ActivityAdapter adapter;
    public MyListView listView;
    /**
     * 1-based page sent with each request. onLoadMore raises it; failed or empty loads lower it,
     * and the checks never let it go below 1.
     */
    public int page = 1;
    /**
     * Snapshot of the rows shown before a search began; while it is non-empty, a search is in
     * progress.
     */
    public List<GameHotActivity> activities = new ArrayList<GameHotActivity>();

    public HotActivityLayout(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void onLoadMore() {
        // Raising the page before reload makes the request ask for the next page, and its rows are
        // appended.
        ++page;
        reload();
    }

    public final void initView(Context context) {
        // Inflating with this as root attaches the layout inside this FrameLayout and returns
        // this, which the cast relies on.
        FrameLayout root = (FrameLayout) inflate(context, ResourceUtil.getLayoutId("mmy_layout_game_gift"), this);
        listView = (MyListView)root.findViewById(ResourceUtil.getViewId("lv_game_gift"));
        listView.setListViewListener(this);
        listView.setPullLoadEnable(true);
        tipView = (TextView)root.findViewById(ResourceUtil.getViewId("tv_tip"));
        loadingView = (Loading) root.findViewById(ResourceUtil.getViewId("loading_wait"));
        adapter = new ActivityAdapter(context, listView);
        listView.setAdapter(adapter);
        reload();
    }

    public void search(String text) {
        if (TextUtils.isEmpty(text) && activities.isEmpty()) {
            return; // 未在搜索中，无需还原
        }
        // Clearing the search puts the saved rows back, turns pull loading on again and empties
        // the snapshot, which ends search mode.
        if (TextUtils.isEmpty(text)) {
            adapter.replaceItems(activities);
            listView.setPullLoadEnable(true);
            activities.clear();
        } else {
            // Only the first search takes the snapshot, so later searches still restore the list
            // from before any search.
            if (activities.isEmpty()) {
                activities.addAll(adapter.getItems());
            }
            loadActivities(true, text);
            listView.setPullLoadEnable(false);
        }
    }

    public final void showResults(List<GameHotActivity> newItems, boolean reset) {
        // A null list changes no views and only rolls back the page.
        if (newItems != null) {
            if (reset) {
                adapter.replaceItems(newItems);
            } else {
                adapter.addItems(newItems);
            }

            // Outside search mode, an empty page means there is no more data: a toast is shown and
            // the page is rolled back. For example, if page 3 comes back empty, page becomes 2,
            // and the next onLoadMore asks for 3 again.
            if (activities.isEmpty() && newItems.isEmpty()) {
                PaymentToast.ToastShort(getContext(), "没有更多数据啦~");
                if (page > 1) {
                    --page;
                }
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }

            if (listView != null) {
                listView.stopLoadMore();
            }
        } else {
            if (page > 1) {
                --page;
            }
        }
    }

    public final void loadActivities(boolean reset, String keyword) {
        loadingView.setVisibility(View.VISIBLE);
        // Arguments are the page number, page size 10, the keyword (empty for the plain list) and
        // a callback that remembers whether the results replace or append rows.
        AccountFactory.createFactory(getContext().getApplicationContext()).getGameHotActivities(page, 10, keyword, new ActivityCallback(this, reset));
    }

    public final void reload() {
        loadActivities(false, "");
    }

    public final void showError(String errorMessage) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // With no rows, the message goes into the tip view; otherwise a toast is used, so the
        // loaded rows stay on screen.
        if (adapter.getCount() == 0) {
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(errorMessage);
            }
        } else {
            PaymentToast.ToastShort(getContext(), errorMessage);
        }

        if (listView != null) {
            listView.stopLoadMore();
        }
    }

    /**
     * Holds the reset flag of one request and hands both outcomes to the layout through post, so
     * view updates run on the UI thread.
     */
    public static class ActivityCallback implements TypedResponseCallBack<List<GameHotActivity>> {
        public final HotActivityLayout layout;
        public final boolean reset;

        public ActivityCallback(HotActivityLayout layout, boolean reset) {
            this.layout = layout;
            this.reset = reset;
        }

        @Override
        public void onSuccess(final List<GameHotActivity> list) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    showResults(layout, list, reset);
                }
            });
        }

        @Override
        public void onFail(final String errorMessage) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    // Only appending loads roll back the page. For example, a failed load-more of
                    // page 2 sets page to 1, so the next pull asks for 2 again.
                    if (!reset && layout.page > 1) {
                        --layout.page;
                    }
                    showFailure(layout, errorMessage);
                }
            });
        }
    }

    public static void showResults(HotActivityLayout layout, List<GameHotActivity> list, boolean reset) {
        layout.showResults(list, reset);
    }

    public static void showFailure(HotActivityLayout layout, String errorMessage) {
        layout.showError(errorMessage);
    }
}
