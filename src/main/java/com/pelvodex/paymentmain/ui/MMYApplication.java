/*
 * Deprecated Application subclass that holds only two plugin name constants.
 */
package com.pelvodex.paymentmain.ui;

import android.app.Application;

@Deprecated
public class MMYApplication extends Application {
    public static final String PLUGIN_PAY = "mmyplugin_pay";
    public static final String PLUGIN_USERINFO = "mmyplugin_userinfo";
}
