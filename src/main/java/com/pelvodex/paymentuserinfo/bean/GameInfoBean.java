package com.pelvodex.paymentuserinfo.bean;

import java.util.List;

/**
 * 本游戏可领取的礼包列表（/user/game/gameinfolist），由Gson解析
 */
public class GameInfoBean {

    public List<GameListBean> gameList;

    public List<GameListBean> getGameList() {
        return gameList;
    }

    /**
     * 一个礼包
     */
    public static class GameListBean {
        public String gbid;      //礼包id
        public String gbcodeid;  //礼包码
        public String name;      //礼包名称
        public String desc;      //礼包内容
        public String endtime;   //截止时间
        public String num;       //剩余数量
        public int status;       //1 已领取

        public String getGbid() {
            return gbid;
        }

        public String getGbcodeid() {
            return gbcodeid;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getNum() {
            return num;
        }

        public int getStatus() {
            return status;
        }
    }
}
