/*
 * Holds one hot-activity entry on the gift list page. It copies the id, game id, icon, title,
 * period and detail URL from a JSON object as strings.
 */
package com.pelvodex.paymentmain.business.bean;

import org.json.JSONObject;

/**
 * 游戏礼包 列表页面，热门活动条目 Bean
 *
 */
public class GameHotActivity {

    public String id="";
    public String apkid="";
    public String apkicon="";
    public String title="";
    public String period="";
    public String detail_url="";

    public String getId() {
        return id;
    }

    public String getApkid() {
        return apkid;
    }

    public String getApkicon() {
        return apkicon;
    }

    public String getTitle() {
        return title;
    }

    public String getPeriod() {
        return period;
    }

    public String getDetail_url() {
        return detail_url;
    }

    /**
     * A null json keeps all fields as empty strings, and a missing key also yields an empty
     * string.
     */
    public GameHotActivity(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            apkid = json.optString("apkid");
            apkicon = json.optString("apkicon");
            title = json.optString("title");
            period = json.optString("period");
            detail_url = json.optString("detail_url");
        }
    }
}
