package com.pelvodex.paymentmain.util;

import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.paymentmain.vo.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields marked final are fixed codes. Every other field is mutable, process-wide state that
 * callers overwrite, such as ORDER_ID, MMY_PAY_TYPE and NOW_LOGIN_USER. USER_CODE and PAY_CODE
 * hold the same value, 0x19f, so a result callback cannot tell them apart by code. Of the two
 * PAYEOC codes, only "5" makes PaymentDevice add the xmlstr field.
 */
public class PaymentConstants {
	/** alixpay */
	public static final String MMY_PAY_TYPE_ALIX = "0";
	/** 移动mo9支付方式 */
	public static final String MMY_PAY_TYPE_MO9 = "3";
	/** 联通支付方式 */
	public static final String MMY_PAY_TYPE_19PAY = "4";
	/** payeoc */
	public static final String MMY_PAY_TYPE_PAYEOC = "5";
	/** payeoc */
	public static final String MMY_PAY_TYPE_PAYEOC2 = "13";
	/** mayi coin */
	public static final String MMY_PAY_TYPE_MAYICOIN = "6";
	/** junnet */
	public static final String MMY_PAY_TYPE_JUNNET = "12";
	/** union */
	public static final String MMY_PAY_TYPE_NEW_UNION = "8";
	/** mo9 */
	public static final String MMY_PAY_TYPE_NEW_MO9 = "14";
	
	/** wechat */
	public static final String MMY_PAY_TYPE_WECHAT = "10";
	
	
	
	
	/** 返回key */
	public final static String LOGIN_STATE = "login_state";

	/** 登录成功 */
	public final static String USER_LOGIN = "loginin";
	/** 登出 */
	public final static String USER_LOGINOUT = "loginout";

	/**
	 * These strings are the same as LOGINOUT_FAILED and LOGINOUT_SUCCESS, so a value comparison
	 * cannot tell a login result from a logout result.
	 */
	public final static String STATE_FAILED = "failed";

	/**
	 * Equal to LOGINOUT_SUCCESS, so either constant matches "success".
	 */
	public final static String STATE_SUCCESS = "success";
	/** 退出成功 */
	public final static String LOGINOUT_SUCCESS = "success";
	/** 退出失败 */
	public final static String LOGINOUT_FAILED = "failed";
	/** 悬浮窗 */
	public static final int FLOAT_REQUEST_CODE = 0x22b;
	/** 添加页面回传状态值 */
	public static int USER_CODE = 0x19f;
	/** 充值页面回传的状态值 */
	public static int PAY_CODE = 0x19f;
	/** 用户登录类型 */
	public static String USER_TYPE = "";
	/** sdk版本号 */
	public static String SDK_VERSIONNAME = "4.1.5";
	/** sdkVersionCode */
	public static String SDK_VERSIONCODE = String.valueOf(415);
	/** app Key */
	public static String MMY_APPKEY = "";
	/** mmy游戏 中心 appkey */
	public static String MMY_GAME_APPKEY = "";
	/** app名称 */
	public static String MMY_APP_NAME = "";
	/** 蚂蚁荣誉系统-用户区服 */
	public static String MMY_USER_AREA = "";
	/** 蚂蚁荣誉系统-用户名称 */
	public static String MMY_USER_NAME = "";
	/** 蚂蚁荣誉系统-用户等级 */
	public static int MMY_USER_LEVEL = 0;

	/** 是否是测试模式 */
	public static boolean MMY_TESTMODE = false;
	public static boolean MMY_ISPAY = false;
	/** 悬浮窗操作开关 */
	public static boolean MMY_IS_FLOAT_OPREATE = false;
	public static boolean MMY_IS_UCENTER_PAY = false;
	/** 是否启用蚂蚁支付 */

	public static boolean IS_SHOW_ALIPAY = true;

	/** 是否启用微信支付 */

	public static boolean IS_SHOW_WECHAT_PAY = true;

	/** 账号自动登录 */
	public static boolean isAuto2Login = true;
	/** 切换账号自动登录 */
	public static boolean isChangeAccountAutoToLogin = true;
	/** 用户登录需要存储的信息对象 保存用户密码和token值 改用多个table 存储 */
	public static List<UserBean> ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
	/** 蚂蚁币兑换人民币汇率 默认是 100 */
	public static double PELVODEX_PAY_EXCHANGE_RATE = 100;

	/** 官网找回密码服务是否可用 */
	public static boolean MMY_FIND_PASSWORD_IS_CAN_USE = true;
	/** 账号注销理由服务是否可用 */
	public static boolean MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;

	/** 是否启用论坛 false: 停用 ; true 启用 */
	public static boolean MMY_FORUM_IS_CAN_USE = false;
	/** app论坛地址 */
	public static String MMY_FORUM_URL = "";

	/** 用户是否设置过支付密码 0：未设置; 1：设置 */
	public static String PELVODEX_PAY_IS_SET_PAY_PASS = "0";

	/** 通常partner defined by ECP */
	public static String alixPartner = "";
	/** 卖家账户 */
	public static String alixSeller = "";
	/** 商户私钥 */
	public static String RSAPrivate = "";
	/** ECP公钥 */
	public static String RSAPublic = "";

	/**
	 * This starts as an empty UserBean rather than null. PaymentDevice still checks it for null
	 * and writes xuid as "" when the uid is null or blank.
	 */
	public static UserBean NOW_LOGIN_USER = new UserBean();

	/** 支付渠道类型 */
	public static String MMY_PAY_TYPE = "-1";

	/** 每次生成的订单号 */
	public static String ORDER_ID = null;
	/** 产品名称 */
	public static String PRODUCT_NAME = "";
	/** 产品价格 */
	public static String PRODUCT_PRICE = "0.00";
	/**
	 * This is a non-empty placeholder, so the description is never empty until a caller sets it.
	 */
	public static String PRODUCT_DESC = "未填写";

	/** 优(代)惠(金)券状态 */
	public static String COUPOU_STATUS = "-1";
	/** 优(代)惠(金)券ID */
	public static String COUPOU_ID = "";
	/** 用来存储启动线程下载的软件 */
	public static Map<String, GameInfoVo> SOFT_INSTALLING = new HashMap<String, GameInfoVo>();
	/**用来存储启动线程下载软件成功后 的软件info Vo实体*/
	public static Map<String, GameInfoVo> SOFT_INSTALLED_MAP = new HashMap<String, GameInfoVo>();
	/** 消息通知栏 id 列表 */
	public static List<Integer> NOTIFY_ID_LIST = new ArrayList<Integer>();
	/** 充值记录tab标识 */
	public static int CHARGE_RECORD_FLAG = 0;
	/** 消费记录tab标识 */
	public static int CONSUME_RECORD_FLAG = 1;

	/** 充值取消订单tab标识 */
	public static int TAB_PAY_FLAG = 0;
	/** 未付款订单tab标识 */
	public static int TAB_NO_PAY_FLAG = 1;

	/**
	 * 用来保存下载好的文件md5值 如果为空 说明尚未下载 若有值 说明已经下载后了apk文件 则用次值安装apk
	 * 执行升级操作
	 */
	public static String FILE_MD5 = null;

	/**
	 * Display name that goes with MMY_PAY_TYPE_MAYICOIN, code "6".
	 */
	public static final String MMY_PAY_NAME_MAYICOIN = "蚂蚁币支付";

	/** paymentpay 版本 */
	public static String PAYMENTPAY_VERSION = "2.7.16";
	/** paymentuserinfo 版本 */
	public static String PAYMENTUSERINFO_VERSION = "1.6.14";
}
