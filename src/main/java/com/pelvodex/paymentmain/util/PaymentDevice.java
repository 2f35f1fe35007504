/*
 * Gathers channel identifiers and device, app and network details for the payment module and packs
 * them into one JSON string for an order. The channel readers look in the app's own manifest
 * meta-data, in an installed market app's meta-data, or in files on external storage passed
 * through ContentDecoder.decode. getMMYDeviceInfo calls the other getters in turn, maps nulls to
 * empty strings, and reads the shared PaymentConstants for SDK version, app key and the logged-in
 * user. The packageName static is filled from the first context that reaches getChanelFromXmlNew
 * or getMMYDeviceInfo, and getVersionCode and getVersionName read it without filling it. Failures
 * are logged through PaymentLog rather than thrown.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pelvodex.ContentDecoder;
import com.pelvodex.FileBytesReader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentDevice {

	/**
	 * Package name of the host app, cached on first use; the shown code sets it only while it is
	 * null, so later calls keep the first value.
	 */
	public static String packageName;

	/**
	 * Returned by several getters when a value can't be read; it is public and not final, so
	 * changing it changes what each of those getters returns on failure.
	 */
	public static String error = "error";

	/** 渠道号 **/
	public static String channelId = "";

	/** ad.dat 数据的读取 */
	public static String getAdChannel(Context context) {
		// Starts empty, so a missing file or any read or decode exception yields "" rather than
		// null.
		String channel = "";
		try {
			// Resolved under the external storage root, so the result depends on that storage
			// being readable; a missing file leaves the channel empty.
			final File sb = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/system/android/ad/ad.dat");
			if (sb.exists()) {
				byte[] bytes = FileBytesReader.getInstance().readBytes(sb);

				// The bytes become a String in the platform default charset before decoding.
				channel = new String(bytes);
				channel = ContentDecoder.decode(channel);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}

		return channel;
	}

	/** my.dat 文件数据的读取 */
	public static String getMarketChannel(Context context) {
		// Here null is the "not found" result, unlike getAdChannel, which returns "".
		String marketChannel = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageManager pckManager = context.getPackageManager();
			// Only non-system packages are kept: a package whose flags have the FLAG_SYSTEM bit
			// set gives a nonzero AND and is skipped.
			List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
			List<String> sysPackages = new ArrayList<String>();
			if (packageInfo != null) {
				for (int i = 0; i < packageInfo.size(); i++) {
					PackageInfo pak = packageInfo.get(i);

					int flags = pak.applicationInfo.flags;
					if ((ApplicationInfo.FLAG_SYSTEM & flags) == 0) {
						sysPackages.add(pak.packageName);
					}
				}
			}
			// If the market package is among the user-installed ones, its manifest meta-data
			// supplies the channel; if it is absent or the entry is missing, the file fallback
			// below is tried.
			for (int i = 0, size = sysPackages.size(); i < size; i++) {
				String sysPack = sysPackages.get(i);
				if (sysPack.equals("com.pelvodex.market.ui")) {
					PackageInfo pak = packageManager.getPackageInfo(
							"com.pelvodex.market.ui",
							PackageManager.GET_META_DATA);
					// Bundle.getString returns null for a missing key, which leads to the file
					// fallback; if the app has no meta-data at all, metaData is null and the
					// exception makes the whole method return null without trying the file.
					marketChannel = pak.applicationInfo.metaData
							.getString("PELVODEX_CHANNELCODE");
				}
			}

			// Blank values count as missing, e.g. "  " trims to length 0, so the file on external
			// storage is read instead.
			if (marketChannel == null || marketChannel.trim().length() <= 0) {
				final File sc = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/system/android/mt/my.dat");
				if (sc.exists()) {
					byte[] bytes = FileBytesReader.getInstance()
							.readBytes(sc);

					marketChannel = new String(bytes);
					marketChannel = ContentDecoder.decode(marketChannel);
				}
			}

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
			// Any exception discards a partial result and the method returns null.
			marketChannel = null;
		}

		return marketChannel;
	}

	/** 渠道号的读取 */
	public static String getChanelFromXml(Context context) {

		// String.valueOf in getChanelFromXmlNew turns an absent meta-data value into the text
		// "null", which is mapped back to "" here.
		String channel = getChanelFromXmlNew(context);
		if ("null".equals(channel)) {
			channel = "";
		}

		return channel;
	}

	/** meta-data标签 数据的读取 */
	public static String getChanelFromXmlNew(Context context) {
		String channelFromXml = "";
		// The first context seen fixes packageName for every later call, including getVersionCode
		// and getVersionName.
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		try {
			if (context != null) {
				PackageManager packageManager = context.getPackageManager();

				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						packageName, PackageManager.GET_META_DATA);
				if (appInfo != null) {

					// String.valueOf keeps non-string meta-data as its text, e.g. an integer value
					// 1001 becomes "1001", and an absent key becomes "null".
					channelFromXml = String.valueOf(appInfo.metaData
							.get("MMY-PID"));

				}
			} else {
				PaymentLog.getInstance().d(
						"getUserIDXml--PleaseInitializeGEDeviceClass");

			}

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return channelFromXml;

	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionCode(Context context) {
		try {
			// Relies on packageName having been set by getChanelFromXmlNew or getMMYDeviceInfo
			// beforehand; any failure returns error.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			int code = info.versionCode;
			return String.valueOf(code);
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return error;
	}

	/**
	 * 获取当前应用的版本名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// On failure null is returned, not error as in getVersionCode; a null versionName becomes
		// the text "null" through String.valueOf.
		String versionName = null;
		try {

			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			String version = info.versionName;
			versionName = String.valueOf(version);

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return versionName;
	}

	/**
	 * 获取 imei 手机唯一标识 这里需要添加权限 READ_PHONE_STATE
	 * 
	 * @param context
	 * @return imei
	 */
	public static String getImei(Context context) {
		// Above API 28 the device id is not read at all and "" is returned.
		if (Build.VERSION.SDK_INT > 28) {
			return "";
		}
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// From API 23 the runtime permission is checked; 0 is
			// PackageManager.PERMISSION_GRANTED, so any other result returns "".
			if (Build.VERSION.SDK_INT >= 23) {
				if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
					return ""; // permission not granted
				}
			}
			// A null, empty or fixed placeholder id is reported as error instead of being
			// returned.
			if (tm.getDeviceId() == null) {
				return error;
			}
			if (tm.getDeviceId().length() == 0) {
				return error;
			}
			if (tm.getDeviceId().toLowerCase().equals("000000000000000")) {
				return error;
			}
			return tm.getDeviceId();
		} else {
			return error;
		}
	}

	/**
	 * 获取 WLAN MAC地址
	 * 
	 * @param context
	 * @return WLAN MAC地址
	 */
	public static String getWlanMacAddress(Context context) {
		// WifiManager is taken from the application context; a null or empty MAC gives error.
		if (context != null) {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info.getMacAddress() == null) {
				return error;
			}
			if (info.getMacAddress().length() == 0) {
				return error;
			}
			return info.getMacAddress();
		} else {
			return error;
		}
	}

	/**
	 * 获取手机操作 编码
	 * 
	 * @param context
	 * @return
	 */
	public static String getSimOperator(Context context) {
		// The carrier name is URL-encoded as UTF-8, e.g. "A B" becomes "A+B"; if encoding throws,
		// null is returned.
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String opeartor = phoneManager.getNetworkOperatorName();
		String result = null;
		try {
			result = URLEncoder.encode(opeartor, "UTF-8");
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return result;
	}

	/**
	 * 获取当前手机上已安装的蚂蚁相关应用包名 采用","分割
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageList(Context context) {
		// Builds a comma-terminated list of non-system packages whose names contain either fixed
		// substring, e.g. two matches give "a.x,b.y," and none gives ""; any exception gives null.
		String result = null;
		try {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> packageInfo = manager.getInstalledPackages(0);
			StringBuilder sb = new StringBuilder();
			for (PackageInfo info : packageInfo) {
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if (info.packageName.contains("pelvodex")
							|| info.packageName.contains("mmy")) {
						sb.append(info.packageName).append(",");
					}
				}
			}
			result = sb.toString();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return result;
	}

	/**
	 * 获取当前网络
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetType(Context context) {
		// Stays error when there is no active network or it is neither Wi-Fi nor mobile.
		String netType = error;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager m = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int type = m.getNetworkType();
				// Only GPRS, EDGE and UMTS get names; any other mobile type falls back to the
				// NetworkInfo subtype number as text, e.g. a subtype of 13 becomes "13".
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = "SIM-GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = "SIM-EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = "USIM-WCDMA";
					break;
				default:
					netType = "" + info.getSubtype();
					break;
				}
			}
		}

		PaymentLog.getInstance().d("netType=" + netType);

		return netType;
	}

	/**
	 * Each value is gathered first and then written with null mapped to "", so the JSON has the
	 * same keys whatever the device reports; any exception yields the literal "jsonerror" instead
	 * of JSON.
	 */
	public static String getMMYDeviceInfo(Context context, String orderid,
			String paytype, String productName, String money, String productDesc, String xmlStr) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		JSONObject obj = new JSONObject();
		String deviceInfo = null;
		try {
			PackageInfo packageInfo1 = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			String appname = (packageInfo1.applicationInfo.loadLabel(context
					.getPackageManager()).toString());

			String packagename = packageInfo1.packageName;

			String versionname = packageInfo1.versionName;

			int versioncode = packageInfo1.versionCode;

			String channelId = PaymentDevice.getChanelFromXml(context);
			
			String nettype = PaymentDevice.getNetType(context);

			String imei = PaymentDevice.getImei(context);

			String mac = PaymentDevice.getWlanMacAddress(context);

			String os = android.os.Build.VERSION.SDK;

			String operator = PaymentDevice.getSimOperator(context);

			String packagelist = PaymentDevice.getPackageList(context);

			// Uses the current user's uid only when it is non-null and not blank, e.g. a uid of "
			// " gives "".
			String xuid = ((PaymentConstants.NOW_LOGIN_USER != null)
					&& (PaymentConstants.NOW_LOGIN_USER.getUid() != null) && (PaymentConstants.NOW_LOGIN_USER
					.getUid().trim().length() > 0)) ? PaymentConstants.NOW_LOGIN_USER
					.getUid() : "";
			PaymentLog.getInstance().d(
					PaymentConstants.MMY_APPKEY + "\t" + channelId);
			obj.put("channelId", channelId == null ? "" : channelId);
			obj.put("productName", productName == null ? "" : productName);
			obj.put("productDesc", productDesc == null ? "" : productDesc);
			obj.put("nettype", nettype == null ? "" : nettype);
			obj.put("appname", appname == null ? "" : appname);
			obj.put("packagename", packagename == null ? "" : packagename);
			obj.put("versionname", versionname == null ? "" : versionname);
			// A versioncode of -1 is written as "" rather than as a number.
			obj.put("versioncode",
					versioncode == -1 ? "" : Integer.valueOf(versioncode));
			obj.put("imei", imei == null ? "" : imei);
			obj.put("mac", mac == null ? "" : mac);
			obj.put("os", os == null ? "" : os);
			obj.put("operator", operator == null ? "" : operator);
			obj.put("phonemodels", "HM NOTE");
			obj.put("packagelist", packagelist == null ? "" : packagelist);
			obj.put("sdkversion",
					PaymentConstants.SDK_VERSIONNAME == null ? ""
							: PaymentConstants.SDK_VERSIONNAME);
			obj.put("appkey",
					PaymentConstants.MMY_APPKEY == null ? ""
							: PaymentConstants.MMY_GAME_APPKEY);
			obj.put("paystatus", "success");
			// 订单完成后,回传订单
			obj.put("orderid", orderid == null ? "" : orderid);
			obj.put("paytype", paytype == null ? "" : paytype);
			obj.put("money", money == null ? "" : money);
			obj.put("xuid", xuid);
			// xmlstr is added only for pay type "5" (MMY_PAY_TYPE_PAYEOC), not for "13";
			// org.json's put with a null value removes the key, so a null xmlStr leaves it out.
			if (paytype != null && paytype.equals(PaymentConstants.MMY_PAY_TYPE_PAYEOC)) {
				obj.put("xmlstr", xmlStr);
			}
			deviceInfo = obj.toString();
		} catch (Exception exe) {
			PaymentLog.getInstance().E("PaymentDevice", exe);
			deviceInfo = "jsonerror";
		}
		PaymentLog.getInstance().i("deviceInfo:" + deviceInfo);
		return deviceInfo;
	}

	/**
	 * Same JSON as the seven-argument overload plus couponid; the two bodies are copies, so a
	 * change to the field set has to be made in both.
	 */
	public static String getMMYDeviceInfo(Context context, String orderid,
			String paytype, String productName, String money,
			String productDesc, String xmlStr,String couponId) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		JSONObject obj = new JSONObject();
		String deviceInfo = null;
		try {
			PackageInfo packageInfo1 = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			String appname = (packageInfo1.applicationInfo.loadLabel(context
					.getPackageManager()).toString());

			String packagename = packageInfo1.packageName;

			String versionname = packageInfo1.versionName;

			int versioncode = packageInfo1.versionCode;

			String channelId = PaymentDevice.getChanelFromXml(context);
			
			String nettype = PaymentDevice.getNetType(context);

			String imei = PaymentDevice.getImei(context);

			String mac = PaymentDevice.getWlanMacAddress(context);

			String os = android.os.Build.VERSION.SDK;

			String operator = PaymentDevice.getSimOperator(context);

			String packagelist = PaymentDevice.getPackageList(context);

			String xuid = ((PaymentConstants.NOW_LOGIN_USER != null)
					&& (PaymentConstants.NOW_LOGIN_USER.getUid() != null) && (PaymentConstants.NOW_LOGIN_USER
					.getUid().trim().length() > 0)) ? PaymentConstants.NOW_LOGIN_USER
					.getUid() : "";
			PaymentLog.getInstance().d(
					PaymentConstants.MMY_APPKEY + "\t" + channelId);
			obj.put("channelId", channelId == null ? "" : channelId);
			obj.put("productName", productName == null ? "" : productName);
			obj.put("productDesc", productDesc == null ? "" : productDesc);
			obj.put("nettype", nettype == null ? "" : nettype);
			obj.put("appname", appname == null ? "" : appname);
			obj.put("packagename", packagename == null ? "" : packagename);
			obj.put("versionname", versionname == null ? "" : versionname);
			obj.put("versioncode",
					versioncode == -1 ? "" : Integer.valueOf(versioncode));
			obj.put("imei", imei == null ? "" : imei);
			obj.put("mac", mac == null ? "" : mac);
			obj.put("os", os == null ? "" : os);
			obj.put("operator", operator == null ? "" : operator);
			obj.put("phonemodels", "HM NOTE");
			obj.put("packagelist", packagelist == null ? "" : packagelist);
			obj.put("sdkversion",
					PaymentConstants.SDK_VERSIONNAME == null ? ""
							: PaymentConstants.SDK_VERSIONNAME);
			obj.put("appkey",
					PaymentConstants.MMY_APPKEY == null ? ""
							: PaymentConstants.MMY_GAME_APPKEY);
			obj.put("paystatus", "success");
			// 订单完成后,回传订单
			obj.put("orderid", orderid == null ? "" : orderid);
			obj.put("paytype", paytype == null ? "" : paytype);
			obj.put("money", money == null ? "" : money);
			obj.put("xuid", xuid);
			// couponId is not mapped to "", so with org.json a null value leaves the couponid key
			// out.
			obj.put("couponid",couponId);
			if (paytype != null && paytype.equals(PaymentConstants.MMY_PAY_TYPE_PAYEOC)) {
				obj.put("xmlstr", xmlStr);
			}
			deviceInfo = obj.toString();
		} catch (Exception exe) {
			PaymentLog.getInstance().E("PaymentDevice", exe);
			// "jsonerror" marks failure in place of null, so callers always get a non-null string.
			deviceInfo = "jsonerror";
		}
		PaymentLog.getInstance().i("deviceInfo:" + deviceInfo);
		return deviceInfo;
	}

}
