/*
 * Shows two record pages in a horizontally scrolled ScrollLayout, with a tab bar kept in step with
 * the page. onCreate loads the layout and calls initViews, which fills the tab titles, sets the
 * title bar, builds the tabs, adds the two pages and then binds listeners. Titles must exist
 * before initTabs, and both tabBar and pager must exist before bindListeners. Tab taps and screen
 * changes both go through showPage, so the two controls always end on the same index.
 */
package com.pelvodex.paymentpay.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.TabSelector;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;

import java.util.ArrayList;
import java.util.List;

public class MayiRollDetatilActivity extends ZeusBaseActivity
		implements ScrollLayout.OnScreenChangeListener,
		View.OnTouchListener {

	public ScrollLayout pager;
	public TabSelector tabBar = null;
	public List<String> titles;

	/**
	 * Always selects the tab, but scrolls only when the pager is not already on that page; a
	 * screen change caused by swiping therefore does not scroll again.
	 */
	public final void showPage(int page) {
		tabBar.selectTab(page);
		if (page != pager.getCurScreen()) {
			pager.scrollToScreen(page);
		}
	}

	@Override
	public void onScreenChanged(int currentScreen, int oldScreen,
			Boolean smooth, int caller) {
		showPage(currentScreen);
	}

	/**
	 * Tabs are built from `titles` in order, using two color resources and a pressed drawable.
	 * Selecting index 0 matches the first page added to the pager.
	 */
	public final void initTabs() {
		int tabChecked = ResourceUtil.getDrawableId("pay_tab_pressed");
		View tabBarContainer = findViewById(ResourceUtil
				.getViewId("la_rolldetail_tab"));

		tabBar = new TabSelector(this, tabBarContainer, titles, ResourceUtil
				.getColorId("paycenter_dark_gray_text"),
				ResourceUtil.getColorId("paycenter_big_black"), tabChecked,
				PaymentConstants.TAB_NO_PAY_FLAG);
		tabBar.selectTab(0);
	}

	public final void initTitleBar() {
		LinearLayout tv = (LinearLayout) this.findViewById(ResourceUtil
				.getViewId("rl_pay_roll_title"));
		TextView tv_title = (TextView) tv.findViewById(ResourceUtil
				.getViewId("tv_top_title_pay_new"));
		tv_title.setText("支付中心");

	}

	public final void initViews() {
		// Tab order must match the order pages are added below: index 0 is RollDetailLayout and
		// index 1 is RollRecordLayout.
		titles = new ArrayList<String>();
		titles.add("充值明细");
		titles.add("使用记录");
		initTitleBar();
		initTabs();
		LinearLayout la_titleBack = (LinearLayout) findViewById(ResourceUtil
				.getViewId("la_top_title_pay_new"));
		la_titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pages are added after the tabs exist, and listeners are bound only once both tabs and
		// pages are present.
		pager = (ScrollLayout) findViewById(ResourceUtil
				.getViewId("sl_rolldetail_sl"));
		RollDetailLayout roll_detail = new RollDetailLayout(this);
		pager.addView(roll_detail);
		RollRecordLayout roll_record = new RollRecordLayout(this);
		pager.addView(roll_record);
		bindListeners();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so the pager still receives the events
		// and handles swiping itself.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_rolldetail"));
		initViews();
	}

	public final class TabSelectListener implements
			TabSelector.OnTabSelectedListener {
		@Override
		public void onTabSelected(int index, View view) {
			showPage(index);
		}
	}

	public final void bindListeners() {
		tabBar.setListener(new TabSelectListener());
		pager.setOnScreenChangeListener(this);
		pager.setOnTouchListener(this);
	}

}
