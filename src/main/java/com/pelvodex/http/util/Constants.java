package com.pelvodex.http.util;

public class Constants {
    /** 连接到远程资源等待时间 */
    public static final int CONNECT_TIME_OUT = 5*1000;
    /** 等待超时 */
    public static final int READ_TIME_OUT = 5*1000;
    /** 连接失败，重新连接次数设定*/
    public static final int HTTP_CLIENT_REST_CONNECT_SUM = 1;
    }
