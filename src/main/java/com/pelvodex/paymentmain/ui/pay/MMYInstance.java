/*
 * Starts a payment. pay shows a progress dialog, builds an intent for MMYPayMain with the product
 * extras and fetches the pay channels from the server. In user-centre mode it also fetches the
 * logged-in user's coin balance before launching the intent. Network callbacks reach the UI only
 * through MMYHandler messages, which show, close or report errors using the dialog in the shared
 * field. The singleton keeps the context, handler and dialog of the most recent pay call.
 */
package com.pelvodex.paymentmain.ui.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentpay.MMYPayMain;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class MMYInstance {
	/**
	 * Creates the shared instance on the first call. Later calls return that same object.
	 */
	public static MMYInstance getMMYInstance() {
		if (mayiPayInstance == null) {
			mayiPayInstance = new MMYInstance();
		}
		return mayiPayInstance;
	}

	public static MMYInstance mayiPayInstance = null;
	
	public MMYInstance(){}
	public Context context = null;
	public MMYHandler mHandler = null;
	public ProgressDialog dialog = null;
	/**
	 * Reset to false at the start of every pay call.
	 */
	public static boolean payResult = false;
	public static final int PAY_RESULT_REQUEST = 100;
	public static final int PAY_RESULT_SUCCESS = 1;
	public static final int PAY_RESULT_FAILED = 0;
	public static final int SHOW_DIALOG=199;//显示加载支付插件对话框
	public static final int CLOSE_DIALOG=200;//关闭加载支付插件对话框
	public static final int GET_PAY_TYPE_SUCCESS = 201;//获取支付插件成功
	public static final int GET_PAY_TYPE_ERROR = 202;//获取支付插件失败
	public static final int GET_MAYI_COIN = 203;//获取蚂蚁币
	public static final int GO_TO_PAY= 204;//跳转到支付页面
	private void getPayType(Context context,Intent intent) {
		try {
			// The day of the month is sent along so that the pay-type response can be cached
			// together with it. Any exception at this stage is printed, and no request is sent.
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH);
			PaymentSharedPerferenceUtil sp = PaymentSharedPerferenceUtil.getInstance(context);
			requestAllPayType(context, "isTodayFirst", "payType", day, sp, intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void requestAllPayType(final Context context, final String key, final String payTypeKey, final int day, final PaymentSharedPerferenceUtil sp,final Intent intent){
		String[] field = {"pay_channel"};
		String[] value = {"pay_channel"};
		IRequest requestFactory = RequestFactory.createRequestFactory();
		requestFactory.request(context, PaymentServerInterface.PELVODEX_ALL_PAYTYPE, field, value, new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				String paytypes = "";
				try {
					String str = (String) obj;
					PaymentLog.getInstance().d("pay_type:"+str);
					// Only a non-blank reply is cached: the day goes under key and the raw text
					// under payTypeKey. A null, empty or whitespace-only reply posts
					// GET_PAY_TYPE_ERROR and stops here.
					if (!(str == null ||str.equals("")||str.trim().length()<=0)) {
						sp.putInteger(key, day);
						sp.putString(payTypeKey, str);
					}else
					{
						mHandler.sendEmptyMessage(GET_PAY_TYPE_ERROR);
						return;
					}
					// Throws if the text is not JSON or lacks pay_channel. The catch below then
					// posts GET_PAY_TYPE_ERROR, although the raw text has already been cached.
					paytypes = new JSONObject(str).getString("pay_channel");
					intent.putExtra("payType", paytypes);
					// In user-centre mode, getMayiCoin launches the intent once the balance
					// arrives. Otherwise the dialog is closed and the payment screen starts
					// immediately.
					if(PaymentConstants.MMY_IS_UCENTER_PAY){
						getMayiCoin(context,intent);
					}else{
						mHandler.sendEmptyMessage(CLOSE_DIALOG);
						context.startActivity(intent);
					}
				}catch (Exception e) {
					PaymentLog.getInstance().E("MMYInstance",e);
					mHandler.sendEmptyMessage(GET_PAY_TYPE_ERROR);
				}
			}
			
			@Override
			public void onFail(Object obj) {
				mHandler.sendEmptyMessage(GET_PAY_TYPE_ERROR);
			}
		});
	}
	/**
	 * Every branch closes the dialog and starts the intent, with mayi_coin set to the fetched
	 * balance or to 0.0.
	 */
	private void getMayiCoin(final Context context,final Intent intent) {
		// Without a logged-in user that has a uid, no request is made and the balance defaults to
		// 0.0.
		if(PaymentConstants.NOW_LOGIN_USER!=null&&PaymentConstants.NOW_LOGIN_USER.getUid()!=null){
			AccountFactory.createFactory(context).getMayiCoint(PaymentConstants.NOW_LOGIN_USER.getUid(), new ResponseCallBack() {
				@Override
				public void onSuccess(Object obj) {
					if(obj!=null){
						PaymentLog.getInstance().d("获取蚂蚁币:"+obj);
						double maycoint = (Double) obj;
						// A balance of zero or more is stored on the current user as text and
						// passed on. A negative value such as -1.0 is replaced by 0.0, and the
						// user record is left unchanged.
						if(maycoint>=0){
							PaymentConstants.NOW_LOGIN_USER.setMaYiCoin(String.valueOf(maycoint));
							intent.putExtra("mayi_coin",maycoint);
							PaymentLog.getInstance().d("mayicoin:"+maycoint);
						}else{
							intent.putExtra("mayi_coin",0.0);
							PaymentLog.getInstance().d("获取蚂蚁币失败");
						}
					}else{
						intent.putExtra("mayi_coin",0.0);
						PaymentLog.getInstance().d("获取蚂蚁币失败");
					}
					mHandler.sendEmptyMessage(CLOSE_DIALOG);
					context.startActivity(intent);
				}
				
				@Override
				public void onFail(Object obj) {
					PaymentLog.getInstance().d("获取蚂蚁币失败");
					mHandler.sendEmptyMessage(CLOSE_DIALOG);
					intent.putExtra("mayi_coin",0.0);
					context.startActivity(intent);
				}
			});
		}else{
			mHandler.sendEmptyMessage(CLOSE_DIALOG);
			intent.putExtra("mayi_coin",0.0);
			context.startActivity(intent);
		}
	}
	/**
	 * Bound to the main looper of the context passed to pay, so dialog and toast work runs on the
	 * UI thread whichever thread the network callbacks use.
	 */
	public class MMYHandler extends Handler {
		public MMYHandler(Context context){
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case GET_PAY_TYPE_SUCCESS:
						break;
					case SHOW_DIALOG:
						// Builds the dialog on the context stored by pay and keeps it in the
						// shared field, where dismissDialog finds it.
						dialog = new ProgressDialog(context);
						dialog.setTitle("提示");
						dialog.setMessage("正在加载支付插件..");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						break;
					case CLOSE_DIALOG:
						dismissDialog();
						break;
					case GET_PAY_TYPE_ERROR:
						Toast.makeText(context, "获取支付插件错误，请检查网络并稍后重试",Toast.LENGTH_SHORT).show();
						dismissDialog();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}catch (Exception e){
				// Any exception while handling a message is only logged.
				PaymentLog.getInstance().d(e.getMessage());
			}
		}
		public final void dismissDialog(){
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// The field is cleared even when the dialog was not showing, so the next SHOW_DIALOG
			// starts from a fresh dialog.
			dialog = null;
		}
	}

	/**
	 * 
	 * @param context
	 *            //传入的Activity
	 * @param productName
	 *            //产品名称
	 * @param productPrice
	 *            //产品价格
	 * @param productDesc
	 *            //产品描述
	 */
	public void pay(Context context, String productName, String productPrice,
					String productDesc) {
		this.context = context;
		// Each call creates a new handler. Callbacks read mHandler when they fire, so replies to
		// an earlier request post to the newest handler.
		mHandler = new MMYHandler(context);
		mHandler.sendEmptyMessage(SHOW_DIALOG);
		payResult = false;
		Intent intent = new Intent(context, MMYPayMain.class);
		intent.putExtra("productName", productName);
		intent.putExtra("productPrice", productPrice);
		intent.putExtra("productDesc", productDesc);
		// Required because context may not be an activity, and starting an activity from a
		// non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getPayType(context,intent);
	}
	private String fomatAmount(String amount){
		// Returns null for a null or empty amount. Otherwise it pads to nine integer digits and
		// two decimals, so "12.5" becomes "000000012.50". A non-numeric string throws
		// NumberFormatException.
		String result = null;
		if(!TextUtils.isEmpty(amount)){
			double temp = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("000000000.00");
			result = df.format(temp);
		}
		return result;
	}
}
