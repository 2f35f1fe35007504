package com.pelvodex;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * 用来装载便利的
 */
public class DialogAndJsonUtil {


    /**
     * Splits str on the split regex into key=value pieces. The key is the text before a piece's
     * first '=' and the value is everything after it, so "a=1&b=x=y" with "&" gives {a:1, b:x=y}.
     * Repeated keys keep the last value. A piece without '=' throws inside, which returns the keys
     * parsed so far.
     */
    public static JSONObject parseQuery(String str, String split) {
        JSONObject result = new JSONObject();
        try {
            //建立json结构
            String arr[] = str.split(split);
            for (int i = 0; i < arr.length; i++) {
                String arr2[] = arr[i].split("=");
                //解析数据
                result.put(arr2[0], arr[i].substring(arr2[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 弹出个系统的AlertDialog
     */
    public static void showAlertDialog(Context context, String title, String msg, int drawableResourceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(drawableResourceId);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.show();
    }
}
