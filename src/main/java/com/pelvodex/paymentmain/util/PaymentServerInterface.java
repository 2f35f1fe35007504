/*
 * Holds the SDK's server addresses as mutable static strings, each built by joining an ApiConfig
 * base URL (MAIN_URL, WEB_URL or UCENTER_URL) with a path suffix. Most payment addresses are built
 * from PELVODEX_PAY_URL, so they rely on that field being assigned first. Update() assigns every
 * field again, in the same order, from the current ApiConfig values. After a base URL changes,
 * Update() must be called, or the derived strings keep the old host. Several fields hold plain
 * action words such as "getmycoin" rather than URLs, with no base URL attached. getInstance
 * records the latest Context in a static field and lazily creates one shared instance.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;

import com.pelvodex.ApiConfig;
import com.pelvodex.ResourceUtil;

/**
 * 服务器接口类
 * 
 */
public class PaymentServerInterface {
	/**
	 * The last Context passed to the constructor or to getInstance; each call overwrites it.
	 */
	public static Context context;
	/**
	 * Set only by the first getInstance call. The constructor is public, so other instances can
	 * still be made, but every field they touch is static and shared.
	 */
	public static PaymentServerInterface instance;
	/**
	 * 修改用户基础信息的网址，在/user/index.php后加上?m=Person
	 */
	public static String PAYCENTER_USERCENTER_MAINURL = ApiConfig.MAIN_URL + "/user/index.php";
	/**
	 * Static initializers run top to bottom, so this reads the value assigned just above. For
	 * example, if MAIN_URL is "X", the result is "X/user/index.php?m=Person".
	 */
	public static String PAYCENTER_COMPLETEINFO = PAYCENTER_USERCENTER_MAINURL + "?m=Person";

	// 支付的接口
	public static String PELVODEX_PAY_URL = ApiConfig.MAIN_URL + "/payment/";
	/**
	 * 19支付的请求订单接口
	 */
	public static String PELVODEX_19PAY_URL = ApiConfig.MAIN_URL + "/pgworder/orderdirect.do";
	/**
	 * 获取所有支付方式的地址
	 */
	public static String PELVODEX_ALL_PAYTYPE = PELVODEX_PAY_URL + "common/paytype.php";
	/**
	 * 玩道的请求订单接口
	 */
	public static String PELVODEX_REQUEST_ORDER_PAYECO = PELVODEX_PAY_URL + "payeco/get_order.php";
	/**
	 * payeco2代扣的获取订单的网址
	 */
	public static String PELVODEX_REQUEST_ORDER_PAYECO2 = PELVODEX_PAY_URL + "payeco2/get_order.php";

	/**
	 * PELVODEX_PAY_URL ends with "/", so suffixes here have no leading slash. With MAIN_URL "X"
	 * this gives "X/payment/19pay/get_order.php".
	 */
	public static String PELVODEX_REQUEST_ORDER_19PAY = PELVODEX_PAY_URL + "19pay/get_order.php";

	/**
	 * Order creation for jnet; its status lookup is PELVODEX_REQUEST_JUNNET_STATUS.
	 */
	public static String PELVODEX_REQUEST_ORDER_JUNNET = PELVODEX_PAY_URL + "jnet/get_order.php"; // 黑武士支付

	/**
	 * 支付宝的请求订单接口
	 */
	public static String PELVODEX_REQUEST_ORDER_ALIPAY = PELVODEX_PAY_URL + "alipay/get_order.php";
	/**
	 * 银联支付
	 */
	public static String PELVODEX_REQUEST_ORDER_NEW_UNION = PELVODEX_PAY_URL + "chinapay/get_order.php ";

	/**
	 * 微信支付
	 */
	public static String PELVODEX_REQUEST_ORDER_WECHAT = PELVODEX_PAY_URL + "wechat/get_order.php ";

	/**
	 * mo9支付
	 */
	public static String PELVODEX_REQUEST_ORDER_NEW_MO9 = PELVODEX_PAY_URL + "mo9_new/get_order.php ";
	/**
	 * 19支付的异步通知地址
	 */
	public static String PELVODEX_19PAY_NOTIFY_URL = PELVODEX_PAY_URL + "19pay/notify_url.php";
	/**
	 * 支付宝的异步通知地址
	 */
	public static String PELVODEX_ALIXPAY_NOTIFY_URL = PELVODEX_PAY_URL + "alipay/notify_url.php";

	/**
	 * 支付宝的新异步通知地址
	 */
	public static String PELVODEX_ALIXPAY_NOTIFY_URL_NEW = PELVODEX_PAY_URL + "alipay/new_notify_url.php";
	/**
	 * 新mo9支付异步通知
	 */
	public static String PELVODEX_NEWMO9_NOTIFY_URL = PELVODEX_PAY_URL + "mo9_new/notify_url.php";

	/**
	 * payeco的异步通知地址
	 */
	public static String PELVODEX_PAYECO_NOTIFY_URL = PELVODEX_PAY_URL + "payeco/notify_url.php";
	/**
	 * Asynchronous notify address for payeco2, alongside PELVODEX_REQUEST_ORDER_PAYECO2 and
	 * PELVODEX_REQUEST_PAYECO2_PAY_STATUS.
	 */
	public static String PELVODEX_PAYECO2_NOTIFY_URL = PELVODEX_PAY_URL + "payeco2/notify_url.php";
	/**
	 * 支付宝的订单号获取
	 */
	public static String PELVODEX_REQUEST_ALIPAY_PAY_STATUS = PELVODEX_PAY_URL + "alipay/return_data.php";
	/**
	 * 19pay支付的订单号获取
	 */
	public static String PELVODEX_REQUEST_19PAY_PAY_STATUS = PELVODEX_PAY_URL + "19pay/return_data.php";
	/**
	 * wandao支付的订单号获取
	 */
	public static String PELVODEX_REQUEST_PAYECO_PAY_STATUS = PELVODEX_PAY_URL + "payeco/return_data.php";
	/**
	 * Status lookup for the chinapay folder, the same folder used by
	 * PELVODEX_REQUEST_ORDER_NEW_UNION.
	 */
	public static String PELVODEX_REQUEST_NEW_UNION_PAY_STATUS = PELVODEX_PAY_URL + "chinapay/return_data.php";

	/**
	 * Status lookups for wechat and jnet follow the return_data.php pattern shared by the other
	 * channels.
	 */
	public static String PELVODEX_REQUEST_WECHAT_STATUS = PELVODEX_PAY_URL + "wechat/return_data.php";
	public static String PELVODEX_REQUEST_JUNNET_STATUS = PELVODEX_PAY_URL + "jnet/return_data.php";
	/**
	 * payeco2支付订单号获取
	 */
	public static String PELVODEX_REQUEST_PAYECO2_PAY_STATUS = PELVODEX_PAY_URL + "payeco2/return_data.php";
	/**
	 * 新mo9支付订单号获取
	 */
	public static String PELVODEX_REQUEST_MO9_NEW_PAY_STATUS = PELVODEX_PAY_URL + "mo9_new/return_data.php";

	/**
	 * 蚂蚁币主地址
	 */
	public static String PELVODEX_PAY_MAYI_COIN_MAIN_URL = ApiConfig.MAIN_URL + "/?s=Index/processcoin";;

	/**
	 * 获取蚂蚁币
	 */
	public static String PELVODEX_PAY_GET_MAYI_COIN = "getmycoin";

	/**
	 * 使用蚂蚁币
	 */
	public static String PELVODEX_PAY_USE_MAYI_COIN = "usemycoin";

	/**
	 * 蚂蚁币充值
	 */
	public static String PELVODEX_PAY_CHARGE_MAYI_COIN = "addmycoin";

	/**
	 * 获取蚂蚁币订单
	 */
	public static String PELVODEX_PAY_GET_MAYI_ORDER = "getmyorder";

	/**
	 * 提交支付结果
	 */
	public static String PELVODEX_PAY_SUBMIT_PAY_RESULT = "confirmpay";

	/**
	 * 蚂蚁卡充值
	 */
	public static String PELVODEX_PAY_CARD_CHARGE = "mycard";

	/**
	 * Built from ApiConfig.WEB_URL rather than MAIN_URL, so it follows a different base. The
	 * isapp=true flag is part of the fixed query string.
	 */
	public static String PELVODEX_FIND_PASS = ApiConfig.WEB_URL + "/m/?a=retrievepass&isapp=true";

	/**
	 * 用户中心html请求地址
	 */
	public static String USER_CENTER_WEB_URL = null;
	/**
	 * 充值中心html地址
	 */
	public static String CHARGE_CENTER_WEB_URL = null;

	/**
	 * 充值记录
	 */
	public static String PELVODEX_PAY_USER_CHARGE_RECORD = "getchargelist";

	/**
	 * 游戏中消费记录
	 */
	public static String PELVODEX_PAY_USER_PAY_RECORD = "getpaylist";

	/**
	 * 用户基础接口，包括常见问题，用户反馈。关于蚂蚁等
	 */
	public static String PELVODEX_PAY_USER_BASE_API_URL = ApiConfig.MAIN_URL + "/index.php?m=index&a=processcoin";;

	/**
	 * 获取常见问题
	 */
	public static String PELVODEX_PAY_USER_FAQS_URL = "question";

	/**
	 * 关于蚂蚁
	 */
	public static String PELVODEX_PAY_USER_ABOUT_US_URL = "aboutus";

	/**
	 * 提交用户反馈等
	 */
	public static String PELVODEX_PAY_SEND_FQS_TO_SERVER = ApiConfig.MAIN_URL + "/index.php?a=processcoin";

	/**
	 * 个人管理中心
	 */
	public static String PELVODEX_PAY_PERSON_MANAGE = ApiConfig.UCENTER_URL + "/user/ucenter/passwdManage";

	/**
	 * 获取蚂蚁币
	 */
	public static String PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD = ApiConfig.MAIN_URL
			+ "/payment/mycard/pay.php";;
	/**
	 * 获取游戏的更新列表页面
	 */
	public static String PELVODEX_PAY_UPDATE = ApiConfig.UCENTER_URL + "/api/sdkmanage/increment";

	/**
	 * 精品游戏列表
	 */
	public static String API_BOUTIQUE_GAME_LIST = ApiConfig.UCENTER_URL + "/user/game/boutique";

	/**
	 * 构造函数
	 */
	public PaymentServerInterface(Context context) {
		// Only records the Context; every address is set by static initializers or by Update().
		PaymentServerInterface.context = context;
	}

	/**
	 * 获取唯一实例
	 * 
	 * @param context
	 *            当前操作的Activity
	 * @return 服务器实例
	 */
	public static PaymentServerInterface getInstance(Context context) {
		// Runs on every call, including calls that return an instance that already exists.
		ResourceUtil.init(context);
		// Replaced on every call, so the static context always refers to the most recent caller.
		PaymentServerInterface.context = context;
		// The instance is created on the first call only; later calls return the same object and
		// ignore their Context except for the two lines above.
		if (instance == null) {
			instance = new PaymentServerInterface(context);
		}
		return instance;
	}

	/**
	 * 参数变动，更新地址
	 */
	public void Update() {
		// Update() leaves context and instance alone and only reassigns addresses. The order of
		// these assignments matters because later lines read fields reassigned earlier.
		PAYCENTER_USERCENTER_MAINURL = ApiConfig.MAIN_URL + "/user/index.php";
		// This must come after the line above so it picks up the refreshed user-center address.
		PAYCENTER_COMPLETEINFO = PAYCENTER_USERCENTER_MAINURL + "?m=Person";

		// 支付的接口
		PELVODEX_PAY_URL = ApiConfig.MAIN_URL + "/payment/";
		/**
		 * 19支付的请求订单接口
		 */
		PELVODEX_19PAY_URL = ApiConfig.MAIN_URL + "/pgworder/orderdirect.do";
		/**
		 * 获取所有支付方式的地址
		 */
		PELVODEX_ALL_PAYTYPE = PELVODEX_PAY_URL + "common/paytype.php";
		/**
		 * 玩道的请求订单接口
		 */
		PELVODEX_REQUEST_ORDER_PAYECO = PELVODEX_PAY_URL + "payeco/get_order.php";
		/**
		 * payeco2代扣的获取订单的网址
		 */
		PELVODEX_REQUEST_ORDER_PAYECO2 = PELVODEX_PAY_URL + "payeco2/get_order.php";

		// Like the other payment addresses, this reads PELVODEX_PAY_URL, which was reassigned
		// above, so it follows the new MAIN_URL.
		PELVODEX_REQUEST_ORDER_19PAY = PELVODEX_PAY_URL + "19pay/get_order.php";

		PELVODEX_REQUEST_ORDER_JUNNET = PELVODEX_PAY_URL + "jnet/get_order.php"; // 黑武士支付
																				// -
																				// Junnet
		/**
		 * 支付宝的请求订单接口
		 */
		PELVODEX_REQUEST_ORDER_ALIPAY = PELVODEX_PAY_URL + "alipay/get_order.php";

		/**
		 * 银联支付
		 */
		PELVODEX_REQUEST_ORDER_NEW_UNION = PELVODEX_PAY_URL + "chinapay/get_order.php ";

		/**
		 * 微信支付
		 */
		PELVODEX_REQUEST_ORDER_WECHAT = PELVODEX_PAY_URL + "wechat/get_order.php ";

		/**
		 * mo9支付
		 */
		PELVODEX_REQUEST_ORDER_NEW_MO9 = PELVODEX_PAY_URL + "mo9_new/get_order.php ";
		/**
		 * 19支付的异步通知地址
		 */
		PELVODEX_19PAY_NOTIFY_URL = PELVODEX_PAY_URL + "19pay/notify_url.php";
		/**
		 * 支付宝的异步通知地址
		 */
		PELVODEX_ALIXPAY_NOTIFY_URL = PELVODEX_PAY_URL + "alipay/notify_url.php";

		/**
		 * 支付宝的新异步通知地址
		 */
		PELVODEX_ALIXPAY_NOTIFY_URL_NEW = PELVODEX_PAY_URL + "alipay/new_notify_url.php";
		/**
		 * 新mo9支付异步通知
		 */
		PELVODEX_NEWMO9_NOTIFY_URL = PELVODEX_PAY_URL + "mo9_new/notify_url.php";

		/**
		 * payeco的异步通知地址
		 */
		PELVODEX_PAYECO_NOTIFY_URL = PELVODEX_PAY_URL + "payeco/notify_url.php";
		// Notify addresses are rebuilt from the refreshed PELVODEX_PAY_URL, in the same way as the
		// initializers.
		PELVODEX_PAYECO2_NOTIFY_URL = PELVODEX_PAY_URL + "payeco2/notify_url.php";
		/**
		 * 支付宝的订单号获取
		 */
		PELVODEX_REQUEST_ALIPAY_PAY_STATUS = PELVODEX_PAY_URL + "alipay/return_data.php";
		/**
		 * 19pay支付的订单号获取
		 */
		PELVODEX_REQUEST_19PAY_PAY_STATUS = PELVODEX_PAY_URL + "19pay/return_data.php";
		/**
		 * payeco支付的订单号获取
		 */
		PELVODEX_REQUEST_PAYECO_PAY_STATUS = PELVODEX_PAY_URL + "payeco/return_data.php";
		// Status lookups use the same folder names as their get_order.php counterparts.
		PELVODEX_REQUEST_NEW_UNION_PAY_STATUS = PELVODEX_PAY_URL + "chinapay/return_data.php";

		PELVODEX_REQUEST_WECHAT_STATUS = PELVODEX_PAY_URL + "wechat/return_data.php";
		PELVODEX_REQUEST_JUNNET_STATUS = PELVODEX_PAY_URL + "jnet/return_data.php";
		/**
		 * payeco2支付订单号获取
		 */
		PELVODEX_REQUEST_PAYECO2_PAY_STATUS = PELVODEX_PAY_URL + "payeco2/return_data.php";
		/**
		 * 新mo9支付订单号获取
		 */
		PELVODEX_REQUEST_MO9_NEW_PAY_STATUS = PELVODEX_PAY_URL + "mo9_new/return_data.php";

		/**
		 * 蚂蚁币主地址
		 */
		PELVODEX_PAY_MAYI_COIN_MAIN_URL = ApiConfig.MAIN_URL + "/?s=Index/processcoin";;

		/**
		 * 获取蚂蚁币
		 */
		PELVODEX_PAY_GET_MAYI_COIN = "getmycoin";

		/**
		 * 使用蚂蚁币
		 */
		PELVODEX_PAY_USE_MAYI_COIN = "usemycoin";

		/**
		 * 蚂蚁币充值
		 */
		PELVODEX_PAY_CHARGE_MAYI_COIN = "addmycoin";

		/**
		 * 获取蚂蚁币订单
		 */
		PELVODEX_PAY_GET_MAYI_ORDER = "getmyorder";

		/**
		 * 提交支付结果
		 */
		PELVODEX_PAY_SUBMIT_PAY_RESULT = "confirmpay";

		/**
		 * 蚂蚁卡充值
		 */
		PELVODEX_PAY_CARD_CHARGE = "mycard";

		// This re-reads ApiConfig.WEB_URL, so a change to that base also takes effect here.
		PELVODEX_FIND_PASS = ApiConfig.WEB_URL + "/m/?a=retrievepass&isapp=true";

		/**
		 * 用户中心html请求地址
		 */
		USER_CENTER_WEB_URL = null;
		/**
		 * 充值中心html地址
		 */
		CHARGE_CENTER_WEB_URL = null;

		/**
		 * 充值记录
		 */
		PELVODEX_PAY_USER_CHARGE_RECORD = "getchargelist";

		/**
		 * 游戏中消费记录
		 */
		PELVODEX_PAY_USER_PAY_RECORD = "getpaylist";

		/**
		 * 用户基础接口，包括常见问题，用户反馈。关于蚂蚁等
		 */
		PELVODEX_PAY_USER_BASE_API_URL = ApiConfig.MAIN_URL + "/index.php?m=index&a=processcoin";;

		/**
		 * 获取常见问题
		 */
		PELVODEX_PAY_USER_FAQS_URL = "question";

		/**
		 * 关于蚂蚁
		 */
		PELVODEX_PAY_USER_ABOUT_US_URL = "aboutus";

		/**
		 * 提交用户反馈等
		 */
		PELVODEX_PAY_SEND_FQS_TO_SERVER = ApiConfig.MAIN_URL + "/index.php?a=processcoin";

		// These addresses depend on ApiConfig.UCENTER_URL, not MAIN_URL, and are refreshed from
		// its current value.
		PELVODEX_PAY_PERSON_MANAGE = ApiConfig.UCENTER_URL + "/user/ucenter/passwdManage";

		/**
		 * 蚂蚁卡充值---获取蚂蚁币
		 */
		PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD = ApiConfig.MAIN_URL+ "/payment/mycard/pay.php";;

		PELVODEX_PAY_UPDATE = ApiConfig.UCENTER_URL + "/api/sdkmanage/increment";

		API_BOUTIQUE_GAME_LIST = ApiConfig.UCENTER_URL + "/user/game/boutique";
	}

}
