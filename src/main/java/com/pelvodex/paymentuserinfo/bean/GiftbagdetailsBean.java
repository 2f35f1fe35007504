package com.pelvodex.paymentuserinfo.bean;

/**
 * 礼包详情（/user/game/giftbagdetails），由Gson解析
 */
public class GiftbagdetailsBean {

    public ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        public String icon;          //图标地址
        public String name;          //礼包名称
        public String event;         //活动
        public String rate;          //剩余百分比，如 "35%"
        public String desc;          //礼包内容
        public String condition;     //领取条件
        public String date;          //有效期
        public String receiveState;  //"0" 没领取
        public String code;          //已领取的礼包码

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getEvent() {
            return event;
        }

        public String getRate() {
            return rate;
        }

        public String getDesc() {
            return desc;
        }

        public String getCondition() {
            return condition;
        }

        public String getDate() {
            return date;
        }

        public String getReceiveState() {
            return receiveState;
        }

        public String getCode() {
            return code;
        }
    }
}
