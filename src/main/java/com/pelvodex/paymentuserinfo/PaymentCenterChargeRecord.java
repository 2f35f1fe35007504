/*
 * Shows a user's charge records on two swipeable pages, the first filled by type "1" requests and
 * the second by type "2" requests, each with a pinned-header list, a loading animation, tip text
 * and a no-data image. onCreate builds the tabs and pages and asks for the first type-"1" page.
 * loadRecords calls AccountFactory's getChargeRecord, turns the JSON "result" array into
 * ConsumeRecordItem entries appended to weekRecords or monthRecords, then posts a message code to
 * uiHandler. The handler runs on the main looper; it rebuilds the list data, switches
 * pull-to-load-more on or off and, after the first type-"1" response, starts the first type-"2"
 * load. Tab clicks and pager swipes both go through selectPage, which keeps the tab highlight and
 * the visible screen in step.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ConsumeRecord;
import com.pelvodex.ConsumeRecordItem;
import com.pelvodex.RecordList;
import com.pelvodex.RecordListAdapter;
import com.pelvodex.ResourceUtil;
import com.pelvodex.TabSelector;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentpay.ui.ScrollLayout;
import com.pelvodex.paymentuserinfo.ui.Loading;
import com.pelvodex.paymentuserinfo.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCenterChargeRecord extends ZeusBaseActivity implements
        ScrollLayout.OnScreenChangeListener, View.OnTouchListener, PinnedHeaderListView.ListViewListener,
        View.OnClickListener {

    /**
     * Set to the activity itself in onCreate; loadRecords passes it to AccountFactory, and
     * initViews uses it for the inflater and the TabSelector.
     */
    public Context context = null;

    public LinearLayout topTitleLayout;
    public LinearLayout titleContainer = null;
    public TextView titleText = null;

    public ScrollLayout pager = null; // 滑动图页
    public TabSelector tabs = null; // 滑动图页上部选项卡
    /**
     * Filled by initTabLabels before initViews runs, because initTabs hands this list to
     * TabSelector.
     */
    public List<String> tabLabels = null; // 图页选项卡标签

    /**
     * Created in onCreate on the main looper, so response callbacks only post message codes and
     * every view change happens on the UI thread.
     */
    public Handler uiHandler;

    // 周内充值--------------------
    public RecordList weekData;
    /**
     * Collects every parsed type-"1" record across all pages; the handler wraps the whole list in
     * a new RecordList each time, not just the latest page.
     */
    public List<ConsumeRecordItem> weekRecords = new ArrayList<ConsumeRecordItem>();
    public RecordListAdapter weekAdapter;
    public PinnedHeaderListView weekList;// 周内充值的
    /**
     * Zero for the first request; onLoadMore sets it to the current count so the next page starts
     * after the rows already shown.
     */
    public int weekOffset;
    /**
     * Also the divisor for the last-page test: a count that is not a multiple of it means the last
     * page came back short.
     */
    public int weekPageSize = 10;
    public Loading weekLoading = null;
    public TextView weekTip = null;
    public ImageView weekNoData = null;

    // 月内充值++++++++++++++++++++++++++
    public RecordList monthData;
    public List<ConsumeRecordItem> monthRecords = new ArrayList<ConsumeRecordItem>();
    public RecordListAdapter monthAdapter;
    public PinnedHeaderListView monthList;// 月内充值的
    public int monthOffset;
    public int monthPageSize = 10;
    /**
     * Incremented only after handler cases 1, 3 and 4, so it is zero only while the first type-"1"
     * response is handled; cases 3 and 4 use that to start the month load exactly once.
     */
    public int loadCount;
    public Loading monthLoading = null;
    public TextView monthTip = null;
    public ImageView monthNoData = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the pager's own scrolling still receives
        // it.
        return false;
    }

    public final class TabClickListener implements
            TabSelector.OnTabSelectedListener {

        @Override
        public void onTabSelected(int id, View tabView) {
            // The tab id doubles as the pager screen index: 0 is the week page and 1 the month
            // page, the order in which initViews adds them.
            selectPage(id);
        }
    }

    @Override
    public void onLoadMore() {
        // Week list only, registered in case 1. For example, after a first page of 10 rows the
        // request asks for offset 10 and size 10; the reply comes back as code 2, or as 3 or 4 on
        // failure or a null result.
        weekOffset = weekData.getCount();
        weekPageSize = 10;
        loadRecords(2, "1");
    }

    /**
     * The tab is always highlighted, but the pager is scrolled only when its current screen
     * differs from position, so a call triggered by the pager's own screen change does not scroll
     * it again.
     */
    public void selectPage(int position) {
        tabs.selectTab(position);
        if (position != pager.getCurScreen()) {
            pager.scrollToScreen(position);
            PaymentLog.getInstance().d("position : " + position);
        }
    }

    @Override
    public void onScreenChanged(int newScreen, int oldScreen, Boolean result,
                                int flag) {
        selectPage(newScreen);
    }

    // 消息码: 1/2/3/4 为周内(加载/加载更多/出错/无数据), 11/12/13/14 为月内
    public final synchronized void loadRecords(final int what, final String type) {
        UserBean nowLoginUser = PaymentConstants.NOW_LOGIN_USER;
        String offset = weekOffset + "";
        String pageSize = weekPageSize + "";
        // Any type other than "1" uses the month paging values.
        if (!type.equals("1")) {
            offset = monthOffset + "";
            pageSize = monthPageSize + "";
        }
        AccountFactory.createFactory(context).getChargeRecord(
                nowLoginUser.getUid(), type, offset, pageSize,
                new ResponseCallBack() {
                    public void onSuccess(Object arg) {
                        // A null result counts as no data (code 4 or 14), not as an error.
                        if (arg == null) {
                            if (type.equals("1")) {
                                uiHandler
                                        .sendEmptyMessage(4);
                            } else {
                                uiHandler
                                        .sendEmptyMessage(14);
                            }
                            return;
                        }
                        JSONObject json = (JSONObject) arg;
                        try {
                            JSONArray array = json.getJSONArray("result");
                            int length = array.length();
                            JSONObject obj;
                            for (int i = 0; i < length; ++i) {
                                obj = (JSONObject) array.get(i);
                                String year = obj.getString("YEAR");
                                ConsumeRecord record = new ConsumeRecord();
                                record.setMoney(obj.getString("money"));
                                // The shown date is MONTH and DAY joined by a dash, for example
                                // "3-15"; YEAR is stored on the record and also passed separately
                                // to ConsumeRecordItem.
                                record.setDate(obj.getString("MONTH") + "-"
                                        + obj.getString("DAY"));
                                record.setYear(year);
                                record.setOrderId(obj.getString("orderid"));
                                record.setPayName(obj.getString("payname"));
                                record.setTime(obj.getString("TIME"));
                                ConsumeRecordItem item = new ConsumeRecordItem(
                                        record, year);
                                // Items are appended and never replace earlier pages, which is why
                                // the next offset can be taken from the current count.
                                if (type.equals("1")) {
                                    weekRecords.add(item);
                                } else {
                                    monthRecords.add(item);
                                }
                            }
                            // Sent only after the whole array is parsed; an empty array still
                            // sends the success code with no rows added.
                            uiHandler.sendEmptyMessage(what);
                        } catch (JSONException e) {
                            // A malformed entry stops the loop, and the items parsed before it
                            // stay in the list while the error code is posted.
                            if (type.equals("1")) {
                                uiHandler
                                        .sendEmptyMessage(3);
                            } else {
                                uiHandler
                                        .sendEmptyMessage(13);
                            }
                            e.printStackTrace();
                        }
                    }

                    public void onFail(Object arg) {
                        if (type.equals("1")) {
                            uiHandler
                                    .sendEmptyMessage(3);
                        } else {
                            uiHandler
                                    .sendEmptyMessage(13);
                        }
                    }
                });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is forced on every API level except 26.
        if (android.os.Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_charge_record"));
        // Labels must exist before initViews, whose initTabs passes them to TabSelector.
        initTabLabels();
        initViews();

        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PinnedHeaderListView pul;
                switch (msg.what) {
                    case 2: // 周内加载更多
                        // Load-more for the week page: weekData is rebuilt from the shared list
                        // and refreshed, and the footer spinner stops. Returning here skips the
                        // loadCount increment.
                        weekData = new RecordList(weekRecords);
                        weekAdapter = new RecordListAdapter(getLayoutInflater(),
                                weekData, PaymentConstants.CHARGE_RECORD_FLAG);
                        weekData.notifyDataSetChanged();
                        pul = weekList;
                        pul.stopLoadMore();
                        // 刷新布局后的处理--|>查看是否是最后一页
                        if (weekRecords.size() > 0) {
                            // Example: with a page size of 10, a count of 17 leaves 7, so the last
                            // page was short and pull-to-load is turned off; a count of 20 keeps
                            // it on for one more request.
                            if (weekData.getCount() % weekPageSize != 0) {
                                pul = weekList;
                                pul.setPullLoadEnable(false);
                            }
                        }
                        return;
                    case 1: // 周内加载成功
                        // First week page: builds the adapter, attaches it with a pinned section
                        // header, and routes the list's load-more to this activity's onLoadMore.
                        weekData = new RecordList(weekRecords);
                        weekAdapter = new RecordListAdapter(getLayoutInflater(),
                                weekData, PaymentConstants.CHARGE_RECORD_FLAG);
                        weekList.setAdapter(weekAdapter, 1);
                        weekList.setOnScrollListener(weekAdapter);
                        weekList.setPinnedHeaderView(getLayoutInflater()
                                .inflate(
                                        ResourceUtil.getLayoutId("paycenter_list_section"),
                                        weekList, false));
                        weekList.setListViewListener(PaymentCenterChargeRecord.this);
                        // Fewer than 10 rows on the first page means there is nothing more to
                        // fetch.
                        if (weekData.getCount() < 10) {
                            PinnedHeaderListView weekList = PaymentCenterChargeRecord.this.weekList;
                            weekList.setPullLoadEnable(false);
                        }
                        weekLoading.setVisibility(View.GONE);// 数据加载成功，取消动画
                        // The month page is fetched only once the week result has been shown, so
                        // the two first loads never run in parallel.
                        loadRecords(11, "2");
                        break;
                    case 3: // 周内加载出错
                        weekTip.setVisibility(View.VISIBLE);
                        weekNoData.setVisibility(View.VISIBLE);
                        weekTip.setText("\u6570\u636e\u52a0\u8f7d\u9519\u8bef!");
                        weekList.stopLoadMore();
                        weekLoading.setVisibility(View.GONE);// 数据加载失败，取消动画

                        // On the first week response an error still lets the month load start;
                        // later week load-more errors, with loadCount above zero, do not fetch the
                        // month page again.
                        if (loadCount == 0) {
                            loadRecords(11,
                                    "2");
                        }

                        break;
                    case 4: // 周内无数据
                        weekLoading.setVisibility(View.GONE);// 数据加载完毕，取消动画

                        // The tip and image appear only if no week rows exist at all; an empty
                        // load-more reply keeps the rows already shown.
                        if (weekRecords == null || weekRecords.size() <= 0) {
                            weekTip.setVisibility(View.VISIBLE);
                            weekNoData.setVisibility(View.VISIBLE);
                            weekTip.setText("\u8fd9\u6bb5\u65f6\u95f4\u8fd8\u6ca1\u6709\u51b2\u8fc7\u503c\u54e6~");
                        }
                        // Same short-last-page test as case 2, for a load-more that returned null.
                        if (weekRecords.size() > 0
                                && weekData.getCount() % weekPageSize != 0) {
                            pul = weekList;
                            pul.setPullLoadEnable(false);
                        }
                        if (loadCount == 0) {
                            loadRecords(11,
                                    "2");
                        }

                        break;
                    case 11: // 月内加载成功
                        monthData = new RecordList(monthRecords);
                        monthAdapter = new RecordListAdapter(getLayoutInflater(),
                                monthData, PaymentConstants.CHARGE_RECORD_FLAG);
                        monthList.setAdapter(monthAdapter, 1);
                        monthList.setOnScrollListener(monthAdapter);
                        monthList.setPinnedHeaderView(getLayoutInflater()
                                .inflate(
                                        ResourceUtil.getLayoutId("paycenter_list_section"),
                                        monthList, false));
                        // The month list gets its own listener, so its load-more uses the month
                        // offset and code 12 instead of the activity's week onLoadMore.
                        monthList.setListViewListener(new PinnedHeaderListView.ListViewListener() {
                            @Override
                            public void onLoadMore() { // 月内加载更多
                                monthOffset = monthData.getCount();
                                loadRecords(12, "2");
                            }
                        });
                        // A first month page shorter than monthPageSize means no further pages;
                        // otherwise pull-to-load is switched on.
                        if (monthData.getCount() < monthPageSize) {
                            monthList.setPullLoadEnable(false);
                            monthLoading.setVisibility(View.GONE);// 数据加载成功，取消动画
                        } else {
                            monthList.setPullLoadEnable(true);
                            monthLoading.setVisibility(View.GONE);// 数据加载成功，取消动画
                        }
                        return;
                    case 12: // 月内加载更多
                        // Load-more for the month page: rebuilds monthData from every accumulated
                        // month record before the last-page test.
                        monthData = new RecordList(monthRecords);
                        monthData.notifyDataSetChanged();
                        monthAdapter = new RecordListAdapter(getLayoutInflater(),
                                monthData, PaymentConstants.CHARGE_RECORD_FLAG);
                        // Example: with a page size of 10, 23 rows leave 3, so loading more is
                        // turned off.
                        if (monthRecords.size() > 0
                                && monthData.getCount() % monthPageSize != 0) {
                            monthList.setPullLoadEnable(false);
                        }
                        monthList.stopLoadMore();
                        return;
                    case 13: // 月内加载出错
                        monthTip.setVisibility(View.VISIBLE);
                        monthNoData.setVisibility(View.VISIBLE);
                        monthTip.setText("\u6570\u636e\u52a0\u8f7d\u9519\u8bef!");
                        monthList.stopLoadMore();
                        monthLoading.setVisibility(View.GONE);// 数据加载失败，取消动画
                        return;
                    case 14: // 月内无数据
                        monthLoading.setVisibility(View.GONE);// 数据加载完毕，取消动画
                        // Shown only when no month rows were ever loaded, for example when the
                        // very first month reply is null.
                        if (monthRecords == null || monthRecords.size() <= 0) {
                            monthTip.setVisibility(View.VISIBLE);
                            monthNoData.setVisibility(View.VISIBLE);
                            monthTip.setText("\u8fd9\u6bb5\u65f6\u95f4\u8fd8\u6ca1\u6709\u51b2\u8fc7\u503c\u54e6~");
                        }
                        // The size check comes first, so monthData, still null if no month page
                        // has been built yet, is read only when records exist.
                        if (monthRecords.size() > 0
                                && monthData.getCount() % monthPageSize != 0) {
                            pul = monthList;
                            pul.setPullLoadEnable(false);
                        }
                        return;
                    // Unknown codes go to the default Handler processing and leave loadCount
                    // unchanged.
                    default:
                        super.handleMessage(msg);
                        return;
                }
                // Reached only through break, that is, after cases 1, 3 and 4.
                ++loadCount;
            }
        };
        // Only the week request starts here; the month request is chained from the week handler
        // cases.
        loadRecords(1, "1");// 先加载周内消费充值记录
    }

    public final void initTabs() {
        View tabView = findViewById(ResourceUtil.getViewId("tab_charge_record"));
        tabs = new TabSelector(context, tabView, tabLabels,
                ResourceUtil.getColorId("paycenter_dark_gray_text"),
                ResourceUtil.getColorId("paycenter_big_black"),
                ResourceUtil.getDrawableId("pay_tab_pressed"), PaymentConstants.TAB_NO_PAY_FLAG);
        // Tab 0 is selected to match the pager, which starts on its first screen.
        tabs.selectTab(0);
    }

    public final void initTitle() {
        titleContainer = (LinearLayout) findViewById(ResourceUtil.getViewId("la_usercenter_title"));
        titleText = (TextView) titleContainer
                .findViewById(ResourceUtil.getViewId("tv_top_title"));
        titleText.setText("\u5145\u503c\u8bb0\u5f55");
    }

    public final void initTabLabels() {
        tabLabels = new ArrayList<String>();
        tabLabels.add("\u672c\u5468\u5185");
        tabLabels.add("\u672c\u6708\u5185");
    }

    public final void initViews() {
        initTitle();
        initTabs();

        topTitleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
        // Tapping the top title bar closes the activity through onClick.
        topTitleLayout.setOnClickListener(this);

        LayoutInflater flater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pager = (ScrollLayout) findViewById(ResourceUtil.getViewId("sl_charge_record"));

        // 周内充值的
        View weeklyView = flater.inflate(
                ResourceUtil.getLayoutId("paycenter_charge_record_week"), null);
        // Added first, so the week page is pager screen 0.
        pager.addView(weeklyView);
        weekList = (PinnedHeaderListView) weeklyView
                .findViewById(ResourceUtil.getViewId("section_list_view"));
        // Both pages use the same loading, tip and image ids, so each lookup is made inside its
        // own inflated page view.
        weekLoading = (Loading) weeklyView.findViewById(ResourceUtil.getViewId("loading_wait"));
        weekTip = (TextView) weeklyView.findViewById(ResourceUtil.getViewId("tv_tip"));
        weekNoData = (ImageView) weeklyView.findViewById(ResourceUtil.getViewId("img_no_data"));
        // 月内充值的
        View monthlyView = flater.inflate(
                ResourceUtil.getLayoutId("paycenter_charge_record_month"), null);
        pager.addView(monthlyView);
        monthList = (PinnedHeaderListView) monthlyView
                .findViewById(ResourceUtil.getViewId("section_list_view_month"));
        monthLoading = (Loading) monthlyView.findViewById(ResourceUtil.getViewId("loading_wait"));
        monthTip = (TextView) monthlyView.findViewById(ResourceUtil.getViewId("tv_tip"));
        monthNoData = (ImageView) monthlyView.findViewById(ResourceUtil.getViewId("img_no_data"));
        // Run last because it needs both tabs and pager to exist.
        initListeners();
    }

    public final void initListeners() {
        tabs.setListener(new TabClickListener());
        pager.setOnScreenChangeListener(this);
        pager.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the top title bar is registered with this listener; any other view does nothing
        // here.
        if (v == topTitleLayout) {
            PaymentCenterChargeRecord.this.finish();
        }
    }
}
