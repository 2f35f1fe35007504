/*
 * Shows the user-center window with tabs for gift bags, activities, a server-opening list and an
 * introduction, plus the logged-in user's name, avatar, logout and settings buttons. onCreate
 * inflates the layout and findViews looks up every view before the orientation layout is applied.
 * Three pages live in a ScrollLayout. Tab clicks and page swipes both end in selectTab, which
 * scrolls if needed and recolours the tabs. Logout sends the current user name to the account
 * service with a LogoutResponseCallback that holds this activity and its loading dialog.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.LoadingDialog;
import com.pelvodex.BitmapUtil;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentpay.ui.ScrollLayout;
import com.pelvodex.paymentpay.ui.ScrollLayout.OnScreenChangeListener;
import com.pelvodex.paymentuserinfo.ui.HotActivityLayout;
import com.pelvodex.paymentuserinfo.ui.GiftBagLayout;
import com.pelvodex.paymentuserinfo.ui.OpenServiceLayout;

/**
 * 用户中心窗口（包含礼包、活动、开服表、游戏介绍）
 */
public class WindowActivity extends ZeusBaseActivity implements
		OnScreenChangeListener, OnTouchListener {

	/**
	 * Holds the three pages in the order gift bag (0), activity (1), server list (2); selectTab
	 * and onScreenChanged use these indices.
	 */
	public ScrollLayout scrollLayout = null;

	// 活动页
	public HotActivityLayout activityPanel;
	// 开服表页
	public OpenServiceLayout openServicePanel;
	// 礼包页
	public GiftBagLayout giftBagPanel;

	// 4个tab项
	public LinearLayout giftbagLayout, activityLayout, openServiceLayout,
			introductionLayout;

	// tab项对应的标题
	public TextView giftbagText, activityText, openServiceText,
			introductionText;

	// tab项对应的图标
	public ImageView giftbagIcon, activityIcon, openServiceIcon,
			introductionIcon;
	
	public TextView nameText;//登录用户
	
	public RelativeLayout topLayout;//最顶层布局
	
	public ImageView logoutIcon, settingIcon, headImage;

	// 用户是单击了tab项还是滑动屏幕
	public boolean isTabClick;
	
	/**
	 * Its background drawable is switched between window_bg_s and window_bg by orientation.
	 */
	public RelativeLayout backgroundLayout;
	
	/**
	 * The area outside the content box; a click on it finishes the activity.
	 */
	public View closeView;
	// 当前方向是横向还是竖向 true横向 false竖向
	public static boolean isLandscape = true;

	/**
	 * The LayoutParams object of relateLayout, kept so updateLayoutForOrientation can resize the
	 * content box; it is null until findViews runs.
	 */
	public LayoutParams layoutParams;
	
	public RelativeLayout relateLayout;
	
	public ImageView verticalImage,//竖版的背景
	transverseImage;//横版的背景
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId("activity_window"));
		// Makes the window fill the screen; the content box inside it is then sized per
		// orientation.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		findViews();
		
		// This must come after findViews, because it writes to layoutParams and the two background
		// images found there.
		updateLayoutForOrientation(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs after onCreate as well, so the layout is applied twice on first start; the gift bag
		// page also reloads its data on every resume.
		updateLayoutForOrientation(this);
		
		
		giftBagPanel.getData();
	}

	/**
	 * 初始化所有视图组件
	 */
	public final void findViews() {
		relateLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("relate"));
		backgroundLayout = (RelativeLayout) findViewById(ResourceUtil
				.getViewId("relativelayout"));
		topLayout = (RelativeLayout) findViewById(ResourceUtil
				.getViewId("top_relate"));
		verticalImage = (ImageView) findViewById(ResourceUtil.getViewId("img_vertical"));
		transverseImage = (ImageView) findViewById(ResourceUtil.getViewId("img_transverse"));
		
		// The cast to RelativeLayout.LayoutParams requires relateLayout's parent to be a
		// RelativeLayout.
		layoutParams = (LayoutParams) relateLayout
				.getLayoutParams();
		
		
		giftbagLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId("giftbagLinear"));
		activityLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId("activityLinear"));
		openServiceLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId("openserviceLinear"));
		introductionLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId("introductionLinear"));

		giftbagText = (TextView) findViewById(ResourceUtil
				.getViewId("tv_giftbag"));
		activityText = (TextView) findViewById(ResourceUtil
				.getViewId("tv_activity"));
		openServiceText = (TextView) findViewById(ResourceUtil
				.getViewId("tv_openservice"));
		introductionText = (TextView) findViewById(ResourceUtil
				.getViewId("tv_Introduction"));

		nameText = (TextView) findViewById(ResourceUtil
				.getViewId("nameTv"));
		
		giftbagIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("giftbagIv"));
		activityIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("activitybagIv"));
		openServiceIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("openserviceIv"));
		introductionIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("introductionIv"));
		
		headImage = (ImageView) findViewById(ResourceUtil
				.getViewId("ivHead"));//头像

		// 初始化滚动屏
		scrollLayout = (ScrollLayout) findViewById(ResourceUtil
				.getViewId("sl_usercenter"));
		
		closeView = findViewById(ResourceUtil.getViewId("view"));
		
		logoutIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("loginOutIv"));//注销
		
		settingIcon = (ImageView) findViewById(ResourceUtil
				.getViewId("setingIv"));//设置

		// These need the views found above: showLoginName fills nameText and headImage,
		// addScrollPages needs scrollLayout, and bindClickListeners needs every tab and icon.
		showLoginName();
		addScrollPages();
		bindClickListeners();
	}

	/**
	 * 显示登录名
	 */
	public final void showLoginName() {
		try {
			// NOW_LOGIN_USER can be null, which logout checks for. The exception is then caught
			// and logged, the name stays blank, and loadAvatar still starts.
			nameText.setText(PaymentConstants.NOW_LOGIN_USER.getName());//昵称
		} catch (Exception e) {
			PaymentLog.getInstance().E("UsercenterLayout", e);
		}
		//显示头像
		loadAvatar();
	}
	
	/**
	 * 显示头像
	 */
	public final void loadAvatar() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread because it downloads over the network. It appends
					// "&type=sdk", so the stored avatar URL is expected to carry a query already.
					String url = PaymentConstants.NOW_LOGIN_USER.getAvator()
							 + "&type=sdk";
					final Bitmap avatar = BitmapUtil.getInstance().downloadBitmap(url);
					// A null bitmap from a failed download leaves the default head image. Only a
					// successful result is posted back to the main looper, since views may only be
					// changed on the UI thread.
					if (avatar != null) {
						new Handler(getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Rounds the corners with a radius of 90 before showing it.
								Bitmap bitmap1 = BitmapUtil.getRoundedCornerBitmap(avatar,
										90.0F);
								headImage.setImageBitmap(bitmap1);
							}
						});
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("UsercenterLayout", e);
				}
			}
		};
		PaymentThreadPoolManager.getInstance().addTask(runnable);
	}

	/**
	 * 初始化三个滚动屏的内容
	 */
	public final void addScrollPages() {
		// 礼包页
		giftBagPanel = new GiftBagLayout(this);
		// Pages are added in tab order, so child indices 0, 1 and 2 match the ids passed to
		// selectTab.
		scrollLayout.addView(giftBagPanel);
		// 活动页
		activityPanel = new HotActivityLayout(this);
		scrollLayout.addView(activityPanel);
		// 开服表页
		openServicePanel = new OpenServiceLayout(this);
		scrollLayout.addView(openServicePanel);

		// The listeners are attached only after all pages exist.
		setScrollListeners();
	}

	/**
	 * 为tab项及各按钮绑定点击事件
	 */
	public final void bindClickListeners() {
		giftbagLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This records that the change came from a tab rather than a swipe; selectTab
				// itself does not read it.
				isTabClick = true;
				selectTab(0);
			}
		});

		activityLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isTabClick = true;
				selectTab(1);
			}
		});

		openServiceLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isTabClick = true;
				selectTab(2);
			}
		});

		introductionLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isTabClick = true;
				selectTab(3);
			}
		});

		//dialog外的点击事情
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap outside the content box closes the window.
				finish();
			}
		});
		
		//屏蔽内容区域的点击事情
		topLayout.setOnClickListener(new OnClickListener() {
			// Consumes taps on the top content area and does nothing with them.
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		logoutIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logout();
			}
		});
		
		settingIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the main payment-center screen, and finish removes this window so it is
				// not left beneath it.
				Intent settingIntent = new Intent(WindowActivity.this, PaymentCenterMain.class);
				startActivity(settingIntent);
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch to the ScrollLayout's own handling, so swipes still
		// move pages.
		return false;
	}

	/**
	 * 当点击tab项或者滚动屏幕时，选中相应的tab，并显示其图标
	 * 
	 * @param id tab序号
	 */
	public void selectTab(final int id) {
		// new Handler() binds to the calling thread's looper, which is the main thread when a
		// click listener calls it. Posting defers the update to a later pass of that queue.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				// When already on that screen, the scroll is skipped. For example, after a swipe
				// to screen 1, onScreenChanged passes 1, so only the colours change.
				if (id != scrollLayout.getCurScreen()) {
					scrollLayout.scrollToScreen(id);
				}
				switch (id) {
				case 0:
					// Each case paints the chosen tab green (#99CC33) with its icon visible, and
					// the other three grey (#B4B6C4) with their icons hidden. An id outside 0..3
					// still reaches scrollToScreen but changes no colours.
					giftbagText.setTextColor(Color.parseColor("#99CC33"));
					giftbagIcon.setVisibility(View.VISIBLE);
					activityText.setTextColor(Color.parseColor("#B4B6C4"));
					activityIcon.setVisibility(View.INVISIBLE);
					openServiceText.setTextColor(Color.parseColor("#B4B6C4"));
					openServiceIcon.setVisibility(View.INVISIBLE);
					introductionText.setTextColor(Color.parseColor("#B4B6C4"));
					introductionIcon.setVisibility(View.INVISIBLE);
					break;
				case 1:
					giftbagText.setTextColor(Color.parseColor("#B4B6C4"));
					giftbagIcon.setVisibility(View.INVISIBLE);
					activityText.setTextColor(Color.parseColor("#99CC33"));
					activityIcon.setVisibility(View.VISIBLE);
					openServiceText.setTextColor(Color.parseColor("#B4B6C4"));
					openServiceIcon.setVisibility(View.INVISIBLE);
					introductionText.setTextColor(Color.parseColor("#B4B6C4"));
					introductionIcon.setVisibility(View.INVISIBLE);
					break;
				case 2:
					giftbagText.setTextColor(Color.parseColor("#B4B6C4"));
					giftbagIcon.setVisibility(View.INVISIBLE);
					activityText.setTextColor(Color.parseColor("#B4B6C4"));
					activityIcon.setVisibility(View.INVISIBLE);
					openServiceText.setTextColor(Color.parseColor("#99CC33"));
					openServiceIcon.setVisibility(View.VISIBLE);
					introductionText.setTextColor(Color.parseColor("#B4B6C4"));
					introductionIcon.setVisibility(View.INVISIBLE);
					break;
				case 3:
					giftbagText.setTextColor(Color.parseColor("#B4B6C4"));
					giftbagIcon.setVisibility(View.INVISIBLE);
					activityText.setTextColor(Color.parseColor("#B4B6C4"));
					activityIcon.setVisibility(View.INVISIBLE);
					openServiceText.setTextColor(Color.parseColor("#B4B6C4"));
					openServiceIcon.setVisibility(View.INVISIBLE);

					introductionText.setTextColor(Color.parseColor("#99CC33"));
					introductionIcon.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * 显示进度框，调用账户接口注销 并显示注销结果
	 */
	public final void logout() {
		// logout reads the shared login user. When it is null, only a toast is shown and no
		// request is sent.
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		if (user == null) {
			Toast.makeText(this, "你已经注销过了！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is passed into LogoutResponseCallback, and LogoutCallbackFailTask dismisses
		// it when the request fails.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("正在注销。。");
		loadingDialog.show();

		String name = user.getName();

		// The result arrives through LogoutResponseCallback, which posts a result task back to
		// this activity's main looper.
		AccountFactory.createFactory(this).loginOut(name, new LogoutResponseCallback(WindowActivity.this, loadingDialog));
	}

	/**
	 * 监听滚动屏的切换与触摸
	 */
	public final void setScrollListeners() {
		// This activity serves as both the page-change listener and the touch listener.
		scrollLayout.setOnScreenChangeListener(this);
		scrollLayout.setOnTouchListener(this);
	}

	@Override
	public void onScreenChanged(int curScreen, int preScreen,
			Boolean fromScrollToClick, int scrollDuration) {
		// Keeps the tab highlight in step with the page reached by swiping.
		selectTab(curScreen);
	}

	public boolean updateLayoutForOrientation(Context context) {
		try {
			// Reads the orientation from the given context, but always resizes this activity's
			// views. Any value other than landscape or portrait changes nothing and returns the
			// last isLandscape.
			int orientation = context.getResources().getConfiguration().orientation;
			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
				// Landscape: the content box is 360 dp wide and full height, and the horizontal
				// background shows. The requested orientation is fixed to landscape, so later
				// rotations do not change it.
				layoutParams.width = PaymentScreenUtil.dip2Px(this, 360.0F);
				
				layoutParams.height = LayoutParams.MATCH_PARENT;
				
				int width = layoutParams.width;
				int height = layoutParams.height;
				
				// setLayoutParams is what makes the new size get laid out; changing the fields
				// alone does not request a layout.
				relateLayout.setLayoutParams(layoutParams);
				
				verticalImage.setVisibility(View.GONE);
				transverseImage.setVisibility(View.VISIBLE);
				
				backgroundLayout
						.setBackgroundResource(ResourceUtil
								.getDrawableId("window_bg_s"));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
				// Portrait: the content box is full width and 464 dp high, the vertical background
				// shows, and the orientation is fixed to portrait.
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = PaymentScreenUtil.dip2Px(this, 464.0F);
				
				int width = layoutParams.width;
				int height = layoutParams.height;
				
				relateLayout.setLayoutParams(layoutParams);
				
				transverseImage.setVisibility(View.GONE);
				verticalImage.setVisibility(View.VISIBLE);
				
				backgroundLayout
						.setBackgroundResource(ResourceUtil
								.getDrawableId("window_bg"));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			// Exceptions are only printed, for example a null layoutParams when this is called
			// before findViews, and the method still returns isLandscape.
			e.printStackTrace();
		}
		
		

		// isLandscape is static, so every instance shares it and it keeps the last value until it
		// is updated again.
		return isLandscape;
	}
	
	public void exitActivity(){
		// A public wrapper around finish for code that holds a reference to this activity.
		finish();
	}
}
