/*
 * Shows a paged list of game gifts that can be filtered by keyword, fetched through the account
 * DAO. Network results arrive in GiftListCallback, which posts a success or fail task back onto
 * this view; onGiftsLoaded then appends or replaces the adapter's rows. page is moved forward by
 * onLoadMore and moved back when a page fails or comes back empty. While a search is active, the
 * unfiltered rows are kept in gifts so that clearing the keyword can restore them. GiftAdapter
 * decides per row whether to offer redemption or a download, depending on whether the package is
 * installed.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.DownloadCallback;
import com.pelvodex.GiftRedeemDialog;
import com.pelvodex.ImageLoader;
import com.pelvodex.BitmapUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.down.Downloader;
import com.pelvodex.down.bean.Task;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.business.TypedResponseCallBack;
import com.pelvodex.paymentmain.business.bean.GameGiftBean;
import com.pelvodex.paymentmain.util.PaymentToast;

import java.util.ArrayList;
import java.util.List;

public class GameGiftLayout extends FrameLayout implements MyListView.ListViewListener {

	public MyListView listView;
	public Loading loadingView;
	public TextView tipView;
	public GiftAdapter adapter;

	/**
	 * Holds the unfiltered rows only while a search is active; it is empty otherwise, and search()
	 * clears it again when the keyword is cleared.
	 */
	public List<GameGiftBean> gifts = new ArrayList<GameGiftBean>();
	public String keyword = "";
	/**
	 * One-based page number sent with each non-refresh request.
	 */
	public int page = 1;
	public int pageSize = 10;

	public GameGiftLayout(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化View
	 * @param context
	 */
	public final void initView(Context context) {
		// inflate with this as root attaches the layout to this view and returns this, so the cast
		// to FrameLayout holds.
		FrameLayout rootView = (FrameLayout) inflate(context, ResourceUtil.getLayoutId("mmy_layout_game_gift"), this);
		listView = (MyListView) rootView.findViewById(ResourceUtil.getViewId("lv_game_gift"));
		listView.setListViewListener(this);
		// Paging stays on only while no search is active; search() switches it off and on.
		listView.setPullLoadEnable(true);
		adapter = new GiftAdapter(context, listView,this);
		listView.setAdapter(adapter);
		tipView = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_tip"));
		loadingView = (Loading) rootView.findViewById(ResourceUtil.getViewId("loading_wait"));

		// The first request is sent as soon as the view is built.
		loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and the load paths step it back if the page
		// fails or is empty.
		page++;
		loadFirstPage();
	}

	/**
	 * 加载当前页的礼包数据
	 */
	public final void loadFirstPage() {
		// Despite the name, this loads the current value of page with an empty keyword, so
		// onLoadMore reuses it for the next page.
		loadGifts("");
	}

	/**
	 * 加载游戏礼包
	 * @param keyword
	 */
	public final void loadGifts(String keyword) {
		requestGifts(false,keyword);
	}

	/**
	 * 礼包数据加载完成
	 * @param gifts
	 */
	public final void onGiftsLoaded(List<GameGiftBean> gifts,boolean isSearch) {
		// A null list only rolls page back; the adapter and views are left as they are.
		if (gifts != null) {
			if (isSearch) {
				adapter.setGifts(gifts);
			} else {
				adapter.addGifts(gifts);
			}

			// If the backup is empty (no search active) and the page has no rows, the page is
			// undone; for example, an empty page 3 sets page back to 2, so the next pull asks for
			// page 3 again.
			if (this.gifts.isEmpty() && gifts.isEmpty()) {
				PaymentToast.ToastShort(getContext(),"没有更多数据啦~");
				if(page>1){
					page--;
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
		}else{
			if (page > 1) {
				page--;
			}
		}
	}

	/**
	 * page and pageSize are read here at call time and passed by value, which lets refresh()
	 * restore them right after this returns.
	 */
	public final void requestGifts(final boolean isSearch,String keyword) {
		loadingView.setVisibility(View.VISIBLE);
		IAccountDao factory = AccountFactory.createFactory(getContext().getApplicationContext());
		factory.getGameGiftsData(page, pageSize, keyword, new GiftListCallback(this,isSearch));
	}
	
	/**
	 * 查询礼包
	 * @param keyword  查询关键字
	 */
	public void search(String keyword) {
		// Both keywords being empty means no search is active, so there is nothing to restore.
		if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(this.keyword)) {
			return; // 未在搜索中，无需还原
		}
		this.keyword = keyword;
		if (TextUtils.isEmpty(keyword)) {
			// setGifts copies the backup into the adapter's own list, so clearing the backup
			// afterwards does not empty the adapter.
			adapter.setGifts(gifts);
			listView.setPullLoadEnable(true);
			gifts.clear();
		} else {
			// The backup is taken only once, so a second search in a row does not overwrite it
			// with the first search's results.
			if (gifts.isEmpty()) {
				gifts.addAll(adapter.getGifts());
			}
			requestGifts(true,keyword);
			// Search results replace the rows rather than append to them, so pull-to-load is
			// turned off until the search is cleared.
			listView.setPullLoadEnable(false);
		}
	}
	

	public void reloadInstalledApps() {
		adapter.loadInstalledApps(getContext());
	}

	/**
	 * 提示错误信息
	 * @param error
	 */
	public final void showError(String error) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}

		// The error appears in the inline tip when there are no rows, and as a toast when rows are
		// already on screen.
		if (adapter.getCount() == 0) {
			if (tipView != null) {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(error);
			}
		} else {
			PaymentToast.ToastShort(getContext(),error);
		}

		if (listView != null) {
			listView.stopLoadMore();
		}
	}

	/**
	 * Posts each result to the layout so the handling runs on the UI thread, and carries isSearch
	 * so success knows whether to replace or append.
	 */
	public static class GiftListCallback implements TypedResponseCallBack<List<GameGiftBean>> {
		private final GameGiftLayout layout;
		private final boolean isSearch;
		
		public GiftListCallback(GameGiftLayout layout,boolean isSearch){
			this.layout = layout;
			this.isSearch = isSearch;
		}

		@Override
		public void onSuccess(List<GameGiftBean> gifts) {
			layout.post(new GiftListSuccessTask(this, gifts));
		}

		@Override
		public void onFail(String error) {
			layout.post(new GiftListFailTask(this, error));
		}
	}

	/**
	 * 礼包加载成功任务
	 * @ClassName: GiftListSuccessTask
	 * 
	 */
	public static class GiftListSuccessTask implements Runnable {

		private final GiftListCallback task;
		private final List gifts;

		public GiftListSuccessTask(GiftListCallback task, List gifts) {
			this.task = task;
			this.gifts = gifts;
		}

		@Override
		public void run() {
			task.layout.onGiftsLoaded(gifts,task.isSearch);
		}
	}

	/**
	 * 礼包加载失败任务
	 * @ClassName: GiftListFailTask
	 * 
	 */
	public static class GiftListFailTask implements Runnable {

		private final GiftListCallback task;
		private final String error;

		public GiftListFailTask(GiftListCallback task, String error) {
			this.task = task;
			this.error = error;
		}

		@Override
		public void run() {
			// Only paging requests advanced page, so search and refresh failures leave it
			// unchanged.
			if (!task.isSearch && task.layout.page > 1) {
				task.layout.page--;
			}
			task.layout.showError(error);
		}
	}

	/**
	 * 刷新已加载的礼包列表
	 */
	public void refresh() {
		// Reloads every row already shown in one request; for example, 3 loaded pages of 10 give
		// page 1 with pageSize 30, replacing the rows because isSearch is true.
		int tempPage = page;
		int tempPageSize = pageSize;
		page = 1;
		pageSize = adapter.getCount();
		requestGifts(true,keyword);
		// The request already received the temporary values, so restoring page and pageSize here
		// keeps later paging on its old position.
		page = tempPage;
		pageSize = tempPageSize;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismisses the redeem dialog and drops the cached lists once the view leaves the window.
		adapter.release();
	}

	/**
	 * Binds gift rows and owns the single redeem dialog that all rows share; closing that dialog
	 * makes the layout refresh its rows.
	 */
	public static class GiftAdapter extends BaseAdapter {
		public final GiftRedeemDialog dialog;
		public final List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
		public final List<GameGiftBean> gifts = new ArrayList<GameGiftBean>();
		public final MyListView listView;
		public final ImageLoader imageLoader;
		/**
		 * Rows are found by the position stored as their tag, so a row recycled to another
		 * position no longer matches and the result is dropped.
		 */
		public final ImageLoader.ImageLoaderCallback imageCallback = new ImageLoader.ImageLoaderCallback() {
			@Override
			public void onImageLoadFailed(Integer position) {
				if (listView != null) {
					View convertView = listView.findViewWithTag(position);
					if(convertView != null){
						ImageView image_apk_icon = (ImageView) convertView.findViewById(ResourceUtil.getViewId("iv_icon"));
						image_apk_icon.setBackgroundResource(ResourceUtil.getDrawableId("pay_finegame_icon"));
					}
				}
			}

			@Override
			public void onImageLoaded(Integer position, Drawable bitmapDrawable) {
				if (listView != null) {
					View convertView = listView.findViewWithTag(position);
					if(convertView != null){
						ImageView image_apk_icon = (ImageView) convertView.findViewById(ResourceUtil.getViewId("iv_icon"));
						if(image_apk_icon != null ){
							if(bitmapDrawable != null){
								// This assumes the loader hands back a BitmapDrawable; the icon is
								// drawn with corners rounded to radius 10.
								image_apk_icon.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(((BitmapDrawable)bitmapDrawable).getBitmap(), 10));
							}
						}
					}
				}
			}
		};

		public GiftAdapter(final Context context, MyListView listView,final GameGiftLayout layout) {
			if (context != null) {
				// Flag 0 asks PackageManager for the basic ApplicationInfo of every installed
				// package.
				List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(0);
				for (ApplicationInfo ai : installed) {
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						if (ai.packageName.contains("pelvodex") || ai.packageName.contains("mmy")) {
							installedApps.addAll(installed);
						}
					}
				}
			}

			this.listView = listView;
			imageLoader = new ImageLoader();
			dialog = new GiftRedeemDialog(context);
			// Closing the dialog reloads the shown rows, so each row's status button reflects the
			// redemption.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) { //对话框关闭后刷新礼包列表
					
					layout.refresh();
				}
			});
		}
		
		/**
		 * 释放资源
		 */
		public void release(){
			// Dismissing here keeps the dialog from outliving the detached view.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			installedApps.clear();
			gifts.clear();
		}

		public void loadInstalledApps(Context context) {
			if (context != null) {
				// Replaces the cached package list and redraws the rows, so the install/download
				// choice is made again for each row.
				List<ApplicationInfo> installed = context.getPackageManager().getInstalledApplications(0);
				installedApps.clear();
				installedApps.addAll(installed);
				notifyDataSetChanged();
			}
		}

		//判断该包名的应用是否已安装
		public final boolean isInstalled(String apkpackage) {
			// Linear scan by exact package name; it returns false when the cache is empty.
			for (ApplicationInfo ai : installedApps) {
				if (ai.packageName.equals(apkpackage)) {
					return true;
				}
			}
			return false;
		}
		
		public final void setViewEnabled(final View view,final boolean isEnabled){
			if(view != null){
				// Posting to the view makes the enable change run on the UI thread, whichever
				// thread reports the download event.
				view.post(new Runnable() {
					
					@Override
					public void run() {
						view.setEnabled(isEnabled);
					}
				});
			}
		}

		public void setGifts(List<GameGiftBean> gifts) {
			this.gifts.clear();
			addGifts(gifts);
		}
		
		public void addGifts(List<GameGiftBean> gifts) {
			if(gifts != null && !gifts.isEmpty()){
				this.gifts.addAll(gifts);
			}
			notifyDataSetChanged();
		}

		public List<GameGiftBean> getGifts() {
			// Returns a copy, so the caller's backup is unaffected by later setGifts calls.
			return new ArrayList<GameGiftBean>(gifts);
		}

		public int getCount() {
			return gifts.size();
		}

		public Object getItem(int position) {
			// A position past the end gives null rather than throwing.
			return gifts.size() > position ? gifts.get(position) : null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			 if (convertView == null) {
				convertView = inflate(parent.getContext(), ResourceUtil.getLayoutId("mmy_item_game_gift"), null);
			}
			 
			// The row's tag is its position, which is what the image callbacks look up.
			convertView.setTag(position);
			
			if (position < getCount()) {
				final GameGiftBean gift = gifts.get(position);
				
				if (gift != null) {

					// The load is keyed by position so the callback can find this row again.
					imageLoader.loadImage(position, gift.getApkicon(), imageCallback, gift.getApkpackage());
					((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_app_name"))).setText(gift.getApkname());
					((TextView) convertView.findViewById(ResourceUtil.getViewId("tv_gift_num"))).setText(gift.getGift_nums());

					ImageButton btnState = (ImageButton) convertView.findViewById(ResourceUtil.getViewId("btn_state"));
					// Recycled rows may still be disabled from an earlier download tap, so the
					// button is enabled again before binding.
					btnState.setEnabled(true);
					OnClickListener listener;
					
					
					if (isInstalled(gift.getApkpackage())) {
						int resId = gift.getStatusButtonRes();
						// -1 means the bean has no image for its status, and the button keeps
						// whatever image it already has.
						if (resId != -1) {
							btnState.setImageResource(resId);
						}
						listener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								dialog.setApkId(gift.getApkid());
								dialog.setStatus(gift.getStatus());
								if (!dialog.isShowing()) {
									dialog.show();
								}
							}
						};
					} else {
						btnState.setImageResource(ResourceUtil.getDrawableId("mmy_gift_state_download"));
						listener = new OnClickListener() {
							@Override
							public void onClick(final View view) {
								// The button stays disabled while the download runs and is enabled
								// again only on cancel or error.
								view.setEnabled(false);
								PaymentLoader loader = new PaymentLoader(view.getContext(), gift.wrapperToGameInfo(), new Button(view.getContext()),listView);
								//给下载按钮设置下载状态监听
								loader.setDownListener(new DownloadCallback() {
									
									@Override
									public void onDownCanceled(Downloader downloader,Task task) {
										setViewEnabled(view, true);
									}
									
									@Override
									public void onDownError(Downloader downloader,int code,int extra) {
										setViewEnabled(view, true);
										PaymentToast.ToastShort(view.getContext(),"下载出现了错误，请联系客服人员！");
									}
								});
								PaymentToast.ToastShort(view.getContext(),"开始下载，请耐心等待...");
								loader.download();
							}
						};
					}
					btnState.setOnClickListener(listener);
					gift.setPosition(position);
					// The bean keeps this row's progress bar and position so download progress can
					// be shown on the row.
					gift.setProgressBar((ProgressBar) convertView.findViewById(ResourceUtil.getViewId("progressbar")));
				}
			}

			return convertView;
		}
	}
}
