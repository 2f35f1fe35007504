/*
 * Stand-in for UnionPay's plugin launcher (UPPayAssistEx.startPayByJAR of the UPPayPlugin jar, not served by
 * any registry), kept under the name and package its caller NewUnionPayLayout imports.
 * startPay opens the plugin activity for the trade number (tn); the plugin answers through the calling
 * activity's onActivityResult. Mode "00" is production, "01" test.
 */
package com.pelvodex;

import android.app.Activity;
import android.content.Intent;

public final class PayLauncher {

    /** request code of the plugin activity */
    public static final int REQUEST_CODE = 10;

    /** started */
    public static final int PLUGIN_VALID = 0;
    /** bad arguments, nothing started */
    public static final int PLUGIN_NOT_STARTED = -1;

    private PayLauncher() {
    }

    public static int startPay(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                               String tn, String mode) {
        if (activity == null || payActivity == null || tn == null || tn.trim().length() == 0) {
            return PLUGIN_NOT_STARTED;
        }
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode == null ? "00" : mode);
        if (spId != null) {
            intent.putExtra("spId", spId);
        }
        if (sysProvider != null) {
            intent.putExtra("sysProvider", sysProvider);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
