/*
 * Base activity that, when a subclass returns a non-empty name from getLayoutName, resolves the
 * layout through ResourceUtil, sets it as content, then calls onViewsBound and then onViewsReady.
 * With an empty name neither hook runs. Unlike ZeusBaseActivity, it does not register with
 * ActivityManager.
 */
package com.pelvodex.paymentmain.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvodex.ResourceUtil;

public class MMYBaseActivity extends Activity {
    public MMYBaseActivity(){}

    public  void onViewsBound() {
    }

    public void setLayoutByName(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(layoutName));
    }
    public String getLayoutName() {
        return "";
    }

    public void onViewsReady() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs below.
        this.requestWindowFeature(1);
        String layoutName = this.getLayoutName();
        if(!TextUtils.isEmpty(layoutName)) {
            this.setLayoutByName(layoutName);
            this.onViewsBound();
            this.onViewsReady();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
