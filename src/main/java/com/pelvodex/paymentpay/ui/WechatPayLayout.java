/*
 * Shows a WeChat payment page with an optional customer-service contact area, and either pays
 * through WeChat or spends a coupon instead. The constructor inflates the views, binds the pay
 * button and sets up the WeChat API; bindData later fills the contact area from a server map. A
 * tap starts one of two requests: a WeChat prepay order, whose XML reply fills payReq and is
 * handed to WeChat, or a coupon payment, whose JSON reply becomes a broadcast. Callbacks report
 * through sendWhat or sendWhatWithObj to MessageHandler, which closes the progress dialog and
 * rebinds the button. Order, product, pay type and coupon data are shared through static
 * PaymentConstants fields.
 */
package com.pelvodex.paymentpay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ApiConfig;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentpay.view.CircleImageView;
import com.pelvodex.paymentuserinfo.VerificationActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付布局页面
 */
public class WechatPayLayout extends FrameLayout {
	public Context context = null;
	public LinearLayout rootLayout = null;
	
	public TextView tvQq = null;
	public TextView tvWechat = null;
	public TextView tvPhone = null;
	
	public TextView tvCustomerName = null;
	public RelativeLayout rlHead =null;
	
	public LinearLayout phoneLayout = null;//电话
	public LinearLayout wechatLayout = null;//微信
	public LinearLayout qqLayout = null;//QQ
	public Button btnPay = null;
	
	public CircleImageView customerAvatar;//头像
	public ProgressDialog progressDialog = null;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this view.
	 */
	public MessageHandler messageHandler = null;
	public IWXAPI wxApi = null;
	/**
	 * Created once in initWxApi and overwritten field by field by fillPayReq for each order.
	 */
	public PayReq payReq;
	/**
	 * Replaced on each WeChat order reply; parseXml returns null on a parse error, which makes the
	 * next get throw inside onSuccess and lands in its catch.
	 */
	public Map<String, String> orderParams = null;
	/**
	 * 保存QQ号
	 */
	public String qq;
	
	/**
	 * 客服头像资源
	 */
	public int[] avatarIds = {ResourceUtil.getDrawableId("pay_type_alipay_alalei"), ResourceUtil.getDrawableId("pay_type_alipay_boxing"), ResourceUtil.getDrawableId("pay_type_alipay_holleykity"), ResourceUtil.getDrawableId("pay_type_alipay_jiqimao"), ResourceUtil.getDrawableId("pay_type_alipay_jlcs"),
			ResourceUtil.getDrawableId("pay_type_alipay_kenan"), ResourceUtil.getDrawableId("pay_type_alipay_longzhu"), ResourceUtil.getDrawableId("pay_type_alipay_lufei"), ResourceUtil.getDrawableId("pay_type_alipay_maiko"), ResourceUtil.getDrawableId("pay_type_alipay_qiaoba"), ResourceUtil.getDrawableId("pay_type_alipay_shidiqi"), ResourceUtil.getDrawableId("pay_type_alipay_xuanwo"),
			ResourceUtil.getDrawableId("pay_type_alipay_yingmu"), ResourceUtil.getDrawableId("pay_type_alipay_yinshi")};
	/**
	 * initView must run first because it looks up btnPay and the text views; initWxApi then
	 * creates payReq, which fillPayReq needs later.
	 */
	public WechatPayLayout(Context c) {
		super(c);
		context = c;
		messageHandler = new MessageHandler();
		initView(c);
		initWxApi();
	}
	
	/**
	 * 获取微信预购单
	 */
	private void getWechatOrder() {
		
		// Set globally before deviceInfo is built so the request carries the WeChat type;
		// requestCouponPay sets "0" instead.
		PaymentConstants.MMY_PAY_TYPE = "10";
		
		// Blocks repeat taps while the request runs; MessageHandler puts the listener back on
		// every outcome code.
		btnPay.setOnClickListener(null);
		//布局增加进度指示对话框；
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

		// Packs the current order id, product fields and coupon id from PaymentConstants into one
		// string sent as "mobileinfo".
		String deviceInfo =  PaymentDevice.getMMYDeviceInfo(context, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC, null, PaymentConstants.COUPOU_ID);
		PaymentLog.getInstance().i("deviceInfo:" + deviceInfo);
		String[] key = { "mobileinfo", "isClient"};
		String[] val = { deviceInfo,"1" };
		
		RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_WECHAT, key, val, new ResponseCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				try {
					String deviceInfo = (String) obj;
					PaymentLog.getInstance().i("deviceInfo:" +deviceInfo);
					// A reply counts as an order only if it contains "<xml>"; otherwise a body
					// containing "status" is parsed as JSON for its message, and anything else is
					// a plain failure.
					if (deviceInfo.contains("<xml>")) {
				
						// Posted before parsing, so the dialog closes even if parsing then fails;
						// in that case the catch also posts 5.
						sendWhat(4);
						
						orderParams = parseXml(deviceInfo.trim());
						//ORDER_ID就要马上给数值
						PaymentConstants.ORDER_ID = orderParams.get("order_id");
						System.out.println("ORDER_ID:"+PaymentConstants.ORDER_ID);
						// Must follow the order id assignment and come before sendPayReq, because
						// sendReq sends whatever payReq holds at that moment.
						fillPayReq();
						sendPayReq();
						
						// Set only on the XML path after the request is sent; the failure paths
						// leave it unchanged.
						MMYPayMain.wechatCheckPending = true;
					} else {
						if (deviceInfo.contains("status")) {
							JSONObject list = new JSONObject(deviceInfo);
							sendWhat(5);
							PaymentToast.ToastLong(context,list.getString("message"));
						} else {
							sendWhat(5);
						}
					}
				} catch (Exception e) {
					sendWhat(5);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(Object obj) {
				// Only a transport failure clears payResult; a bad or non-XML reply does not.
				MMYInstance.payResult = false;
				sendWhat(5);
			}
		});
	}
	
	/**
	 * XML格式数据解析为Map集合
	 * @param xml XML格式的数据字符串
	 * @return Map集合，解析失败时为null
	 */
	public Map<String, String> parseXml(String xml) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (!"xml".equals(name)) {
						map.put(name, parser.nextText());
					}
					break;
				}
				event = parser.next();
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**关闭进度对话框，处理关闭时可能引发的异常*/
	public final void dismissProgress(){
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("AlipayLayout", e);
		}	
	}
	
	/*
	 * Handler处理
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Null for messages from sendWhat; only code 7 reads it, and concatenating null
				// with "" shows the text "null".
				String promoteResult = (String)msg.obj;
				// Built for every message from the current PaymentConstants values, but sent only
				// for codes 6 and 7.
				Intent data = new Intent();
				data.setAction("com.pelvodex.payment.coupon");
				data.putExtra("orderId", PaymentConstants.ORDER_ID);
				data.putExtra("productPrice", PaymentConstants.PRODUCT_PRICE);
				data.putExtra("productDesc", PaymentConstants.PRODUCT_DESC);
				data.putExtra("productName", PaymentConstants.PRODUCT_NAME);
				switch (msg.what) {
				case 4:
					btnPay.setOnClickListener(payClickListener);
					dismissProgress();
					PaymentLog.getInstance().d("成功获取订单");
					break;
				case 404:
					btnPay.setOnClickListener(payClickListener);
					Toast.makeText(context, "获取订单失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					dismissProgress();
					PaymentLog.getInstance().d(
							msg.what + "获取订单失败");
					break;
				case 5:
					btnPay.setOnClickListener(payClickListener);
					dismissProgress();
					//获取订单失败
					Toast.makeText(context, "获取订单失败，请检查网络连接状况",
							Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(
							msg.what + "获取订单失败");
					break;

				case 6:
					btnPay.setOnClickListener(payClickListener);
					PaymentLog.getInstance().d("优惠券支付成功");
					data.putExtra("payState", "success");
					context.sendBroadcast(data);
					break;
				case 7:
					btnPay.setOnClickListener(payClickListener);
					PaymentLog.getInstance().d(promoteResult+"");
					data.putExtra("payState", "failed");
					// The server message goes out with the failure state so receivers can show why
					// the coupon was refused.
					data.putExtra("payFailedMsg", promoteResult+"");
					context.sendBroadcast(data);
					Toast.makeText(context,promoteResult+"",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	};
	
	/**
	 * 发送消息到主线程
	 */
	public final void sendWhat(int what) {
		// Lets network callbacks hand UI work to messageHandler's looper thread instead of
		// touching views themselves.
		Message msg = new Message();
		msg.what = what;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * 发送带有数据的消息到主线程
	 */
	public final void sendWhatWithObj(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * 初始化布局
	 * 
	 * @param context
	 */
	public final void initView(Context context) {
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_wechatpay"), null);
		// -1 is MATCH_PARENT, so the inflated layout fills this frame in both directions.
		addView(rootLayout, -1, -1);
		btnPay = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_alipay"));
		tvQq = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_qq"));
		tvWechat = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_weixin"));
		tvPhone = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_phone"));
		tvCustomerName = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_customer_name_wechat"));
		customerAvatar = (CircleImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_customer2"));
		customerAvatar.setBorderColor(Color.parseColor("#939aa4"));
		// Border of 2 dp, converted to pixels for the current screen density.
		customerAvatar.setBorderWidth(PaymentScreenUtil.dip2Px(getContext(), 2.0F));
		rlHead=(RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("rl_head_wechat"));
		
		phoneLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_hidelayout"));
		wechatLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_weixin"));
		qqLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_qq"));
		
		TextView tvWechatChannel = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_channel_version_wechat"));
		// The "paycid" preference defaults to null, which string concatenation shows as "null" if
		// it was never saved.
		tvWechatChannel.setText("v4.1.5  "+PaymentDevice.getChanelFromXml(context)+" - "+PaymentSharedPerferenceUtil.getInstance(context).getString("paycid", null));
		bindClickListener();
	}
	
	/**
	 * 绑定服务器返回的数据
	 * 1:其中：status(1:有数据 0:服务器端出错)
		money:当前剩余金额
		bid :客服id
		bname:客服名称
		wechat:微信号
		qq:QQ号
		phone:电话号码
	 */
	public final void bindData(Map<String, String> data){
		// A missing or non-numeric status throws NumberFormatException to the caller; 0 hides the
		// whole contact area.
		if(Integer.parseInt(data.get("status"))==0){
			rlHead.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			wechatLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			invalidate();
		}else{
			String money = data.get("money");
			String product_money = data.get("product_money");
			String bname = data.get("bname");
			qq = data.get("qq");
			String phone = data.get("phone");
			String wechat = data.get("wechat");
			String bid=data.get("bid");
			System.out.println(">>>>>>>>>>>>>>>>>");	
			// Each row shows only when its value is non-empty and money differs from
			// product_money; for example money "10" and product_money "10" hides every row and
			// leaves the default avatar. A null money throws. Rows hidden here are never made
			// visible again by this method.
			if(qq!=null&&!qq.equals("")&&!money.equals(product_money)){
			   tvQq.setText(qq);
				System.out.println("<<<<<<<<<<<<");							
			}else{
				qqLayout.setVisibility(View.GONE);
			}
			if(wechat!=null&&!wechat.equals("")&&!money.equals(product_money)){
			   tvWechat.setText(wechat);
			}else{
				wechatLayout.setVisibility(View.GONE);
			}
			if(phone!=null&&!phone.equals("")&&!money.equals(product_money)){
			   tvPhone.setText(phone);
			}else{
				phoneLayout.setVisibility(View.GONE);
			}
			if(bname!=null&&!bname.equals("")&&!money.equals(product_money)){
				System.out.println("bname有值吧大哥"+bname);
				tvCustomerName.setText(bname);
			}else{
				rlHead.setVisibility(View.GONE);
			}
			
			Math.random();
			int number = avatarIds.length;
			// 按客服id选择头像
			if(!money.equals(product_money)){
				// The avatar index is bid modulo 14, the length of avatarIds; bid 31 picks index
				// 3. A negative bid gives a negative index and throws.
				customerAvatar.setImageDrawable(context.getResources().getDrawable(avatarIds[Integer.valueOf(data.get("bid"))%14]));
			}
		}
		invalidate();
	}
	/**
	 * 填充微信支付请求参数
	 */
	public final void fillPayReq() {
		// Copies the server's prepay fields unchanged; sign is passed through as received and not
		// computed here, and a missing key leaves its field null.
		payReq.appId = orderParams.get("appid");
		payReq.partnerId = orderParams.get("mch_id");
		payReq.prepayId = orderParams.get("prepay_id");
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = orderParams.get("nonce_str");
		payReq.timeStamp = orderParams.get("timestamp");
		payReq.sign = orderParams.get("sign");
	}
	

	public final void initWxApi() {
		// Created with a null app id; registerApp supplies the id on the next line.
		wxApi = WXAPIFactory.createWXAPI(context, null);
		payReq = new PayReq();
		// 注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public final void sendPayReq() {
		// The boolean result of sendReq is ignored, and the payment outcome does not come back
		// through this class.
		wxApi.sendReq(payReq);
	}

	/**
	 * 绑定按钮点击监听器
	 */
	public final void bindClickListener() {
		btnPay.setOnClickListener(payClickListener);
	}

	/**
	 * 按钮点击监听器
	 */
	public View.OnClickListener payClickListener = new OnClickListener() {
		

		@Override
		public void onClick(View v) {
			
			// When verification is needed the tap does nothing at all.
			if(!VerificationActivity.needsVerification(getContext())) {
				// A separate API instance used only for the install and version check, not the
				// registered wxApi.
				IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
				if (msgApi != null) {
					if (!msgApi.isWXAppInstalled()|| msgApi.getWXAppSupportAPI() < 0x22000001) {
						Toast.makeText(context, "微信未安装或版本过低！", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Log.e("微信支付参数", " msgApi为null ");
					Toast.makeText(context, "微信初始化错误！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// COUPOU_STATUS "-1" or an empty coupon id means a normal WeChat order; otherwise
				// the coupon pays. A null COUPOU_STATUS would throw here.
				if (PaymentConstants.COUPOU_STATUS.equals("-1") || TextUtils.isEmpty(PaymentConstants.COUPOU_ID)) {//如果没有优惠券
					getWechatOrder();
				} else {// 请求优惠券支付
					requestCouponPay();
				}
			}
		}
	};
	
	/**
	 * 请求优惠券支付
	 */
	public final void requestCouponPay() {
		
		// Coupon payments use type "0" so the device info differs from the WeChat path.
		PaymentConstants.MMY_PAY_TYPE = "0";
		
		btnPay.setOnClickListener(null);
		//布局增加进度指示对话框；
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
		String deviceInfo = PaymentDevice.getMMYDeviceInfo(context, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC, null, PaymentConstants.COUPOU_ID);
		Log.e("点击支付宝支付", "支付方式"+PaymentConstants.MMY_PAY_TYPE);
		String[] key = { "mobileinfo", "couponid" };
		String[] val = { deviceInfo ,PaymentConstants.COUPOU_ID};
		RequestFactory.createRequestFactory().request(context, (ApiConfig.MAIN_URL+ "/payment/promote/usecoupon"), key, val, new ResponseCallBack() {

			@Override
			public void onSuccess(Object obj) {
				String response=(String) obj;
				
				dismissProgress();
				try {
					// Parsing happens before the emptiness check, so an empty reply throws
					// JSONException and ends in code 7 with the generic coupon failure text.
					JSONObject result=new JSONObject(response);
					if (response!=null && !response.equals("")) {
						// "xsta" equal to "1" means success; any other value reports the server
						// message as a failure, and a missing key also ends in the catch.
						if(result.getString("xsta").equals("1")){
							sendWhatWithObj(6,result.getString("message")); 
						}else {
							sendWhatWithObj(7,result.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendWhatWithObj(7, "优惠券支付失败");
				}
			}

			@Override
			public void onFail(Object obj) {
				dismissProgress();
				// A transport failure reuses code 5, showing the network toast without sending any
				// broadcast.
				sendWhat(5);
			}
		});
	}

	/**获取签名类型**/
	public String getSignType() {
		String signType = "sign_type=\"RSA\"";
		return signType;
	}

	/**
	 * Delegates to bindData, so the same rules for status, money and bid apply.
	 */
	public void setData_wechat(Map<String, String> dataMap) {
		  bindData(dataMap);
	}
}
