/*
 * Shows a consent dialog until the user agrees. Agreeing stores a first-run flag, notifies the
 * PaymentCenterInstance jurisdiction callback and closes the dialog; declining ends the process.
 * onResume reads the stored flag, and once it is set it fires the callback and closes at once, so
 * later launches skip the dialog. On API 26 it uses reflection to drop the fixed orientation for
 * translucent or floating themes.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvodex.SharedPrefsUtil;
import com.pelvodex.paymentmain.ui.PaymentCenterInstance;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JurisdictionActivity extends ZeusBaseActivity {

    @Override
    public void onLayoutInflated() {
        ImageView noIv = (ImageView) findViewByName("noIv");
        ImageView yesIv = (ImageView) findViewByName("yesIv");

        noIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // System.exit(0) ends the whole process, so declining closes the app rather than
                // only this screen.
                System.exit(0);
                finish();
            }
        });

        yesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This stored flag is what onResume checks to skip the dialog on later launches.
                SharedPrefsUtil.putPref(JurisdictionActivity.this, "isFirst", true);

                // The callback is optional; with none registered, agreeing only stores the flag
                // and closes the dialog.
                if (PaymentCenterInstance.getInstance(JurisdictionActivity.this).getJurisdictionCallback() != null) {
                    PaymentCenterInstance.getInstance(JurisdictionActivity.this).getJurisdictionCallback().onAgree();
                }

                finish();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "jurisdiction_dialog_view";
    }

    //判断是否透明activity
    public final boolean isTranslucentActivity() {
        // Reads the internal Window styleable array and passes the theme's values to the hidden
        // ActivityInfo.isTranslucentOrFloating. Any reflection failure is logged and reported as
        // false, which is treated as opaque.
        boolean currentIsTranslucent = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            currentIsTranslucent = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentIsTranslucent;
    }

    //以反射的形式去掉屏幕旋转信息
    public final boolean resetScreenOrientation() {
        boolean resetOk = false;
        try {
            // Clears the orientation in this activity's own ActivityInfo, so the platform's
            // Activity.onCreate sees no fixed orientation. Returns false if the field cannot be
            // read or written.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            resetOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resetOk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because on Android 8.0 the platform's onCreate throws
        // for a translucent or floating activity that has a fixed orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentActivity()) {
                resetScreenOrientation();
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, orientation requests are dropped for translucent themes, matching the reset
        // done in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentActivity()) {
                return;
            }
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user has to pick one of the two buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isFirst defaults to false, so the dialog stays until agreement is stored. Once the flag
        // is true, every resume calls onAgree and closes.
        boolean isFirst = (boolean) SharedPrefsUtil.getPref(this, "isFirst", false);

        if (isFirst) {
            if (PaymentCenterInstance.getInstance(JurisdictionActivity.this).getJurisdictionCallback() != null) {
                PaymentCenterInstance.getInstance(JurisdictionActivity.this).getJurisdictionCallback().onAgree();
            }

            finish();
        }
    }
}
