/*
 * Shared logger, created on first request, whose methods forward to android.util.Log under fixed
 * tags only while PaymentConstants.MMY_TESTMODE is true; otherwise every call does nothing.
 */
package com.pelvodex.paymentmain.util;

import android.util.Log;

public class PaymentLog {
	public static PaymentLog instance;

	public static PaymentLog getInstance() {
		if (instance == null) {
			instance = new PaymentLog();
		}
		return instance;
	}

	/**
	 * The throwable is passed along so its stack trace is logged too.
	 */
	public void E(String tag, Throwable e) {
		if (PaymentConstants.MMY_TESTMODE)
			Log.e("MMYPAY_THROWABLE", tag + " / " + e.getMessage(), e);
	}

	public void d(String message) {
		if (PaymentConstants.MMY_TESTMODE)
			Log.d("MMYPAY_DEBUG", message);
	}

	public void i(String message) {
		if (PaymentConstants.MMY_TESTMODE)
			Log.i("MMYPAY_INFO", message);
	}

	public void v(String message) {
		if (PaymentConstants.MMY_TESTMODE)
			Log.v("MMYPAY_VERBOSE", message);
	}

	public void w(String message) {
		if (PaymentConstants.MMY_TESTMODE)
			Log.w("MMYPAY_WARN", message);
	}
}
