package com.pelvodex.paymentmain.business;

public interface JurisdictionCallback {
     void onAgree();
     void onAfterConsent();
}
