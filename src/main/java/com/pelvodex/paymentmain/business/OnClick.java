package com.pelvodex.paymentmain.business;

public interface OnClick {
    void  onAccountLoggedClick(String uid);
    void onAccountOtherClick(String uid);
}
