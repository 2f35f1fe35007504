package com.pelvodex.game;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The launcher activity as the SDK joins it, recording each callback the SDK gives it. */
public class RecordingMainActivity extends MainActivity {
    public final List<String> calls = new ArrayList<String>();
    public Intent lastTradeIntent;

    @Override
    public void onTradeSuccess(String type, int code, Intent intent) {
        calls.add("onTradeSuccess:" + type + ":" + code);
        lastTradeIntent = intent;
        super.onTradeSuccess(type, code, intent);
    }

    @Override
    public void onTradeFail(String type, int code, Intent intent) {
        calls.add("onTradeFail:" + type + ":" + code);
        lastTradeIntent = intent;
        super.onTradeFail(type, code, intent);
    }

    @Override
    public void onLoginSuccess(String userInfo) {
        calls.add("onLoginSuccess:" + userInfo);
        super.onLoginSuccess(userInfo);
    }

    @Override
    public void onLoginFail(String status, String error) {
        calls.add("onLoginFail:" + status);
        super.onLoginFail(status, error);
    }

    @Override
    public void onLogoutSuccess(String logoutInfo) {
        calls.add("onLogoutSuccess:" + logoutInfo);
        super.onLogoutSuccess(logoutInfo);
    }

    @Override
    public void onLogoutFail(String status) {
        calls.add("onLogoutFail:" + status);
        super.onLogoutFail(status);
    }

    @Override
    public void onVerification(String a, String b, String c, String d) {
        calls.add("onVerification:" + a + ":" + b + ":" + c + ":" + d);
        super.onVerification(a, b, c, d);
    }

    /** The first recorded call that starts with the prefix, or null. */
    public String call(String prefix) {
        for (String c : calls) {
            if (c.startsWith(prefix)) {
                return c;
            }
        }
        return null;
    }
}
