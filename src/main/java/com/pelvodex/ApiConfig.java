package com.pelvodex;

import android.content.Context;
import android.text.TextUtils;

import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;

/**
 * 服务器地址配置（域名 + 各接口地址）
 * 域名取自域名接口写入的配置（payment_perference）：
 * payapi_domain -> MAIN_URL，u_domain -> UCENTER_URL，m_domain -> WEB_URL，
 * pay_domain -> PAY_CENTER_URL，spare_sdkdomain_api -> SDKDOMAIN_API，iplist_url -> IPLIST_URL。
 * 域名变动后重新拼接接口地址，并调用 PaymentServerInterface.Update()，两边用同一组域名。
 */
public class ApiConfig {
	private static Context context;

	/**
	 * 支付接口域名
	 */
	public static String MAIN_URL = "http://payapi.example";
	/**
	 * 用户中心域名
	 */
	public static String UCENTER_URL = "http://u.example";
	/**
	 * 网页域名
	 */
	public static String WEB_URL = "http://m.example";
	/**
	 * 充值中心（PC访问）
	 */
	public static String PAY_CENTER_URL = "http://wallet.example";
	/**
	 * 获取域名的接口
	 */
	public static String SDKDOMAIN_API = "http://sdkdomain.example/api/other/sdkdomain";
	/**
	 * 下载用的抗劫持服务器列表
	 */
	public static String IPLIST_URL = "http://xml.downhost.example/v18/iplist_for_hijacking.txt";

	// 登录相关
	public static String LOGIN;
	public static String UPLOAD_DEVICE_INFO;
	public static String ACCOUNT_LOGIN;
	public static String ACCOUNT_LIST;
	public static String SEND_CODE;
	public static String FORCE_UPDATE;
	public static String PRIVACY_URLS;
	public static String VERIFICATION_URL;

	// 邮箱绑定
	public static String SEND_EMAIL_CODE;
	public static String VERIFY_BIND_CODE;
	public static String SEND_UNBIND_CODE;
	public static String BIND_EMAIL;
	public static String UNBIND_EMAIL;

	// 蚂蚁券、支付
	public static String VOUCHER_BALANCE_URL;
	public static String VOUCHER_DETAIL_URL;
	public static String ROLL_RECORD_URL;
	public static String PAY_ORDER_URL;
	public static String CODE_LIST_URL;
	public static String MMY_PAY_USER_BIND_PHONE;
	public static String MMY_DIVISIONCOUPON_LIST;
	public static String MMY_PAY_INFO;
	public static String WECHAT_QR_ORDER_URL;

	static {
		refresh();
	}

	/**
	 * 读取保存的域名
	 */
	public static void init(Context ctx) {
		context = ctx;
		PaymentSharedPerferenceUtil sp = PaymentSharedPerferenceUtil.getInstance(ctx);
		MAIN_URL = domain(sp.getString("payapi_domain", null), MAIN_URL);
		UCENTER_URL = domain(sp.getString("u_domain", null), UCENTER_URL);
		WEB_URL = domain(sp.getString("m_domain", null), WEB_URL);
		PAY_CENTER_URL = domain(sp.getString("pay_domain", null), PAY_CENTER_URL);
		SDKDOMAIN_API = domain(sp.getString("spare_sdkdomain_api", null), SDKDOMAIN_API);
		IPLIST_URL = domain(sp.getString("iplist_url", null), IPLIST_URL);
		refresh();
	}

	public static void setSpareSdkdomainApi(String url) {
		SDKDOMAIN_API = domain(url, SDKDOMAIN_API);
		refresh();
	}

	public static void setPayDomain(String url) {
		PAY_CENTER_URL = domain(url, PAY_CENTER_URL);
		refresh();
	}

	public static void setPayapiDomain(String url) {
		MAIN_URL = domain(url, MAIN_URL);
		refresh();
	}

	public static void setUDomain(String url) {
		UCENTER_URL = domain(url, UCENTER_URL);
		refresh();
	}

	public static void setMDomain(String url) {
		WEB_URL = domain(url, WEB_URL);
		refresh();
	}

	// 空值（含保存时的"null"）不用；补 http://，去掉末尾的 /
	private static String domain(String value, String old) {
		if (TextUtils.isEmpty(value) || "null".equals(value.trim())) {
			return old;
		}
		value = value.trim();
		if (!value.contains("://")) {
			value = "http://" + value;
		}
		while (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * 域名变动，重新拼接地址
	 */
	private static void refresh() {
		LOGIN = MAIN_URL + "/user/index.php";
		UPLOAD_DEVICE_INFO = MAIN_URL + "/user/index.php";
		ACCOUNT_LOGIN = UCENTER_URL + "/user/login/account";
		ACCOUNT_LIST = UCENTER_URL + "/user/login/accountlist";
		SEND_CODE = UCENTER_URL + "/user/login/sendcode";
		FORCE_UPDATE = UCENTER_URL + "/user/ucenter/forceauth";
		PRIVACY_URLS = UCENTER_URL + "/api/other/privacy";
		VERIFICATION_URL = UCENTER_URL + "/user/ucenter/verification";

		SEND_EMAIL_CODE = UCENTER_URL + "/user/ucenter/sendemailcode";
		VERIFY_BIND_CODE = UCENTER_URL + "/user/ucenter/verifybindcode";
		SEND_UNBIND_CODE = UCENTER_URL + "/user/ucenter/sendunbindcode";
		BIND_EMAIL = UCENTER_URL + "/user/ucenter/bindemail";
		UNBIND_EMAIL = UCENTER_URL + "/user/ucenter/unbindemail";

		VOUCHER_BALANCE_URL = MAIN_URL + "/payment/voucher/balance.php";
		VOUCHER_DETAIL_URL = MAIN_URL + "/payment/voucher/detail.php";
		ROLL_RECORD_URL = MAIN_URL + "/payment/voucher/record.php";
		PAY_ORDER_URL = MAIN_URL + "/payment/voucher/get_order.php";
		CODE_LIST_URL = MAIN_URL + "/payment/mycard/codelist.php";
		MMY_PAY_USER_BIND_PHONE = MAIN_URL + "/payment/common/userbindphone.php";
		MMY_DIVISIONCOUPON_LIST = MAIN_URL + "/payment/promote/couponlist";
		MMY_PAY_INFO = MAIN_URL + "/payment/common/payinfo.php";
		WECHAT_QR_ORDER_URL = MAIN_URL + "/payment/wechat_qr/get_order.php";

		if (context != null) {
			PaymentServerInterface.getInstance(context).Update();
		}
	}
}
