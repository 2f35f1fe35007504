/*
 * Hosts two swipeable pages, game gift packs and hot activities, inside a ScrollLayout with a
 * two-entry TabSelector kept in step with the visible page. Selecting a tab scrolls the layout,
 * and a finished scroll selects the tab, both through showScreen. The search button sends a
 * non-empty keyword to both pages, and clearing the text sends an empty string to both. On destroy
 * the shared install-tracking maps in PaymentConstants are cleared, and the gift page reloads
 * installed apps on each resume.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.TabSelector;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.paymentpay.ui.ScrollLayout;
import com.pelvodex.paymentuserinfo.ui.GameGiftLayout;
import com.pelvodex.paymentuserinfo.ui.HotActivityLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MmyGiftActivity extends ZeusBaseActivity implements ScrollLayout.OnScreenChangeListener, View.OnTouchListener {

	public ScrollLayout scrollLayout = null;

	public GameGiftLayout giftLayout;
	public TabSelector tabSwitcher = null;
	public EditText searchInput;
	public ImageButton searchButton;
	public HotActivityLayout hotActivityLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews looks views up by id, so the content view must already be set by the time
		// super.onCreate returns.
		initViews();
	}

	public final void initTabs() {
		View tabLayout = findViewById(ResourceUtil.getViewId("la_usercenter_tab"));
		// Label order must match the order in which pages are added to scrollLayout in initViews,
		// because a tab position is used directly as a screen index: 0 is gifts and 1 is hot
		// activities.
		List<String> labels = new ArrayList<String>();
		labels.add("游戏礼包");
		labels.add("热门活动");
		tabSwitcher = new TabSelector(this, tabLayout, labels, ResourceUtil.getColorId("paycenter_dark_gray_text")
				, ResourceUtil.getColorId("paycenter_big_black"), ResourceUtil.getDrawableId("pay_tab_pressed")
				, PaymentConstants.TAB_NO_PAY_FLAG);

		// The screen starts on the first tab, the gift page.
		tabSwitcher.selectTab(0);
	}

	public final void initTitle() {
		LinearLayout titleL = (LinearLayout) findViewById(ResourceUtil.getViewId("la_usercenter_title"));
		TextView title = (TextView) titleL.findViewById(ResourceUtil.getViewId("tv_top_title"));
		title.setText("礼包/活动");
	}

	public final void initViews() {
		// Title and tabs are set up first. Both pages and the search views must be assigned before
		// bindListeners, which uses all of them.
		initTitle();
		initTabs();

		// Tapping the title bar closes the screen.
		LinearLayout title = (LinearLayout) this.findViewByName("la_top_title");
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MmyGiftActivity.this.finish();
			}
		});
		this.scrollLayout = (ScrollLayout) findViewById(ResourceUtil.getViewId("sl_usercenter"));
		// The order of these addView calls fixes the screen indexes: gifts at 0 and hot activities
		// at 1.
		giftLayout = new GameGiftLayout(this);
		scrollLayout.addView(giftLayout);
		hotActivityLayout = new HotActivityLayout(this);
		scrollLayout.addView(hotActivityLayout);

		searchInput = (EditText) findViewByName("et_search");
		searchButton = (ImageButton) findViewByName("btn_search");

		this.bindListeners();
	}

	public final void bindListeners() {
		tabSwitcher.setListener(new TabSelector.OnTabSelectedListener() {

			@Override
			public void onTabSelected(int position, View tabView) {
				showScreen(position);
			}

		});

		scrollLayout.setOnScreenChangeListener(this);
		scrollLayout.setOnTouchListener(this);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-empty keyword is sent, and the same text goes to both pages; each
				// page is null-checked first.
				if (getSearchInput(MmyGiftActivity.this) != null &&
						!TextUtils.isEmpty(getSearchInput(MmyGiftActivity.this).getText().toString())) {

					String keyword = getSearchInput(MmyGiftActivity.this).getText().toString();
					if(getGiftLayout(MmyGiftActivity.this) != null) {
						getGiftLayout(MmyGiftActivity.this).search(keyword);
					}
					if(getHotActivityLayout(MmyGiftActivity.this) != null) {
						getHotActivityLayout(MmyGiftActivity.this).search(keyword);
					}
				}
			}

		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field sends an empty keyword to both pages without the search
				// button being pressed.
				if (s.toString().isEmpty()) {
					if(getGiftLayout(MmyGiftActivity.this) != null) {
						getGiftLayout(MmyGiftActivity.this).search("");
					}
					if(getHotActivityLayout(MmyGiftActivity.this) != null) {
						getHotActivityLayout(MmyGiftActivity.this).search("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * Used for sync in both directions. The comparison with getCurScreen stops a scroll from
	 * starting toward the screen already shown, as happens when onScreenChanged reports the
	 * current screen.
	 */
	public void showScreen(int screen) {
		tabSwitcher.selectTab(screen);
		if (screen != scrollLayout.getCurScreen()) {
			scrollLayout.scrollToScreen(screen);
		}
	}

	@Override
	public void onScreenChanged(int currentScreen, int newScreen, Boolean preTabView, int numScreen) {
		// Passes currentScreen, not newScreen, so the tab is brought in line with the screen the
		// layout reports.
		showScreen(currentScreen);
	}

	@Override
	public String getLayoutName() {
		return "mmy_activity_game_gift";
	}

	@Override
	public void onDestroy() {
		// The static maps are cleared before super.onDestroy, so tracked installs do not carry
		// over to the next time this screen opens.
		Map<String, GameInfoVo> installing = PaymentConstants.SOFT_INSTALLING;
		if (installing != null) {
			installing.clear();
		}

		Map<String, GameInfoVo> installed = PaymentConstants.SOFT_INSTALLED_MAP;
		if (installed != null) {
			installed.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.giftLayout != null) {
			// Runs on every resume, including the first one after onCreate, so install state is
			// checked again each time the screen comes back.
			this.giftLayout.reloadInstalledApps();
		}
	}

	public static EditText getSearchInput(MmyGiftActivity activity) {
		return activity.searchInput;
	}

	public static GameGiftLayout getGiftLayout(MmyGiftActivity activity) {
		return activity.giftLayout;
	}

	public static HotActivityLayout getHotActivityLayout(MmyGiftActivity activity) {
		return activity.hotActivityLayout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the touch unconsumed, so ScrollLayout's own touch handling still
		// runs.
		return false;
	}
}
