/*
 * Shows the logged-in user's consumption records on two swipeable pages, week then month, each a
 * list with pinned headers that loads more records when pulled. onCreate builds the tabs and
 * pages, then requests the first week page. loadRecords asks the account service for one page,
 * appends the parsed items to weekItems or monthItems, and posts a message code to the main-thread
 * handler. That handler binds the list and updates the loading and tip views. The first month
 * request is sent only after the first week result arrives. Tab taps and page swipes both go
 * through scrollToTab, which keeps the tab strip and the visible page in step.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import com.pelvodex.paymentmain.business.IAccountDao;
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

/**
 * <p>
 * 消费记录列表
 * </p>
 * <p/>
 * 以ListView形式展现用户的消费记录，分为本周内和本月内分别显示
 */
public class PaymentCenterConsumeRecord extends ZeusBaseActivity implements
        ScrollLayout.OnScreenChangeListener, View.OnTouchListener, PinnedHeaderListView.ListViewListener,
        View.OnClickListener {

    /**
     * 上下文对象
     */
    public Context context = null;

    /**
     * 标题栏容器
     */
    public LinearLayout titleBar = null;

    /**
     * 标题内容
     */
    public TextView titleText = null;

    /**
     * 滚动布局容器
     */
    public ScrollLayout scrollLayout = null;

    /**
     * Tab选项卡控件
     */
    public TabSelector tabSelector = null;


    /**
     * 本页顶部标题栏
     */
    public LinearLayout topTitleLayout;

    /**
     * 选项卡标题集合
     */
    public List<String> tabTitles = null;

    /**
     * 界面更新处理器
     */
    public Handler handler;

    /**
     * Week records gathered across all pages; each successful week response appends here, and
     * every week RecordList is rebuilt from this whole list.
     */
    public List<ConsumeRecordItem> weekItems = new ArrayList<ConsumeRecordItem>();

    public RecordListAdapter weekAdapter;

    public PinnedHeaderListView weekListView;

    public RecordList weekRecordList;

    /**
     * Offset sent as start in the next week request; onLoadMore sets it to the number of records
     * already shown, so the first request starts at 0.
     */
    public int weekCount;

    /**
     * Limit per week request, and the divisor that decides whether more pages may exist: a total
     * that is not divisible by it means the last page came back short.
     */
    public int weekPageSize = 10;

    /**
     * Spinner, tip text and empty-state image of the week page; only the handler changes their
     * visibility.
     */
    public Loading weekLoading = null;

    public TextView weekTip = null;

    public ImageView weekNoData = null;

    /**
     * Month counterparts of the week fields above, filled and paged the same way but through
     * message codes 11 to 14.
     */
    public List<ConsumeRecordItem> monthItems = new ArrayList<ConsumeRecordItem>();

    public RecordListAdapter monthAdapter;

    public PinnedHeaderListView monthListView;

    public RecordList monthRecordList;

    public int monthCount;

    public int monthPageSize = 10;

    public Loading monthLoading = null;

    public TextView monthTip = null;

    public ImageView monthNoData = null;

    /**
     * Counts week results handled by codes 1, 3 and 4; while it is still 0, codes 3 and 4 start
     * the first month request, so a failed or empty first week load still leads to the month load.
     */
    public int retryCount;

    /*
     * (non-Javadoc)
     * @see
     * com.pelvodex.paymentmain.ui.ZeusBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Portrait is locked on every API level except 26 (Android O), where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;
        setContentView(ResourceUtil
                .getLayoutId("paycenter_activity_charge_record"));
        // Tab titles must exist before initViews, because initTabs passes them to the TabSelector.
        initTabTitles();
        initViews();

        // Bound to the main looper so that results from the response callbacks are applied to
        // views on the UI thread. Codes 1 to 4 are week outcomes (first page, more, error, no
        // data), and 11 to 14 are the matching month outcomes.
        handler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 加载周记录
                        // First week page: binds a fresh adapter and pinned header, and sets this
                        // activity as the load-more listener.
                        weekRecordList = new RecordList(weekItems);
                        weekAdapter = new RecordListAdapter(getLayoutInflater(),
                                weekRecordList, PaymentConstants.CONSUME_RECORD_FLAG);
                        weekListView
                                .setAdapter(weekAdapter, 1);
                        weekListView.setOnScrollListener(weekAdapter);
                        weekListView
                                .setPinnedHeaderView(getLayoutInflater().inflate(
                                        ResourceUtil
                                                .getLayoutId("paycenter_list_section"),
                                        weekListView, false));
                        weekListView
                                .setListViewListener(PaymentCenterConsumeRecord.this);
                        // Fewer than 10 records means the first page came back short, so no more
                        // pages are offered. For example, 7 records turn pull-to-load off and
                        // exactly 10 leave it on; an empty result also lands here and turns it
                        // off.
                        if (weekRecordList.getCount() < 10) {
                            weekListView.setPullLoadEnable(false);
                        } else {
                            weekListView.setPullLoadEnable(true);
                        }
                        weekLoading.setVisibility(View.GONE);
                        // The first month request starts only once the week list is bound; the
                        // increment after it stops codes 3 and 4 from starting that request again.
                        loadRecords(11, "2");
                        retryCount++;
                        break;
                    case 2:// 加载更多周记录
                        // Rebuilds the week list from all gathered items after a further page
                        // arrives.
                        weekRecordList = new RecordList(weekItems);
                        weekRecordList.notifyDataSetChanged();
                        weekAdapter = new RecordListAdapter(getLayoutInflater(),
                                weekRecordList, PaymentConstants.CONSUME_RECORD_FLAG);
                        weekListView.stopLoadMore();
                        weekLoading.setVisibility(View.GONE);
                        // A total that is not a multiple of the page size means the last page was
                        // short. For example, 10 shown plus 7 returned gives 17, and 17 % 10 = 7,
                        // so loading more stops; 10 more give 20 and leave it on.
                        if (weekItems.size() > 0
                                && weekRecordList.getCount() % weekPageSize != 0) {
                            weekListView
                                    .setPullLoadEnable(false);
                        }
                        break;
                    case 3:// 周加载错误
                        // Reached from onFail or from a JSONException while parsing, on the first
                        // page or on a later one.
                        weekTip.setVisibility(View.VISIBLE);
                        weekNoData.setVisibility(View.VISIBLE);
                        weekTip.setText("数据加载错误!");
                        weekListView.stopLoadMore();
                        weekLoading.setVisibility(View.GONE);
                        // Only a failure of the very first week request starts the month load
                        // here; without this, a failed first week load would leave the month page
                        // unrequested.
                        if (retryCount == 0) {
                            loadRecords(11, "2");
                        }
                        retryCount++;
                        break;
                    case 4:// 周记录无返回数据
                        weekLoading.setVisibility(View.GONE);
                        // Sent when the service returns null. The empty tip shows only if no week
                        // records were loaded before, so a null on a later page keeps the tip
                        // hidden.
                        if (weekItems == null || weekItems.size() <= 0) {
                            weekTip.setVisibility(View.VISIBLE);
                            weekNoData.setVisibility(View.VISIBLE);
                            weekTip.setText("这段时间还没有消费过哦~");
                        }
                        if (weekItems.size() > 0
                                && weekRecordList.getCount() % weekPageSize != 0) {
                            weekListView
                                    .setPullLoadEnable(false);
                        }
                        // Same one-time start of the month load as on error, for a first week
                        // request that returned null.
                        if (retryCount == 0) {
                            loadRecords(11, "2");
                        }
                        retryCount++;
                        break;
                    case 11:// 加载月视图
                        // First month page, bound like week code 1 but with its own load-more
                        // listener, because the activity's onLoadMore serves only the week list.
                        monthRecordList = new RecordList(monthItems);
                        monthAdapter = new RecordListAdapter(getLayoutInflater(),
                                monthRecordList, PaymentConstants.CONSUME_RECORD_FLAG);
                        monthListView.setAdapter(monthAdapter,
                                1);
                        monthListView.setOnScrollListener(monthAdapter);
                        monthListView
                                .setPinnedHeaderView(getLayoutInflater().inflate(
                                        ResourceUtil
                                                .getLayoutId("paycenter_list_section"),
                                        monthListView, false));
                        monthListView.setListViewListener(new PinnedHeaderListView.ListViewListener() {
                            @Override
                            public void onLoadMore() { // 月内加载更多
                                // The month offset is the number of month rows already loaded, as
                                // in the week onLoadMore.
                                monthCount = monthRecordList.getCount();
                                loadRecords(12, "2");
                            }
                        });
                        // Same short-first-page rule as the week list; the spinner is hidden
                        // either way.
                        if (monthRecordList.getCount() < 10) {
                            monthListView.setPullLoadEnable(false);
                            monthLoading.setVisibility(View.GONE);
                        } else {
                            monthListView.setPullLoadEnable(true);
                            monthLoading.setVisibility(View.GONE);
                        }
                        break;
                    case 12:// 加载更多月记录
                        monthRecordList = new RecordList(monthItems);
                        monthRecordList.notifyDataSetChanged();
                        monthAdapter = new RecordListAdapter(getLayoutInflater(),
                                monthRecordList, PaymentConstants.CONSUME_RECORD_FLAG);
                        monthListView.stopLoadMore();
                        monthLoading.setVisibility(View.GONE);
                        // Same short-last-page rule as week code 2, using monthPageSize.
                        if (monthItems.size() > 0
                                && monthRecordList.getCount() % monthPageSize != 0) {
                            monthListView
                                    .setPullLoadEnable(false);
                        }
                        break;
                    case 13:// 月加载错误
                        // Unlike the week error, nothing further is requested here, because the
                        // month request is the last step of the start-up chain.
                        monthTip.setVisibility(View.VISIBLE);
                        monthNoData.setVisibility(View.VISIBLE);
                        monthTip.setText("数据加载错误!");
                        monthListView.stopLoadMore();
                        monthLoading.setVisibility(View.GONE);
                        break;
                    case 14:// 月记录无返回数据
                        monthLoading.setVisibility(View.GONE);
                        // The empty tip shows only when no month records exist at all.
                        if (monthItems == null || monthItems.size() <= 0) {
                            monthTip.setVisibility(View.VISIBLE);
                            monthNoData.setVisibility(View.VISIBLE);
                            monthTip.setText("这段时间还没有消费过哦~");
                        }
                        if (monthItems.size() > 0
                                && monthRecordList.getCount() % monthPageSize != 0) {
                            monthListView
                                    .setPullLoadEnable(false);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        loadRecords(1, "1");
    }

    /**
     * @param what   请求成功后发送的消息what值
     * @param period 月或者周
     */
    public final void loadRecords(final int what, final String period) {
        // Reads the logged-in user from a shared static field; it must be set before this runs,
        // because getUid is called on it without a check.
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        // The week offset and size are used by default, and any period other than "1" switches to
        // the month pair. For example, onLoadMore with 10 week rows sends start "10" and limit
        // "10".
        String start = String.valueOf(weekCount);
        String limit = String.valueOf(weekPageSize);
        if (!period.equals("1")) {
            start = String.valueOf(monthCount);
            limit = String.valueOf(monthPageSize);
        }

        IAccountDao accountFactory = AccountFactory.createFactory(context);

        // 获取消费记录
        accountFactory.getPayRecord(user.getUid(), period, start, limit,
                new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        // A null response is treated as no data (codes 4 or 14), not as an error.
                        if (obj == null) {
                            if (period.equals("1")) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(14);
                            }
                        } else {
                            JSONObject response = (JSONObject) obj;
                            try {
                                // A missing result array or a missing required key (mobileinfo,
                                // YEAR, MONTH, DAY, orderid, money, TIME) throws and is reported
                                // as an error; records parsed before that point stay appended.
                                JSONArray result = response
                                        .getJSONArray("result");
                                PaymentLog
                                        .getInstance()
                                        .i("出来了" + response.toString());
                                // An empty array adds nothing but still sends what, so the list
                                // handlers see an unchanged item count.
                                for (int i = 0, len = result.length(); i < len; i++) {
                                    JSONObject pk = (JSONObject) result.get(i);
                                    JSONObject mobileInfo = pk
                                            .getJSONObject("mobileinfo");
                                    String date = pk.getString("YEAR");

                                    ConsumeRecord data = new ConsumeRecord();
                                    data.setMoney(mobileInfo.getString("money"));
                                    // The date is shown as month and day joined by a dash, so
                                    // MONTH "05" and DAY "12" give "05-12". The year is stored
                                    // separately and also passed to ConsumeRecordItem with the
                                    // record.
                                    data.setDate(pk.getString("MONTH")
                                            + "-" + pk.getString("DAY"));
                                    data.setYear(date);
                                    data.setOrderId(pk.getString("orderid"));
                                    // productName is optional and stays unset when absent; every
                                    // other field is required.
                                    if (mobileInfo.has("productName")) {
                                        data.setProductName(mobileInfo
                                                .getString("productName"));
                                    }
                                    data.setTime(pk.getString("TIME"));

                                    ConsumeRecordItem item = new ConsumeRecordItem(
                                            data, date);
                                    if (period.equals("1")){
                                        weekItems.add(item);
                                    }else {
                                        monthItems.add(item);
                                    }
                                }
                                // Sent only after every item is appended, so the handler sees the
                                // complete page.
                                handler.sendEmptyMessage(what);
                            } catch (JSONException e) {
                                if (period.equals("1")) {
                                    handler.sendEmptyMessage(3);
                                } else {
                                    handler.sendEmptyMessage(13);
                                }
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFail(Object obj) {
                        // Service failures map to the same error codes as parse errors.
                        if (period.equals("1")) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(13);
                        }

                    }
                });
    }

    /**
     * 滚动视图滚动到某个Tab
     *
     * @param pos
     */
    public void scrollToTab(int pos) {
        tabSelector.selectTab(pos);
        // Scrolling is skipped when the layout already shows pos, so repeated calls for the same
        // tab do not scroll again.
        if (pos != scrollLayout.getCurScreen()) {
            scrollLayout.scrollToScreen(pos);
            PaymentLog.getInstance().d("position : " + pos);
        }
    }

    /**
     * Tab切换监听器
     */
    public final class TabSelectListener implements TabSelector.OnTabSelectedListener {
        @Override
        public void onTabSelected(int position, View tabView) {
            // Tab taps are routed through scrollToTab so that the tab strip and the pages stay in
            // step.
            scrollToTab(position);
        }

    }



    @Override
    public void onScreenChanged(int screen, int what, Boolean bool, int index) {
        // A swipe to another page selects the matching tab by the same path; the other arguments
        // are ignored.
        scrollToTab(screen);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and ScrollLayout still receives it for its
        // own swiping.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the top title area closes the screen; other clicks are ignored.
        if (v == topTitleLayout) {
            finish();
        }
    }

    /**
     * 初始化消费记录列表（滚动窗体）中包含的几个Tab（本周内 本月内）
     */
    public final void initTabTitles() {
        // The order fixes the tab indexes: 0 is the week page and 1 the month page, the same order
        // in which initViews adds the pages.
        tabTitles = new ArrayList<String>();
        tabTitles.add("本周内");
        tabTitles.add("本月内");
    }

    /**
     * 初始化顶部的标题
     */
    public final void initTitle() {
        titleBar = (LinearLayout) findViewById(ResourceUtil
                .getViewId("la_usercenter_title"));
        // The title text is looked up inside titleBar, so titleBar must be found first.
        titleText = (TextView) titleBar.findViewById(ResourceUtil
                .getViewId("tv_top_title"));
        titleText.setText("消费记录");
    }

    /**
     * 初始化消费记录列表的Tab
     */
    public final void initTabs() {
        View layTab = findViewById(ResourceUtil.getViewId("tab_charge_record"));
        int unselectBgId = ResourceUtil
                .getColorId("paycenter_dark_gray_text");
        int unselTextColor = ResourceUtil.getColorId("paycenter_big_black");
        int selectedBgId = ResourceUtil.getDrawableId("pay_tab_pressed");
        tabSelector = new TabSelector(context, layTab, tabTitles,
                unselectBgId, unselTextColor, selectedBgId,
                PaymentConstants.TAB_NO_PAY_FLAG);
        // The week tab is highlighted at start, matching the first page of scrollLayout.
        tabSelector.selectTab(0);
    }

    /**
     * 初始化界面控件（同步方法）
     */
    public final synchronized void initViews() {
        // Title and tabs come first; bindListeners runs last because it needs tabSelector and
        // scrollLayout.
        initTitle();
        initTabs();

        topTitleLayout = (LinearLayout) findViewById(ResourceUtil
                .getViewId("la_top_title"));
        topTitleLayout.setOnClickListener(this);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollLayout = (ScrollLayout) findViewById(ResourceUtil
                .getViewId("sl_charge_record"));
        View weekView = inflater.inflate(
                ResourceUtil.getLayoutId("paycenter_charge_record_week"), null);
        // The week page is added first so it becomes screen 0, matching tab 0.
        scrollLayout.addView(weekView);
        weekListView = (PinnedHeaderListView) weekView.findViewById(ResourceUtil
                .getViewId("section_list_view"));
        // Both pages reuse the ids loading_wait, tv_tip and img_no_data, so each lookup is scoped
        // to its own inflated page and not to the activity.
        weekLoading = (Loading) weekView.findViewById(ResourceUtil
                .getViewId("loading_wait"));
        weekTip = (TextView) weekView.findViewById(ResourceUtil
                .getViewId("tv_tip"));
        weekNoData = (ImageView) weekView.findViewById(ResourceUtil
                .getViewId("img_no_data"));

        View monthView = inflater.inflate(
                ResourceUtil.getLayoutId("paycenter_charge_record_month"), null);
        // The month page is added second and becomes screen 1; its list has its own id,
        // section_list_view_month.
        scrollLayout.addView(monthView);
        monthListView = (PinnedHeaderListView) monthView
                .findViewById(ResourceUtil.getViewId("section_list_view_month"));
        monthLoading = (Loading) monthView.findViewById(ResourceUtil
                .getViewId("loading_wait"));
        monthTip = (TextView) monthView.findViewById(ResourceUtil
                .getViewId("tv_tip"));
        monthNoData = (ImageView) monthView.findViewById(ResourceUtil
                .getViewId("img_no_data"));
        bindListeners();
    }

    /**
     * 为Tab和滚动布局绑定监听器
     */
    public final void bindListeners() {
        tabSelector.setListener(new TabSelectListener());
        scrollLayout.setOnScreenChangeListener(this);
        scrollLayout.setOnTouchListener(this);
    }

    @Override
    public void onLoadMore() {
        // The next week request starts at the number of rows already shown, and the page size is
        // reset to 10 before loadRecords reads it.
        weekCount = weekRecordList.getCount();
        weekPageSize = 10;
        loadRecords(2, "1");
    }

}
