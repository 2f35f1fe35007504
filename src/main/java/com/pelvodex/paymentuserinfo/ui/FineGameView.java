/*
 * Shows a paged list of games fetched from the server, each row with a download, install or
 * installed button and an icon that loads in the background. The constructor inflates the layout
 * and requests page 1 through loadData. The response callback merges the new page into gameList
 * and sends a message code to ResultHandler, which runs on the main looper. That handler creates
 * or refreshes the adapter, turns pull-to-load-more on or off and advances pageIndex, so the next
 * loadData call asks for the following page. GameListAdapter works out each row's button state
 * from the game's download status, any apk file already in downloadDir and the installed-package
 * snapshot.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.FileBytesReader;
import com.pelvodex.ImageLoader;
import com.pelvodex.BitmapUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.paymentmain.vo.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FineGameView extends FrameLayout implements MyListView.ListViewListener {

    public Context context = null;

    /**
     * 异步处理消息提示数据
     */
    public ResultHandler handler = null;

    public Loading loadingView = null; // 正准备页
    public RelativeLayout contentView = null;
    public MyListView listView;
    public TextView tipView;
    /**
     * Holds every game loaded so far across all pages, not just the latest page; the handler
     * decides on paging from its size.
     */
    public List<GameInfoVo> gameList;
    public int pageSize = 20;
    /**
     * One-based number of the next page to request; only ResultHandler moves it forward, after a
     * successful page is shown.
     */
    public int pageIndex = 1;
    /**
     * Downloaded apks are expected here as appName_softID.apk, the same name that getView checks
     * and DownloadClickListener installs.
     */
    public String downloadDir = Environment.getExternalStorageDirectory()
            + "/download/";
    /**
     * 安装的程序包名称
     */
    public List<String> installedPackages;
    public GameListAdapter adapter;
    public ImageLoader iconLoader;
    /**
     * 程序图标加载回调
     */
    public ImageLoader.ImageLoaderCallback iconCallback = new ImageLoader.ImageLoaderCallback() {

        @Override
        public void onImageLoadFailed(Integer pos) {
            // Rows are tagged with their Integer position in getView, so this finds the row only
            // while it still shows that position; a row that scrolled away or was reused elsewhere
            // gives null and is left alone.
            View view = listView.findViewWithTag(pos);
            if (view != null) {
                ImageView img = (ImageView) view.findViewById(ResourceUtil
                        .getViewId("icon_finegame"));
                img.setBackgroundResource(ResourceUtil.getDrawableId("pay_finegame_icon"));
            }
        }

        @Override
        public void onImageLoaded(Integer pos, Drawable icon) {
            try {
                View view = listView.findViewWithTag(pos);
                if (view != null) {
                    ImageView img = (ImageView) view.findViewById(ResourceUtil
                            .getViewId("icon_finegame"));
                    // A drawable that is not a BitmapDrawable throws here; the catch below logs it
                    // and the row keeps its current image.
                    Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                    bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, 10);
                    img.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                PaymentLog.getInstance().E("View", e);
            }
        }
    };

    public FineGameView(Context context) {
        super(context);
        this.context = context;
        // Bound to the main looper so list and view changes run on the UI thread, whatever thread
        // the response callback runs on.
        handler = new ResultHandler(context.getMainLooper());
        // initView already starts the first request, before iconLoader and installedPackages are
        // assigned below; the adapter that reads them is only created later, when message 131 is
        // handled.
        initView();
        iconLoader = new ImageLoader();// 程序图标异步加载
        // Taken once, so apps installed after this view is built are not seen as installed; null
        // on failure makes every row count as not installed.
        installedPackages = getInstalledPackage();
    }

    /**
     * 异步处理程序显示
     */
    public class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 131:// 正常显示列表
                    // After the first page the existing adapter only gets the new merged list;
                    // page 1 creates the adapter, hooks it up as scroll listener and hides the
                    // full-screen loading view.
                    if (pageIndex > 1) {
                        adapter.games = gameList;
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new GameListAdapter(context, gameList);
                        listView.setAdapter(adapter);
                        listView.setOnScrollListener(adapter);
                        loadingView.setVisibility(View.GONE);
                    }
                    listView.setVisibility(View.VISIBLE);
                    // More pages are allowed only when the size is a nonzero multiple of pageSize:
                    // with a page size of 20, 40 items keeps pull-to-load on, while 35 or 0 items
                    // turns it off because the last page was short or empty.
                    if ((gameList.size() > 0 && gameList.size() % pageSize != 0)
                            || gameList.size() == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // Incremented only after the page is shown, so loadData's check of pageIndex >
                    // 1 for merging sees the page just received.
                    pageIndex++;
                    listView.stopLoadMore();
                    break;
                case 133:// 加载更多
                    pageIndex++;
                    listView.stopLoadMore();
                    // Besides a short or empty list, this also stops loading when exactly one full
                    // page (size equal to pageSize) is held.
                    if ((gameList.size() > 0 && gameList.size() % pageSize != 0)
                            || gameList.size() == pageSize
                            || gameList.size() == 0) {
                        listView.setPullLoadEnable(false);
                    }
                    break;
                case 134: // 加载数据出错
                    loadingView.setVisibility(View.GONE);
                    tipView.setVisibility(View.VISIBLE);
                    // The tip is clickable (see initView), so tapping this message calls loadData
                    // again for the same pageIndex.
                    tipView.setText("数据加载错误!");
                    listView.stopLoadMore();
                    break;
                case 135: // 暂无内容
                    loadingView.setVisibility(View.GONE);
                    listView.stopLoadMore();
                    // An empty response after earlier pages only stops the footer and keeps the
                    // rows already shown; the empty tip appears only when nothing was ever loaded.
                    if (gameList.size() <= 0) {
                        listView.setPullLoadEnable(false);
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText("暂无游戏!");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化视图
     */
    public final void initView() {
        // Starts at page 1 so loadData shows the full-screen loading view and the first response
        // builds a new adapter.
        pageIndex = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (RelativeLayout) inflater.inflate(ResourceUtil
                .getLayoutId("paycenter_activity_fine_game"), null);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listView = (MyListView) contentView.findViewById(ResourceUtil
                .getViewId("lv_fine_game"));
        listView.setPullLoadEnable(true);
        listView.setListViewListener(this);
        tipView = (TextView) contentView.findViewById(ResourceUtil
                .getViewId("tv_tip"));
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadingView = (Loading) contentView.findViewById(ResourceUtil
                .getViewId("loading_wait"));
        // Created before loadData so the handler can read its size even when the first response is
        // empty.
        gameList = new ArrayList<GameInfoVo>();
        loadData();
    }

    /**
     * 获取安装程序列表，判断APK有没有安装
     */
    private List<String> getInstalledPackage() {
        try {
            // Flag 0 asks only for basic package info; only package names are kept and compared to
            // each game's softPack.
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(0);
            List<String> result = new ArrayList<String>();
            for (PackageInfo packageInfo : packages) {
                result.add(packageInfo.packageName);
            }
            return result;
        } catch (Exception e) {
            PaymentLog.getInstance().E("FineGame", e);
        }
        return null;
    }

    /**
     * 自定义ListView的Adapter，同时监听列表滚动
     */
    public class GameListAdapter extends BaseAdapter implements
            AbsListView.OnScrollListener {
        public List<GameInfoVo> games;
        public Context context;
        public LayoutInflater inflater;

        /**
         * 构造方法
         *
         * @param context 上下文
         * @param games   数据
         */
        public GameListAdapter(Context context, List<GameInfoVo> games) {
            this.context = context;
            this.games = games;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 更新置顶头部并记录条目总数
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Updates the pinned header position when the list supports it, then stores the total
            // count in a static field shared by every PinnedHeaderListView.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
            }

            PinnedHeaderListView.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Adapter的数据总数
         */
        @Override
        public int getCount() {
            return games.size();
        }

        /**
         * Adapter对应位置的对象
         */
        @Override
        public Object getItem(int position) {
            return games.get(position);
        }

        /**
         * Adapter对应位置的id
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * 返回对应位置的视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(ResourceUtil
                        .getLayoutId("paycenter_item_finegame"), null);
            }
            ImageView ig_icon = (ImageView) v.findViewById(ResourceUtil
                    .getViewId("icon_finegame"));
            TextView tv_introduction = (TextView) v
                    .findViewById(ResourceUtil
                            .getViewId("app_introduction_finegame"));
            TextView tv_name = (TextView) v.findViewById(ResourceUtil
                    .getViewId("app_name_finegame"));
            TextView tv_app_size = (TextView) v.findViewById(ResourceUtil
                    .getViewId("tv_finegame_appsize"));
            TextView tv_app_downcount = (TextView) v
                    .findViewById(ResourceUtil
                            .getViewId("tv_finegame_app_downcount"));
            Button tv_download = (Button) v.findViewById(ResourceUtil
                    .getViewId("btn_app_download"));

            ProgressBar downProgress = (ProgressBar) v.findViewById(ResourceUtil
                    .getViewId("progressbar"));
            // The position tag is what iconCallback uses to find this row again once its icon
            // arrives.
            v.setTag(position);// 给view设置一个tag，方便从listview中获取Item子项

            tv_introduction.setText(games.get(position).getAppIntroduction());
            tv_name.setText(games.get(position).getAppName());
            GameInfoVo gameInfo = games.get(position);
            // Storing the row's progress bar and position on the game lets download code update
            // this row's progress directly.
            gameInfo.setProgressBar(downProgress);
            gameInfo.setPosition(position);

            String appName = gameInfo.getAppName() + "_" + gameInfo.getSoftID();
            // A parseable apk at the expected path marks the game as downloaded (3), even if it
            // was never downloaded during this session.
            if (this.hasApkFile(downloadDir + appName)) {
                gameInfo.setDownStatus(3);
            }

            boolean isInstalled = false;
            if (installedPackages != null && installedPackages.size() > 0) {
                String pack = games.get(position).getSoftPack();
                isInstalled = installedPackages.contains(pack);
            }

            // Cleared first because a recycled convertView may still hold a listener bound to a
            // different game.
            tv_download.setOnClickListener(null);
            // Installed status (4) overrides any download status, and such rows get no click
            // listener.
            if (isInstalled) {
                tv_download.setBackgroundDrawable(null);
                downloadDownloadColor(tv_download);
                tv_download.setText("已安装");
                gameInfo.setDownStatus(4);
            } else {
                // The button's current text is checked as well, so a recycled row whose label is
                // not yet 下载 gets no listener for a status 0 game; statuses 1 and 2 never get a
                // listener here.
                boolean isDown = tv_download.getText().toString().equals("下载")
                        && gameInfo.getDownStatus() == 0;
                boolean isAlready = gameInfo.getDownStatus() == 3;
                if (isDown || isAlready) {
                    tv_download
                            .setOnClickListener(new DownloadClickListener(gameInfo));
                }
            }
            // The label and colours set below follow the status values described in the case
            // comments; other values leave the row's previous look in place.
            int downStatus = gameInfo.getDownStatus();
            switch (downStatus) {
                case 1: // 正在下载
                    tv_download.setText("暂停");
                    tv_download
                            .setBackgroundDrawable(context
                                    .getResources()
                                    .getDrawable(
                                            ResourceUtil
                                                    .getDrawableId("pay_button_selector_download_pause")));
                    tv_download.setTextColor(getResources().getColor(ResourceUtil.getColorId(
                            "paycenter_gray_1")));
                    break;
                case 2: // 暂停下载
                    tv_download.setText("继续");
                    tv_download
                            .setBackgroundResource(ResourceUtil
                                    .getDrawableId("pay_button_selector_download"));
                    tv_download.setTextColor(getResources().getColor(ResourceUtil.getColorId(
                            "paycenter_big_black")));
                    break;
                case 3: // 下载完成状态
                    tv_download.setText("安装");
                    tv_download.setTextColor(getResources().getColor(ResourceUtil.getColorId(
                            "paycenter_big_black")));
                    break;
                case 4: // 已安装
                    tv_download.setBackgroundDrawable(null);
                    downloadDownloadColor(tv_download);
                    tv_download.setText("已安装");
                    break;
                case 0:
                    tv_download
                            .setBackgroundResource(ResourceUtil
                                    .getDrawableId("pay_button_selector_download"));
                    tv_download.setText("下载");
                    break;
                default:
                    break;
            }

            // appSize and the download counter must parse as integers; a non-numeric value throws
            // NumberFormatException out of getView.
            tv_app_size.setText(formatSize(games.get(position).getAppSize()));
            tv_app_downcount.setText(formatDownloadCount(""
                    + games.get(position).getDownCounter()));

            // 设置下载进度
            downProgress.setMax(games.get(position).getFileSize());
            downProgress.setProgress(games.get(position).getDownSize());
            // The position is passed as the key that iconCallback later uses to find the row by
            // tag.
            iconLoader.loadImage(position, games.get(position)
                    .getAppIconUrl(), iconCallback, games.get(position).getSoftPack());
            return v;
        }
        /**
         * 已安装状态的文字颜色
         */
        private void downloadDownloadColor(TextView tv_download) {
            // Used for both installed paths above so the installed label always has the same green
            // text.
            tv_download.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("paycenter_green")));
        }

        /**
         * 判断apk是否存在
         */
        public final boolean hasApkFile(String apkName) {
            try {
                PackageManager pm = context.getPackageManager();
                // getPackageArchiveInfo returns null when the file is missing or cannot be parsed
                // as a package, and any exception is ignored, so both cases count as not
                // downloaded.
                PackageInfo pi = pm.getPackageArchiveInfo(apkName + ".apk",
                        PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }

    }

    @Override
    public void onLoadMore() {
        // Called by MyListView on pull-to-load; it asks for the page in pageIndex, which the
        // handler has already moved forward.
        loadData();
    }

    public final void loadData() {
        // Only the first page covers the screen with the loading view; later pages rely on the
        // list's load-more footer.
        if (pageIndex == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        tipView.setVisibility(View.GONE);
        // Needs a logged-in user; a null NOW_LOGIN_USER throws at getUid below.
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        // Both paging values go to the server as strings; with a size of 20 and an index of 3 the
        // request asks for items 41 to 60.
        String size = String.valueOf(pageSize);
        String index = String.valueOf(pageIndex);
        AccountFactory.createFactory(context).getFineGame(user.getUid(),
                size, index, new ResponseCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        try {
                            if (data == null) {
                                handler.sendEmptyMessage(135);
                                return;
                            }
                            List<GameInfoVo> page = (List<GameInfoVo>) data;
                            if (page == null || page.size() <= 0) {
                                handler.sendEmptyMessage(135);
                                return;
                            }
                            // Later pages are added to a copy of the old list, so gameList is
                            // swapped for a new list and message 131 then gives that list to the
                            // adapter.
                            if (pageIndex > 1) {
                                List<GameInfoVo> all = new ArrayList<GameInfoVo>(gameList);
                                all.addAll(page);
                                page = all;
                            }
                            gameList = page;
                            handler.sendEmptyMessage(131);
                        } catch (Exception e) {
                            // A page that fails here is logged only, and no message is sent to the
                            // handler.
                            PaymentLog.getInstance().E("FineGameView", e);
                        }
                    }

                    @Override
                    public void onFail(Object data) {
                        handler.sendEmptyMessage(134);
                    }
                });
    }

    public class DownloadClickListener implements OnClickListener {
        public GameInfoVo gameInfo;

        public DownloadClickListener(GameInfoVo gameInfo) {
            super();
            this.gameInfo = gameInfo;
        }

        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            String text = (String) button.getText();
            // Only the 下载 label starts a download, which gets the game, the button and the list so
            // it can update them; any other label is treated as install.
            if (text.equals("下载")) {
                PaymentLoader downloader = new PaymentLoader(context,
                        gameInfo, v, listView);
                downloader.download();
            } else {
                button.setBackgroundResource(ResourceUtil
                        .getDrawableId("pay_button_selector_download"));
                button.setTextColor(getResources().getColor(ResourceUtil.getColorId(
                        "paycenter_big_black")));
                // Uses the same appName_softID.apk name in downloadDir that getView checked to set
                // the downloaded status.
                File file = new File(downloadDir, gameInfo.getAppName() + "_"
                        + gameInfo.getSoftID() + ".apk");
                FileBytesReader.getInstance().installApk(getContext(), file);
            }
        }
    }

    /**
     * 转换游戏大小
     */
    public final String formatSize(String appSize) {
        // Converts bytes to megabytes with two decimals: 5242880 gives 5.00M and 1572864 gives
        // 1.50M.
        int i = Integer.parseInt(appSize);
        float j = 1f * i / (1024 * 1024);
        return String.format("%.2f", j) + "M";
    }

    /**
     * 转换下载次数，超过十万时以万为单位显示
     */
    public final String formatDownloadCount(String count) {

        int i = Integer.parseInt(count);
        String s = i + "次下载";
        // The cutoff is strictly above 100000: 100000 stays "100000次下载", while 123456 becomes
        // 123456 / 10000 = 12 and shows "12万+次下载".
        if (i > 100000) {
            int j = i / 10000;
            s = j + "万+次下载";
        }
        return s;
    }
}
