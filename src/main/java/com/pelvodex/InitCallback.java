package com.pelvodex;

/**
 * 银联卡引擎（UPCardEngine）初始化结果回调
 */
public interface InitCallback {

    void onInitSuccess();

    void onInitFailed();
}
