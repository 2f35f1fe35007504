/*
 * Holds a coupon response: an integer status, a message, and a data part with one coupon summary
 * and a list of coupons. Each list entry also carries an isClick flag that the UI can set.
 */
package com.pelvodex.paymentpay.vo;

import java.io.Serializable;
import java.util.List;

public class CouponBean implements Serializable{

    public DataBean data;
    /**
     * getStatus returns this field, so status checks on the outer bean read xsta.
     */
    public int xsta;
    public String message;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return xsta;
    }

    public static class DataBean implements Serializable{

        /**
         * Read through getCouponInfo; it holds one coupon's value, status and id.
         */
        public CouponInfoBean coupon_info;
        public List<ListBean> list;

        public CouponInfoBean getCouponInfo() {
            return coupon_info;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class CouponInfoBean implements Serializable{
           public String value;
           /**
            * This status is a String, unlike the outer bean's int status, so it must be compared
            * as text.
            */
           public String status;
           public String id;

            public String getStatus() {
                return status;
            }

            public String getValue() {
                return value;
            }
        }

        public static class ListBean implements Serializable{

            public String coupon;
            public String id;
            public String date;
            public String desc;
            public String status;
            /**
             * Starts false for every entry and is changed only through setClick, so it marks UI
             * selection rather than server data.
             */
            public boolean isClick = false;

            public String getCoupon() {
                return coupon;
            }

            public void setClick(boolean click) {
                isClick = click;
            }

            public String getDate() {
                return date;
            }

            public String getDesc() {
                return desc;
            }

            public String getId() {
                return id;
            }

            public String getStatus() {
                return status;
            }

            public boolean isClick() {
                return isClick;
            }
        }
    }
}
