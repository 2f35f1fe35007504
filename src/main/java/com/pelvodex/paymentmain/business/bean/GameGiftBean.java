/*
 * Holds one game gift entry parsed from a JSON object, along with a progress bar and list position
 * that the caller attaches later. It can copy itself into a GameInfoVo, which carries the download
 * URL, package name, progress bar and position onward. It also turns its status code into a
 * drawable resource id. Text fields are stored exactly as the server sends them, with no checks.
 */
package com.pelvodex.paymentmain.business.bean;

import android.widget.ProgressBar;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.vo.GameInfoVo;

import org.json.JSONObject;

/**
 * 游戏礼包条目 Bean
 *
 */
public class GameGiftBean {

    /**
     * Every text field starts as an empty string. A null JSON therefore leaves no null field, so
     * wrapperToGameInfo can call replace on downurl and getStatusButtonRes can switch on status
     * without a NullPointerException.
     */
    public String apkid = "";
    public String apkicon = "";
    public String apkname = "";
    public String apkpackage = "";
    public String status = "";
    public String gift_nums = "";
    public String buttion_txt = "";
    public String downurl = "";

    public String getApkid() {
        return apkid;
    }

    public String getApkicon() {
        return apkicon;
    }

    public String getApkname() {
        return apkname;
    }

    public String getApkpackage() {
        return apkpackage;
    }

    public String getStatus() {
        return status;
    }

    public String getGift_nums() {
        return gift_nums;
    }

    public String getButtion_txt() {
        return buttion_txt;
    }

    public String getDownurl() {
        return downurl;
    }

    /**
     * These two fields are not read from JSON. Callers set them through the setters, and
     * wrapperToGameInfo passes them into the GameInfoVo.
     */
    public ProgressBar progressBar;
    public int position;

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A null json keeps every default empty string. A key missing from the JSON also yields an
     * empty string from optString.
     */
    public GameGiftBean(JSONObject json) {
        if (json != null) {
            apkid = json.optString("apkid");
            apkicon = json.optString("apkicon");
            apkname = json.optString("apkname");

            apkpackage = json.optString("apkpackage");
            status = json.optString("status");
            gift_nums = json.optString("gift_nums");
            buttion_txt = json.optString("buttion_txt");
            downurl = json.optString("downurl");
        }
    }

    public GameInfoVo wrapperToGameInfo() {
        GameInfoVo gameInfoVo = new GameInfoVo();
        // An apkid that is not a whole number, such as "" or "12a", gives a softID of -1. An apkid
        // of "123" gives 123.
        int softID;
        try {
            softID = Integer.parseInt(apkid);
        } catch (NumberFormatException e) {
            softID = -1;
        }
        gameInfoVo.setSoftID(softID);
        gameInfoVo.setAppIconUrl(apkicon);
        gameInfoVo.setAppName(apkname);
        gameInfoVo.setAppIntroduction("");
        //用apku 替换apkuu
        String url = downurl.replace("apkuu", "apku");
        gameInfoVo.setAppUrl(url);
        gameInfoVo.setSoftPack(apkpackage);
        gameInfoVo.setProgressBar(progressBar);
        gameInfoVo.setPosition(position);
        return gameInfoVo;
    }

    /**
     * 根据状态获得对应的图标样式
     */
    public int getStatusButtonRes() {
        // Status "1" maps to the can-get drawable and "2" to the already-got drawable. Any other
        // value, including an empty string, returns -1.
        int res;
        switch (status) {
            case "1":
                res = ResourceUtil.getDrawableId("mmy_gift_state_can_get");
                break;
            case "2":
                res = ResourceUtil.getDrawableId("mmy_gift_state_already_get");
                break;
            default:
                res = -1;
                break;
        }
        return res;
    }

}
