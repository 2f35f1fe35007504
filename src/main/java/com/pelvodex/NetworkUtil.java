/*
 * Two connectivity checks that query ConnectivityManager through the application context and log
 * each branch through PaymentLog. Both return false when the manager is unavailable.
 */
package com.pelvodex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvodex.paymentmain.util.PaymentLog;

public class NetworkUtil {
    /**
     * True only when an active network exists and reports isAvailable(). A null manager or no
     * active network yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final android.net.ConnectivityManager connectivitymanager = (android.net.ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
        PaymentLog.getInstance().d("checkNetIsCanUse");
        if (connectivitymanager == null) {
            PaymentLog.getInstance().d(
                    "manager == null");
        } else {
            final NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                PaymentLog.getInstance().d(
                        "networkinfo == null || !networkinfo.isAvailable()");
            } else {
                PaymentLog.getInstance().d("checkNetIsCanUse true");
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every network the manager reports and returns true at the first one whose type name
     * equals "WIFI" exactly and is connected. A null manager or a null array ends in false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (android.net.ConnectivityManager) context.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
        PaymentLog.getInstance().d("connectivity");
        if (cm != null) {
            PaymentLog.getInstance().d("connectivity !=null");
            NetworkInfo[] info = cm.getAllNetworkInfo();
            PaymentLog.getInstance().d("info");
            if (info != null) {
                PaymentLog.getInstance().d("info!=null,nfo.length:" + info.length);
                for (int i = 0; i < info.length; i++) {
                    PaymentLog.getInstance().d("info[i].getTypeName().equals(\"WIFI\"):" + info[i].getTypeName().equals("WIFI") + "info[i].isConnected()):" + info[i].isConnected());
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        PaymentLog.getInstance().d(" isWifiActive false");
        return false;
    }
}
