package com.pelvodex.paymentmain.business;

public  interface ILoginCallback {


    //登陆成功:(   参数  uid    )
    void onLoginSuccess(String msg);
    //登陆失败:
    void onLoginFail(String status, String msg);
}
