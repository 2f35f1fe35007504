/*
 * Parses a game's gift detail JSON into the game's id, icon and name, plus one ItemBean for each
 * JSON object in the "list" array. The nested ItemBean copies each gift's fields as raw strings.
 * The list is created once and is filled only in the constructor, in array order.
 */
package com.pelvodex.paymentmain.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏礼包条目详细信息 Bean
 *
 */
public class GameGiftDetailBean {

    public String apkid = "";
    public String apkicon = "";
    public String apkname = "";
    /**
     * The reference is final, so getList returns this same instance. Changes made through that
     * list change the bean.
     */
    public final List<ItemBean> list = new ArrayList<>();

    public String getApkid() {
        return apkid;
    }

    public String getApkicon() {
        return apkicon;
    }

    public String getApkname() {
        return apkname;
    }

    public List<ItemBean> getList() {
        return list;
    }

    /**
     * json must not be null, because it is used here without a check.
     */
    public GameGiftDetailBean(JSONObject json) {
        apkid = json.optString("apkid");
        apkicon = json.optString("apkicon");
        apkname = json.optString("apkname");

        // A missing or non-array "list" leaves list empty. Elements that are not JSON objects are
        // skipped, so [{...}, 5, {...}] produces two items.
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.optJSONObject(i);

                if (itemJson != null) {
                    list.add(new ItemBean(itemJson));
                }
            }
        }
    }


    /**
     * 礼包条目详细信息
     */
    public static class ItemBean {

        public String  gbid= "";
        public String  giftname= "";
        public String  desc= "";
        public String  lowertime= "";
        public String  type= "";
        public String  code_id= "";
        public String  code= "";
        public String  status= "";

        /**
         * A null json leaves all eight fields as empty strings.
         */
        public ItemBean(JSONObject json) {
            if (json != null) {
                gbid = json.optString("gbid");
                giftname = json.optString("giftname");
                desc = json.optString("desc");
                lowertime = json.optString("lowertime");
                type = json.optString("type");
                code_id = json.optString("code_id");
                code = json.optString("code");
                status = json.optString("status");
            }
        }

        public String getGbid() {
            return gbid;
        }

        public String getGiftname() {
            return giftname;
        }

        public String getDesc() {
            return desc;
        }

        public String getLowertime() {
            return lowertime;
        }

        public String getType() {
            return type;
        }

        public String getCode_id() {
            return code_id;
        }

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }
    }
}
