/*
 * Builds the personal center screen: a title bar with a back area, a tab bar with the single tab
 * "账户设置", and a ScrollLayout holding one UsercenterLayout page. Tab taps and screen swipes both go
 * through switchPage, which keeps the tab and the screen in step and tracks currentPage. Whenever
 * the first page is shown, on resume or after switching to it, the voucher balance is requested
 * from the server. The result is stored on the logged-in user in PaymentConstants and pushed into
 * the layout. onCreate must build the tab titles before the views, and the views before the
 * listeners.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.ApiConfig;
import com.pelvodex.TabSelector;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentpay.ui.ScrollLayout;
import com.pelvodex.paymentuserinfo.ui.UsercenterLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心主界面
 */
public class PaymentCenterMain extends ZeusBaseActivity implements ScrollLayout.OnScreenChangeListener,View.OnTouchListener
{
	/*********************************** 控件 ***********************************/
	public Context context = null;
	public LinearLayout titleBar = null;
	public TextView titleView = null;
	public ScrollLayout scrollLayout = null;
	public TabSelector tabBar = null;
	public List<String> tabTitles = null;
	public LinearLayout backBar = null;
	public UsercenterLayout userCenterLayout;
	/**
	 * Starts at 0, so the first onResume after onCreate loads the balance.
	 */
	public int currentPage = 0;
	/*********************************** 业务控制 ***********************************/
	/**
	 * tab按键点击监听器，滑动监听器
	 * 功能：选中对应的标签并切换到对应页面，切到第一页时刷新蚂蚁券余额
	 * @param position
	 */
	public void switchPage(int position)
	{
		// The tab is selected even when the screen already matches, so a swipe callback and a tab
		// tap leave the same state.
		this.tabBar.selectTab(position);
		// Only a real change scrolls, records the page and reloads. Repeating the current position
		// does nothing more, which stops the tab and screen listeners from re-triggering each
		// other.
		if (position != scrollLayout.getCurScreen())
		{
			scrollLayout.scrollToScreen(position);
			PaymentLog.getInstance().d("position : " + position);
			currentPage = position;
			if (position == 0) {
				loadVoucherBalance();
			}
		}
	}

	@Override
	public void onScreenChanged(int newScreen, int fromScreen, Boolean userEvent, int touchWay)
	{
		switchPage(newScreen);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch unconsumed, so ScrollLayout still handles its own
		// swipes.
		return false;
	}

	public final void loadVoucherBalance() {
		// Keys and args are paired by index: the app key, the channel id read from the app's XML
		// config, and the current user's uid. NOW_LOGIN_USER must be set before this runs.
		String[] keys = {"appkey", "channelid", "uid"};
		String[] args = {PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context), PaymentConstants.NOW_LOGIN_USER.getUid()};
		IRequest rf = RequestFactory.createRequestFactory();
		rf.request(context, ApiConfig.VOUCHER_BALANCE_URL, keys, args, new ResponseCallBack() {

            @Override
            public void onSuccess(Object messageData) {
                String jsonStr = (String) messageData;
                Log.e("蚂蚁券"," "+jsonStr);
                // A null or empty body does nothing, leaving the stored balance and the layout
                // unchanged.
                if (jsonStr != null && !jsonStr.equals("")) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(jsonStr);
                        // For status "1", the data field is read as text and parsed again, which
                        // works whether data is a nested object or a JSON string. A data of
                        // {"voucher_amount":"12"} stores "12", while an empty amount keeps the
                        // previous balance. Any other status stores "0".
                        if (jsonObj.getString("status").equals("1")) {
                            Log.e("蚂蚁券"," 44"+jsonObj);
                            JSONObject object = new JSONObject(jsonObj.getString("data"));
                            String voucher_amount= object.getString("voucher_amount");
                            if(!TextUtils.isEmpty(voucher_amount))
                                PaymentConstants.NOW_LOGIN_USER.setVoucherBalance(String.valueOf(voucher_amount));
                        }else {
                            PaymentConstants.NOW_LOGIN_USER.setVoucherBalance(String.valueOf(0));
                        }

                        // Runs after both status branches, but not after a JSONException such as a
                        // missing status or voucher_amount key.
                        getUserCenterLayout(PaymentCenterMain.this).setVoucherBalance();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("蚂蚁券"," 33"+e);
                    }
                }
            }

            @Override
            public void onFail(Object messageData) {

            }
        });
    }
	/*********************************** 逻辑处理 ********************************/
	/**
	 * 标签的逻辑函数
	 */
	public final void initTabs()
	{
		View tapParent = findViewById(ResourceUtil.getViewId("la_usercenter_tab"));
		// Built from tabTitles, so initTabTitles must already have run.
		tabBar = new TabSelector(context, tapParent, this.tabTitles,
				ResourceUtil.getColorId("paycenter_dark_gray_text"),ResourceUtil
                .getColorId("paycenter_big_black"),ResourceUtil.getDrawableId("pay_tab_pressed"), PaymentConstants.TAB_NO_PAY_FLAG);
		tabBar.selectTab(0);
	}

	/**
	 * 初始化标题
	 */
	public final void initTitle()
	{
		titleBar = (LinearLayout)super.findViewById(ResourceUtil.getViewId("la_usercenter_title"));
		titleView = (TextView)titleBar.findViewById(ResourceUtil.getViewId("tv_top_title"));
		titleView.setText("个人中心");
	}

	/**
	 * 初始化页面的标签条，先建立一个容器放置标签条的字符串数组，然后添加字符。
	 */
	public final void initTabTitles()
	{
		tabTitles = new ArrayList<String>();
		tabTitles.add("账户设置");
	}
	/**
	 * 初始化个人中心的返回键、标题和页面布局
	 */
	public final void initViews()
	{
		initTitle();
		initTabs();
		//个人中心返回键
		backBar = (LinearLayout) findViewById(ResourceUtil.getViewId("la_top_title"));
		backBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//页面的主布局
		this.scrollLayout = (ScrollLayout)findViewById(ResourceUtil.getViewId("sl_usercenter"));
		//账户设置
        userCenterLayout = new UsercenterLayout(context);
		this.scrollLayout.addView(userCenterLayout);

		// Comes last because it needs tabBar from initTabs and scrollLayout from above to be
		// non-null.
		bindListeners();
	}
	/**
	 * 使用自定义的监听器。
	 * TabListener是自定义，用户滑动标签列表时和页面切换的逻辑函数
	 * 
	 */
	public final void bindListeners()
	{
		this.tabBar.setListener(new TabListener());
		this.scrollLayout.setOnScreenChangeListener(this);
		scrollLayout.setOnTouchListener(this);
	}

	/**
	 * 个人中心初始化入口函数
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Orientation is requested before super.onCreate and is skipped only on API 26.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置为竖屏模式
		}
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the no-title feature to apply.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_usercenter"));
		// Assigned before initViews, because the tab bar, the page layout and the balance request
		// all use this context.
		this.context = PaymentCenterMain.this;
		initTabTitles();
		initViews();
	}

	
	@Override
	public void onDestroy()
	{
		// Clears the install-tracking collections held in PaymentConstants when the center is
		// destroyed; the null checks allow them to be unset.
		if (PaymentConstants.SOFT_INSTALLING != null)
		{
			PaymentConstants.SOFT_INSTALLING.clear();
		}
		if (PaymentConstants.SOFT_INSTALLED_MAP != null)
		{
			PaymentConstants.SOFT_INSTALLED_MAP.clear();
		}
		super.onDestroy();
	}

	/**
	 * tab标签切换的功能由这个来实现
	 */
	public final class TabListener implements TabSelector.OnTabSelectedListener
	{
		@Override
		public void onTabSelected(int itemId, View view)
		{
			switchPage(itemId);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        if (currentPage == 0) {
			// Refreshes the balance on every return to the activity, but only while the account
			// page is showing.
			loadVoucherBalance();
        }
    }

    /**
     * Lets the anonymous response callback reach the page, which initViews sets before any balance
     * request is made.
     */
    public static UsercenterLayout getUserCenterLayout(PaymentCenterMain paymentCenterMain) {
        return paymentCenterMain.userCenterLayout;
    }
}
