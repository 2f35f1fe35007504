package com.pelvodex.paymentuserinfo.bean;

/**
 * 领取礼包上报（/user/game/amountreport）的返回结果，由Gson解析
 */
public class AmountreportBean {

    public int status;      //1 已领取过，0 本次领取
    public String message;  //提示标题
    public String code;     //礼包码

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
