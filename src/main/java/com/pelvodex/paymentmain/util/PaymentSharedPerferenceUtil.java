/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. The static fields
 * sharedPerences and editor are set by initShared, which getInstance calls with PAYMENT_PERFERENCE
 * when it first creates the instance. Getters read straight from the preferences. Putters write
 * through the single shared editor and commit at once. Because the fields are static, calling
 * initShared again with another file name points every reader and writer at that file, the
 * existing instance included. Before any initialization both fields are null, so calls throw
 * NullPointerException.
 */
package com.pelvodex.paymentmain.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PaymentSharedPerferenceUtil {

    /**
     * These are shared by every instance and replaced by each initShared call.
     */
    public static SharedPreferences sharedPerences = null;
    public static SharedPreferences.Editor editor = null;
    public static PaymentSharedPerferenceUtil instance = null;
    
    /**
     * 本sdk的存储的配置文件名
     */
    public static final String PAYMENT_PERFERENCE = "payment_perference";
    /**
     * 用户列表的存放key
     */
    public static final String USER_LIST = "user_list";
	/**
	 * 存放蚂蚁币的一个key
	 */
	public static final String MAYI_COIN_KEY = "coin_pri_key";
    
    
    /**
     * Only the Context of the first call is used to open the file; later Contexts are ignored.
     */
    public static PaymentSharedPerferenceUtil getInstance(Context context) {
	if (instance == null) {
	    synchronized (PaymentSharedPerferenceUtil.class) {
		instance = new PaymentSharedPerferenceUtil();
		// The file name is always PAYMENT_PERFERENCE here, whatever initShared was given before.
		PaymentSharedPerferenceUtil.initShared(context,
			PaymentSharedPerferenceUtil.PAYMENT_PERFERENCE);
	    }
	}
	return instance;
    }

    /**
     * 初始化存储用的SharedPerferences
     * 
     * @param context
     *            用于获取SharedPerferences的上下文。
     * @param key
     *            存储文件的名的key。
     */
    public static void initShared(Context context, String key) {
	sharedPerences = context
		.getSharedPreferences(key, Context.MODE_PRIVATE);
	// One editor is reused by every write, so each put goes through this same object.
	editor = sharedPerences.edit();
    }

    public void clear() {
	// Removes every key in the file currently opened and commits.
	editor.clear().commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
	// Returns defValue when the key is missing. SharedPreferences throws ClassCastException if the
	// stored value has another type.
	return sharedPerences.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
	return sharedPerences.getFloat(key, defValue);
    }

    public int getInteger(String key, int defValue) {
	return sharedPerences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
	return sharedPerences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
	return sharedPerences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean data) {
	// commit() writes on the calling thread before returning, so heavy use on the UI thread blocks
	// it.
	editor.putBoolean(key, data).commit();
    }

    public void putFloat(String key, float data) {
	editor.putFloat(key, data).commit();
    }

    public void putInteger(String key, int data) {
	editor.putInt(key, data).commit();
    }

    public void putLong(String key, long data) {
	editor.putLong(key, data).commit();
    }

    public void putMap(String key, Map<String, String> data) {
    }

    public void putString(String key, String data) {
	editor.putString(key, data).commit();
    }

}
