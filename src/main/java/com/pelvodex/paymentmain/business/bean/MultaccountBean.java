/*
 * Models a multi-account switching response: a message, an integer xsta, and an XinfoBean holding
 * two lists. One list is of logged accounts and the other of other accounts. Every class here
 * holds plain fields with getters and setters and has no parsing or checking of its own. Each
 * class implements Serializable, so a whole response, lists included, can be serialized in one
 * piece.
 */
package com.pelvodex.paymentmain.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 多账号切换 对应的Bean
 *
 */
public class MultaccountBean implements Serializable {

    /**
     * Until set, message and xinfo are null and xsta is 0.
     */
    public String message;
    public XinfoBean xinfo;
    public int xsta;

    public String getMessage() {
        return message;
    }

    public XinfoBean getXinfo() {
        return xinfo;
    }

    public int getXsta() {
        return xsta;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setXinfo(XinfoBean xinfo) {
        this.xinfo = xinfo;
    }

    public void setXsta(int xsta) {
        this.xsta = xsta;
    }

    /**
     * The nested beans also implement Serializable, because serializing MultaccountBean walks into
     * xinfo and into every list element. A non-serializable element would throw
     * NotSerializableException.
     */
    public static class XinfoBean implements Serializable{
        /**
         * Either list stays null if it is never set, so callers must check before iterating.
         */
        public List<LoggedAccountBean> logged_account;
        public List<OtherAccountBean> other_account;

        public List<LoggedAccountBean> getLogged_account() {
            return logged_account;
        }

        public List<OtherAccountBean> getOther_account() {
            return other_account;
        }

        public void setLogged_account(List<LoggedAccountBean> logged_account) {
            this.logged_account = logged_account;
        }

        public void setOther_account(List<OtherAccountBean> other_account) {
            this.other_account = other_account;
        }

        /**
         * LoggedAccountBean and OtherAccountBean hold the same three string fields but are
         * separate types. A list of one cannot be passed to the other list's setter. lastlogintime
         * is kept as text and never parsed.
         */
        public static class LoggedAccountBean implements Serializable{
            public String lastlogintime;
            public String uid;
            public String username;

            public String getLastlogintime() {
                return lastlogintime;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public void setLastlogintime(String lastlogintime) {
                this.lastlogintime = lastlogintime;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        public static class OtherAccountBean implements Serializable{
            public String lastlogintime;
            public String uid;
            public String username;

            public String getLastlogintime() {
                return lastlogintime;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public void setLastlogintime(String lastlogintime) {
                this.lastlogintime = lastlogintime;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
