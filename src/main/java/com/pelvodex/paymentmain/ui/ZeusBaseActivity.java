/*
 * Base activity that registers each instance with the shared ActivityManager in onCreate and
 * removes it in onDestroy. When a subclass returns a non-empty layout name, onCreate resolves it
 * through ResourceUtil, sets it as content, then calls onLayoutInflated and then onViewsReady.
 */
package com.pelvodex.paymentmain.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvodex.ActivityManager;
import com.pelvodex.ResourceUtil;

public class ZeusBaseActivity extends Activity {
    public ZeusBaseActivity() {
    }

    public <V extends View> V findViewByName(String viewName) {
        // Resolves the view id by name and casts to the type the caller expects, so a wrong type
        // fails with ClassCastException at the caller.
        return (V) findViewById(ResourceUtil.getViewId(viewName));
    }

    public void onLayoutInflated() {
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
        // A window feature must be requested before setContentView, which runs further down.
        this.requestWindowFeature(1);
        String layoutName = this.getLayoutName();
        ActivityManager.getInstance().addActivity(this);
        // With the default empty name, no layout is set and neither hook runs.
        if(!TextUtils.isEmpty(layoutName)) {
            this.setLayoutByName(layoutName);
            this.onLayoutInflated();
            this.onViewsReady();
        }

    }

    @Override
    public void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
