/*
 * Shows one gift bag's details and lets the user claim it. onCreate reads the bag and code ids
 * from the intent, binds the views, sizes the panel for the current orientation, then requests the
 * details. When the detail request succeeds, the view update is posted to the main-looper handler,
 * and the icon is downloaded on a pool thread and posted back. The claim button sends a second
 * request. Its result is stored in amountReport and signalled as message 0, which shows the result
 * dialog and reloads the details so the button reflects the new state. The dialog and
 * giftBagDialog fields are shared by both dialog paths, so only one dialog is on screen at a time.
 */
package com.pelvodex.paymentuserinfo.vo;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvodex.BitmapUtil;
import com.pelvodex.ApiConfig;
import com.pelvodex.DialogFactory;
import com.pelvodex.LoadingDialog;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.bean.AmountreportBean;
import com.pelvodex.paymentuserinfo.bean.GiftbagdetailsBean;
import com.pelvodex.paymentuserinfo.dialog.GiftBagDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 礼包详情
 * 
 */
public class GiftBagDetailsActivity extends ZeusBaseActivity {
	public ImageView headImage;
	public TextView nameText,eventText,rateText,descText,conditionText,dateText;
	public TextView buttonText;
	public LoadingDialog loadingDialog;
	public ProgressBar progressBar;
	public RelativeLayout backLayout;
	/**
	 * Created in onCreate as a MessageHandler on the main looper. Both the detail callback and the
	 * claim callback use it to get back onto the UI thread.
	 */
	public Handler handler = null;
	/**
	 * Taken from the "gbid" and "gbcodeid" intent extras. They are sent as-is with both the detail
	 * and claim requests.
	 */
	public String giftBagId,giftBagCodeId;
	public GiftBagDialog giftBagDialog;
	/**
	 * The dialog currently on screen, if any. Each new dialog first dismisses it, and the dialog's
	 * button dismisses whatever this field holds at click time.
	 */
	public Dialog dialog = null;
	/**
	 * Written by the claim callback before message 0 is sent, then read by MessageHandler on the
	 * main thread.
	 */
	public AmountreportBean amountReport;
	public RelativeLayout.LayoutParams layoutParams;
	public RelativeLayout relativeLayout,rootLayout;
	public ImageView img_vertical;
	public ImageView img_transverse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId("activity_giftbag_details"));
		handler = new MessageHandler(this);
		loadingDialog = new LoadingDialog(this);
		// The loading dialog cannot be cancelled by the user; it closes only through
		// dismissLoading in the request callbacks.
		loadingDialog.setCancelable(false);

		this.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
				);

		// 要查看礼包的应用id
		getIntent().getStringExtra("apkid");
		// 礼包id
		giftBagId = getIntent().getStringExtra("gbid");
		// 礼包码id
		giftBagCodeId = getIntent().getStringExtra("gbcodeid");
		// The order matters here: adjustLayoutForOrientation uses layoutParams and the image views
		// that initViews assigns, and the detail callback writes into the bound text views.
		initViews();
		adjustLayoutForOrientation(this);
		loadGiftBagDetails();
	}

	public final void initViews() {
		relativeLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("relate"));
		// The panel's own params object is kept, so the orientation code can change its size in
		// place and apply it again.
		layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		img_vertical = (ImageView)findViewById(ResourceUtil.getViewId("img_vertical"));
		img_transverse = (ImageView)findViewById(ResourceUtil.getViewId("img_transverse"));
		rootLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("rt"));

		backLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId("backRv"));
		nameText = (TextView) findViewById(ResourceUtil.getViewId("nameTv"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId("progress_day"));
		rateText = (TextView) findViewById(ResourceUtil.getViewId("rateTv"));
		eventText = (TextView) findViewById(ResourceUtil.getViewId("eventTv"));
		buttonText = (TextView) findViewById(ResourceUtil.getViewId("buttonTv"));
		descText = (TextView) findViewById(ResourceUtil.getViewId("descTv"));
		conditionText = (TextView) findViewById(ResourceUtil.getViewId("conditionTv"));
		dateText = (TextView) findViewById(ResourceUtil.getViewId("dateTv"));
		headImage = (ImageView) findViewById(ResourceUtil.getViewId("headIv"));
		View view = findViewById(ResourceUtil.getViewId("view"));

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 竖屏时返回false，其余情况返回true
	public boolean adjustLayoutForOrientation(Context context) {
		// Starts true, so an orientation that is neither landscape nor portrait returns true and
		// leaves the layout unchanged. An exception returns whatever value result had reached.
		boolean result = true;
		try {
			int cfgOrientation = context.getResources().getConfiguration()
					.orientation;
			// Landscape uses a 360dp-wide, full-height panel with the horizontal image. Portrait
			// uses a full-width, 464dp-tall panel with the vertical image. Each branch then locks
			// the activity to that orientation.
			if (cfgOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutParams.width = PaymentScreenUtil.dip2Px(this, 360.0F);
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				relativeLayout.setLayoutParams(layoutParams);
				img_vertical.setVisibility(View.GONE);
				img_transverse.setVisibility(View.VISIBLE);
				rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg_s"));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (cfgOrientation == Configuration.ORIENTATION_PORTRAIT) {
				result = false;
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = PaymentScreenUtil.dip2Px(this, 464.0F);
				relativeLayout.setLayoutParams(layoutParams);
				img_transverse.setVisibility(View.GONE);
				img_vertical.setVisibility(View.VISIBLE);
				rootLayout.setBackgroundResource(ResourceUtil.getDrawableId("window_bg"));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * 显示loading弹出框
	 */
	public void showLoading() {
		// Checking isShowing first avoids queueing another show while the dialog is already up.
		// The show itself is posted to the calling thread's looper rather than run at once.
		if (loadingDialog != null && loadingDialog.isShowing() == false) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					loadingDialog.show();
				}
			});
		}
	}

	/**
	 * 消失loading弹出框
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

	public void loadGiftBagDetails(){
		//获得登录用户
		UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
		// Keys and values are parallel arrays matched by index. Appending "" turns a null uid or
		// id into the text "null" instead of a null entry.
		String[] keys = {"appkey", "uid", "gbid"};
		String[] values = {PaymentConstants.MMY_APPKEY + "", userBean.getUid() + "",
				giftBagId + ""};
		String giftBagURL = ApiConfig.UCENTER_URL + "/user/game/giftbagdetails";
		RequestFactory.createRequestFactory().request(this,giftBagURL, keys, values, new ResponseCallBack() {
			@Override
			public void onSuccess(Object response) {
				String giftBagXml = (String)response;
				// The loading dialog is closed before the body is checked, so it closes even when
				// the response is empty or fails to parse.
				dismissLoading();
				if(!TextUtils.isEmpty(giftBagXml)){
					try {
						JSONObject object = new JSONObject(giftBagXml);
						int xsta = object.getInt("xsta");
						// Only xsta == 1 maps the body into GiftbagdetailsBean and fills the
						// views. Any other value leaves the screen as it was.
						if (xsta==1){
							GiftbagdetailsBean giftBag = new Gson().fromJson(giftBagXml, GiftbagdetailsBean.class);
							final GiftbagdetailsBean.ListBean detail = giftBag.getList();
							// The view updates go through the main-looper handler, because the
							// callback thread is not known to be the UI thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The icon is downloaded on the thread pool so the main thread
									// does not block on network I/O.
									Runnable task = new Runnable() {
										@Override
										public void run() {
											try {
												UserBean userBean = PaymentConstants.NOW_LOGIN_USER;
												//头像图片地址
												final String headStr = detail.getIcon();
												//加载头像图片
												Bitmap bitmap = BitmapUtil.getInstance().downloadBitmap(headStr +"");

												if(bitmap!=null){
													// A handler on the main looper brings the downloaded
													// bitmap back to the UI thread, where rounding and
													// setImageBitmap run.
													Handler mainHandler = new Handler(getMainLooper());
													final Bitmap finalBitmap = bitmap;
													mainHandler.post(new Runnable() {
														@Override
														public void run() {
															//为头像添加圆角
															Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(finalBitmap,90f);
															headImage.setImageBitmap(bitmap);
														}
													});
												}
											} catch (Exception e) {
												PaymentLog.getInstance().E("UsercenterLayout", e);
											}
										}
									};
									PaymentThreadPoolManager.getInstance().addTask(task);
									nameText.setText(detail.getName() + "");
									eventText.setText(detail.getEvent() + "");
									rateText.setText(detail.getRate() + "");
									descText.setText(detail.getDesc() + "");
									conditionText.setText(detail.getCondition() + "");
									dateText.setText(detail.getDate() + "");
									// The rate arrives as a percentage string: the last character
									// is dropped and the rest is rounded. For example, "37.6%"
									// becomes 37.6 and then a progress of 38.
									String Str = detail.getRate().toString();
									//由于返回的数据为百分比，因此需要舍余
									double d = Double.parseDouble(Str.substring(0,Str.length()-1));
									int value = (int)Math.round(d);
									progressBar.setProgress(value);
									//0为没领取 其余展示已经领取过的礼包
									if(detail.getReceiveState().equals("0")){
										// Receive state "0" means not yet claimed, and the button
										// sends the claim request. Any other state shows the
										// claimed style, and tapping it reopens the code already
										// obtained.
										buttonText.setClickable(true);
										buttonText.setText("领取");
										buttonText.setTextColor(Color.parseColor("#000000"));
										buttonText.setBackgroundResource(ResourceUtil.getMipmapId("jreceive_true"));
										buttonText.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												requestGiftBagReceive(giftBagId,giftBagCodeId);
											}
										});
									}else{
										buttonText.setClickable(true);
										buttonText.setText("已领取");
										buttonText.setTextColor(Color.parseColor("#747379"));
										buttonText.setBackgroundResource(ResourceUtil.getMipmapId("receive_false"));
										buttonText.setOnClickListener( new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													// Built the same way as in showGiftBag, but with the
													// code from the detail response and a fixed "already
													// claimed" message.
													giftBagDialog = new GiftBagDialog(GiftBagDetailsActivity.this, "您已领取过礼包码", detail.getCode() + "", 1);
													giftBagDialog.setOnClick(new GiftBagDialog.OnButtonClickListener() {
														@Override
														public void onClick() {
															dialog.dismiss();
														}
													});
													// Any dialog still showing is dismissed before the
													// field is replaced. Otherwise the old dialog would
													// be left on screen with no reference to it.
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
													}
													dialog = DialogFactory.createDialog(GiftBagDetailsActivity.this, giftBagDialog);
													// The dialog is made 80% of the screen width and
													// truncated to an int. For example, a width of 1080
													// gives 864.
													int screenWidth = PaymentScreenUtil.getScreenWidth(GiftBagDetailsActivity.this);
													double dialogWidth = screenWidth;
													double ratio = 0.8d;
													dialogWidth = dialogWidth * ratio;
													int dialogWidth2 = (int) dialogWidth;
													try {
														Window dialogWindow = dialog.getWindow();
														WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
														dialogWindow.setGravity(Gravity.CENTER);
														layoutParams.y = 0;
														layoutParams.width = dialogWidth2;
														dialogWindow.setAttributes(layoutParams);
														dialog.show();
													} catch (Exception e) {
														PaymentLog.getInstance().E("PaymentUsercenterContro", e);
													}
												} catch (Exception e) {
													PaymentLog.getInstance().E("PaymentUsercenterContro", e);
												}
											}
										});
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(Object response) {

			}
		});

	}

	/**
	 * Shows the loading dialog, then posts the bag id, code id, app key and uid to the
	 * amountreport endpoint. On success the result is handed to MessageHandler as message 0; on
	 * failure the loading dialog is only dismissed.
	 */
	public void requestGiftBagReceive(String giftBagId,String codeId){

		// 显示加载动画
		showLoading();

		// 获得登录用户
		UserBean userBean = PaymentConstants.NOW_LOGIN_USER;

		String[] keys = { "appkey", "uid", "gbid" , "gbcodeid"};
		String[] values = { PaymentConstants.MMY_APPKEY + "", userBean.getUid() + "",
				giftBagId, codeId};

		String giftBagURL = ApiConfig.UCENTER_URL + "/user/game/amountreport";

		RequestFactory.createRequestFactory().request(this,giftBagURL, keys, values, new ResponseCallBack() {

			@Override
			public void onSuccess(Object response) {
				String giftBagXml = (String)response;
				dismissLoading();
				if(!TextUtils.isEmpty(giftBagXml)){
					// The parsed result goes into the shared field before the message is sent, so
					// handleMessage can read it on the main thread.
					amountReport = new Gson().fromJson(giftBagXml, AmountreportBean.class);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFail(Object response) {
				dismissLoading();

			}
		});

	}


	/**
	 * Runs on the main looper of the context passed in, so handleMessage can touch views and show
	 * dialogs.
	 */
	public class MessageHandler extends Handler {
		public MessageHandler(Context context) {
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A null amountReport skips the dialog, but the details are still reloaded.
					if (amountReport!=null){
						showGiftBag(GiftBagDetailsActivity.this,amountReport);
					}
					// Reloading after a claim fetches the new receive state, so the button
					// switches to its claimed style.
					loadGiftBagDetails();
					break;
			}
			super.handleMessage(msg);
		}
	}

	//显示礼包领取的dialog
	public final void showGiftBag(Context context,final AmountreportBean bean){
		try {
			// Status 1 and status 0 both build the dialog from the server's message and code, and
			// differ only in the last argument.
			if(bean.getStatus()==1){
				giftBagDialog = new GiftBagDialog(this,bean.getMessage(), bean.getCode(),1);
			}else if(bean.getStatus()==0){
				giftBagDialog = new GiftBagDialog(this,bean.getMessage(), bean.getCode(),0);
			}
			// The button dismisses the dialog field as it stands at click time, which is the
			// dialog created just below.
			giftBagDialog.setOnClick(new GiftBagDialog.OnButtonClickListener() {
				@Override
				public void onClick() {
					dialog.dismiss();
				}
			});
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = DialogFactory.createDialog(context, giftBagDialog);
			// The width is taken from the context argument and set to 80% of the screen, then the
			// dialog is centred with no vertical offset.
			int screenWidth = PaymentScreenUtil.getScreenWidth(context);
			double dialogWidth = screenWidth;
			double ratio = 0.8d;
			dialogWidth = dialogWidth * ratio;
			int dialogWidth2 = (int) dialogWidth;
			try {
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				layoutParams.y = 0;
				layoutParams.width = dialogWidth2;
				dialogWindow.setAttributes(layoutParams);
				dialog.show();
			} catch (Exception e) {
				PaymentLog.getInstance().E("PaymentUsercenterContro", e);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}

}
