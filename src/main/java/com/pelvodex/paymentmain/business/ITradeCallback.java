package com.pelvodex.paymentmain.business;

import android.content.Intent;

public interface ITradeCallback {
    //成功(订单号)
    void onTradeSuccess(String orderNum,int tradetType,Intent data);
    //失败
    void onTradeFail(String orderNum,int tradetType,Intent data);
}
