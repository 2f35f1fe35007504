/*
 * Shows a merchant contact card for WeChat payment. When the pay button is tapped, it requests a
 * QR-code order from the server and opens a screen that shows the code. Construction inflates the
 * layout, wires the pay button and registers with the WeChat API. bindWechatData then fills or
 * hides the QQ, WeChat, phone and merchant rows from a string map. A tap calls getWechatOrder,
 * which unhooks the button and shows a progress dialog. The network callback stores the order id
 * in the shared PaymentConstants, keeps the code link in codeUrl, and posts code 4 or 5 to
 * ResultHandler, which rehooks the button and closes the dialog.
 */
package com.pelvodex.paymentpay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentpay.QrCodeActivity;
import com.pelvodex.paymentpay.view.CircleImageView;
import com.pelvodex.ApiConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信扫码支付
 */
public class WechatQRPayLayout extends FrameLayout{
	
	/**
	 * 上下文对象
	 */
	public Context appContext = null;
	
	/**
	 * 微信扫码支付布局
	 */
	public LinearLayout rootLayout = null;
	
	/**
	 * 用于显示QQ的文本控件
	 */
	public TextView qqText = null;
	
	/**
	 * 用于显示微信的文本控件
	 */
	public TextView weixinText = null;
	
	/**
	 * 用于显示电话的文本控件
	 */
	public TextView phoneText = null;
	
	/**
	 * 用于显示商户名的文本控件
	 */
	public TextView customerNameText = null;
	
	/**
	 * 客服头像
	 */
	public CircleImageView customerImage = null;
	
	
	/**
	 * 商户名称布局
	 */
	public RelativeLayout headLayout = null;
	
	/**
	 * 电话布局
	 */
	public LinearLayout hideLayout = null;
	
	/**
	 * 微信布局
	 */
	public LinearLayout weixinLayout = null;
	
	/**
	 * QQ布局
	 */
	public LinearLayout qqLayout = null;
	
	/**
	 * 支付按钮
	 */
	public Button payButton = null;
	
	/**
	 * 进度对话框
	 */
	public ProgressDialog progressDialog = null;
	
	/**
	 * 订单请求结果处理
	 */
	public ResultHandler resultHandler = null;
	
	/**
	 * QQ号码
	 */
	public String qqNumber;
	
	/**
	 * 操作WXApi的接口
	 */
	public IWXAPI wxApi = null;
	
	/**
	 * 服务器返回的二维码链接
	 */
	public String codeUrl = null;
	/**
	 * 客服头像
	 */
	public int[] payTypeIcons = new int[]
			{ResourceUtil.getDrawableId("pay_type_alipay_alalei"),
				ResourceUtil.getDrawableId("pay_type_alipay_boxing"),
				ResourceUtil.getDrawableId("pay_type_alipay_holleykity"),
				ResourceUtil.getDrawableId("pay_type_alipay_jiqimao"),
				ResourceUtil.getDrawableId("pay_type_alipay_jlcs"),
				ResourceUtil.getDrawableId("pay_type_alipay_kenan"),
				ResourceUtil.getDrawableId("pay_type_alipay_longzhu"),
				ResourceUtil.getDrawableId("pay_type_alipay_lufei"),
				ResourceUtil.getDrawableId("pay_type_alipay_maiko"),
				ResourceUtil.getDrawableId("pay_type_alipay_qiaoba"),
				ResourceUtil.getDrawableId("pay_type_alipay_shidiqi"),
				ResourceUtil.getDrawableId("pay_type_alipay_xuanwo"),
				ResourceUtil.getDrawableId("pay_type_alipay_yingmu"),
				ResourceUtil.getDrawableId("pay_type_alipay_yinshi")
			};
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文参数对象
	 */
	public WechatQRPayLayout(Context context) {
		super(context);
		this.appContext = context;
		// The handler is built here with no looper argument, so it posts to the looper of the
		// thread that constructs this view; sendResultMessage needs it set before any order
		// request can start.
		this.resultHandler = new ResultHandler();
		// initViews attaches clickListener, which is already non-null here because field
		// initializers run before this constructor body.
		initViews(context);
		initWxApi();
	}
	
	/**
	 * 初始化控件
	 * @param context
	 */
	public final void initViews(Context context) {
		// Inflated with no parent and then added with match-parent sizes, so the card fills this
		// frame.
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_wechatpay"), null);
		this.addView(rootLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Views are found by resource name through ResourceUtil; bindWechatData and ResultHandler
		// use these fields without null checks.
		payButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_alipay"));
		qqText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_qq"));
		weixinText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_weixin"));
		phoneText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_phone"));
		customerNameText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_customer_name_wechat"));
		customerImage = (CircleImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_customer2"));
		headLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("rl_head_wechat"));
		hideLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_hidelayout"));
		weixinLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_weixin"));
		qqLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_qq"));
		setPayClickListener();
	}	

	/**
	 * 绑定微信数据
	 * 
	 * @param dataMapWechat
	 *            微信数据
	 */
	public final void bindWechatData(Map<String, String> dataMapWechat) {

		// status must be an integer string; a null or non-numeric value makes parseInt throw
		// NumberFormatException before any view changes.
		int status = Integer.parseInt(dataMapWechat.get("status"));
		
		// Status 0 hides the merchant header and all three contact rows at once, without reading
		// any other key.
		if (status == 0) {
			headLayout.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			weixinLayout.setVisibility(View.GONE);
			hideLayout.setVisibility(View.GONE);
			this.invalidate();// 刷新界面
		} else {
			String money = dataMapWechat.get("money");
            String productMoney = dataMapWechat.get("product_money");
            String bname = dataMapWechat.get("bname");
			qqNumber = dataMapWechat.get("qq");
			String phone = dataMapWechat.get("phone");
			String wechatStr = dataMapWechat.get("wechat");
			String bid = dataMapWechat.get("bid");
			System.out.println(">>>>>>>>>>>>>>>>>");
            // Each row is shown only when its value is non-empty and money differs from
            // product_money. For example, money "10" with product_money "10" hides the QQ row even
            // when a QQ number is present. money is dereferenced whenever the row value is
            // non-empty, so the map must carry it then.
            if (qqNumber != null && !qqNumber.equals("") && !money.equals(productMoney)) {
				qqText.setText(qqNumber);
				System.out.println("<<<<<<<<<<<<");
			}else{
				qqLayout.setVisibility(GONE);
			}
            if (wechatStr != null && !wechatStr.equals("") && !money.equals(productMoney)) {
                weixinText.setText(wechatStr);
            }else{
				weixinLayout.setVisibility(GONE);
			}
            if (phone != null && !phone.equals("") && !money.equals(productMoney)) {
                phoneText.setText(phone);
            }else{
				hideLayout.setVisibility(GONE);
			}
            if (bname != null && !bname.equals("") && !money.equals(productMoney) ) {
                System.out.println("bname有值吧大哥"+bname);
                customerNameText.setText(bname);
            } else {
				headLayout.setVisibility(GONE);
			}
			int randomIndex = (int)(Math.random() * payTypeIcons.length);
			if (!money.equals(productMoney)) {
				// The avatar index is bid modulo 14, the length of payTypeIcons: bid 17 gives 17 %
				// 14 = 3, the fourth icon. bid must parse as a non-negative integer, since a
				// negative remainder falls outside the array.
				customerImage.setImageDrawable(appContext.getResources().getDrawable(payTypeIcons[Integer.valueOf(dataMapWechat.get("bid")) % 14]));
			}
        }

		invalidate();
	}
	
	/**
	 * 提交订单
	 */
	private void getWechatOrder() {
		
		//修改MMY_PAY_TYPE为“微信支付类型”
		PaymentConstants.MMY_PAY_TYPE = "10";
		// Removing the listener blocks repeat taps while the request runs; ResultHandler puts the
		// same listener back on codes 4, 5 and 404.
		payButton.setOnClickListener(null);
		// The dialog is kept in progressDialog so dismissProgressDialog can close it when the
		// result message is handled.
		progressDialog = ProgressDialog.show(appContext, "请稍候", "正在请求订单号...");	
		// Device info is built from the shared order fields, including the pay type assigned just
		// above, so that assignment must come first.
		String deviceInfo = PaymentDevice.getMMYDeviceInfo(appContext, PaymentConstants.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC,null);
		PaymentLog.getInstance().i("deviceInfo:" + deviceInfo);
		System.out.println("deviceInfo >>>>>>>" + deviceInfo);
		String[] requestParamName = {"mobileinfo", "isClient"};

		// Values pair by index with requestParamName: mobileinfo carries the device info and
		// isClient carries "1".
		String[] reuqestParamValue = {deviceInfo, "1"};
		RequestFactory.createRequestFactory().request(appContext,ApiConfig.WECHAT_QR_ORDER_URL,
				requestParamName, reuqestParamValue, new ResponseCallBack() {
					
					@Override
					public void onSuccess(Object result) {
						// An empty or null body is treated as failure and reported as code 5.
						String resultStr = (String) result;
						System.out.println("result:" + resultStr);
						if (!TextUtils.isEmpty(resultStr)) {
							try {
								JSONObject jsonObject = new JSONObject(resultStr);
								// order_id overwrites the shared PaymentConstants.ORDER_ID, which
								// later device-info calls read; getString throws if either key is
								// missing, and that path also ends in code 5.
								PaymentConstants.ORDER_ID = jsonObject.getString("order_id");
								codeUrl = jsonObject.getString("code_url");
									
								// Code 4 only restores the button and closes the dialog; the app
								// id is registered again and the QR screen is opened next from
								// this callback.
								sendResultMessage(4);
								System.out.println("PaymentConstants.ORDER_ID:" + PaymentConstants.ORDER_ID);
								registerWxAppId();
								startQrCodeActivity();
								// The pending flag is raised only on this success path, after the
								// QR screen has been started.
								MMYPayMain.wechatCheckPending = true;
								} catch (JSONException e) {
									sendResultMessage(5);
									e.printStackTrace();
							}
                        } else {
                            sendResultMessage(5);
                        }
                    }
					
					@Override
					public void onFail(Object result) {
						// A network failure also sets the shared MMYInstance.payResult to false
						// before reporting code 5.
						MMYInstance.payResult = false;
						sendResultMessage(5);
					}
				});
	}
	
	/**
	 * 关闭进度对话框
	 */
	public final void dismissProgressDialog() {
		// Closing and then nulling the dialog makes repeat calls do nothing; any exception from
		// dismiss is logged rather than thrown.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("AlipayLayout", e);
		}
	}

	/**
	 * 订单请求结果处理类
	 */
	public class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resultStr = (String) msg.obj;
				// Every handled code restores the pay listener and closes the dialog; 5 and 404
				// differ only in their toast text, and 4 shows no toast.
				switch (msg.what) {
				case 4:
					payButton.setOnClickListener(clickListener);
					dismissProgressDialog();
					PaymentLog.getInstance().d("成功获取订单");
					break;
				case 5:
					payButton.setOnClickListener(clickListener);
					dismissProgressDialog();
					Toast.makeText(getContext(), "获取订单失败，请检查网络连接状况", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				case 404:
					payButton.setOnClickListener(clickListener);
					Toast.makeText(getContext(), "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	}
	
	
	/**
	 * 发送结果信息
	 * @param what
	 */
	public final void sendResultMessage(int what) {
		// The message carries only its code and leaves obj null, so the string cast in
		// handleMessage yields null.
		Message msg = new Message();
		msg.what = what;
		resultHandler.sendMessage(msg);
	}

	/**
	 * 点击监听类
	 */
	public class PayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			IWXAPI api = WXAPIFactory.createWXAPI(appContext, null);
			// Each tap starts a new order request; getWechatOrder detaches this listener until the
			// result message is handled.
			getWechatOrder();
		}
	}
	
	/**
	 * 开启二维码扫描Activity
	 */
	public final void startQrCodeActivity() {
		// The code link travels under the extra key weChatPay; codeUrl must already be set, as the
		// order callback does before calling this.
		Intent weChatQrCodeIntent = new Intent(getContext(), QrCodeActivity.class);
		weChatQrCodeIntent.putExtra("weChatPay", codeUrl);
		getContext().startActivity(weChatQrCodeIntent);
	}
	
	/**
	 * 初始化WxApi相关
	 */
	public final void initWxApi() {
		// The API object is kept in wxApi so registerWxAppId can register the app again later.
		wxApi = WXAPIFactory.createWXAPI(getContext(), null);
		new PayReq();
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Registers the same app id as initWxApi; the order callback calls it just before opening the
	 * QR screen.
	 */
	public final void registerWxAppId() {
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * 支付按钮的点击监听
	 */
	public OnClickListener clickListener = new PayClickListener();
	
	/**
	 * Attaches the shared clickListener instance, the same one ResultHandler reattaches after each
	 * order result.
	 */
	public final void setPayClickListener() {
		payButton.setOnClickListener(clickListener);
	}
	
	/**
	 * 获取签名类型
	 * 
	 * @return 签名类型
	 */
	public String getSignType() {
		// Returns a fixed signing-type fragment in key="value" form whose value is RSA.
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Forwards the WeChat data map unchanged to bindWechatData.
	 */
	public void setData_wechat(Map<String, String> dataMapWechat) {
		bindWechatData(dataMapWechat);

	}

}
