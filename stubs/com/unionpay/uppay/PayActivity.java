/*
 * Stand-in for UnionPay's payment plugin activity com.unionpay.uppay.PayActivity (UPPayPlugin jar, not
 * served by any registry). Its caller NewUnionPayLayout only hands PayActivity.class to PayLauncher.startPay;
 * the result goes back to the starting activity's onActivityResult as the extra "pay_result"
 * ("success" / "fail" / "cancel"), which MMYPayMain reads.
 * The user leaves the plugin without paying: the answer is "cancel" ("fail" when no tn came). Only a test's
 * own call to setUserPays(true) makes it answer "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static volatile boolean userPays = false;

    /** Test hook: true = the user pays the order; false (default) = the user cancels. */
    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        String result;
        if (tn == null || tn.trim().length() == 0) {
            result = "fail";
        } else {
            result = userPays ? "success" : "cancel";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
