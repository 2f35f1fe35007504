package com.pelvodex.paymentuserinfo.bean;

import java.util.List;

/**
 * 游戏开服列表（/user/game/startservice），由Gson解析
 */
public class OpenServiceBean {

    public List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一次开服
     */
    public static class ListBean {
        public String name;  //服务器名称
        public String time;  //开服时间

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }
}
