package com.pelvodex.paymentmain.business;

public interface IVerificationCallback {
    void onVerification(String close, String content,String result1,String result2);
}
