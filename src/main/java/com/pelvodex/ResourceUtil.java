/*
 * Looks up resource ids by name and type in the host application's package, so code can reference
 * resources without generated R constants. init must run before any lookup, because every getter
 * reads the static context.
 */
package com.pelvodex;

import android.content.Context;

public class ResourceUtil {
    public static Context context;

    public static void init(Context c) {
        // Only the first call takes effect and later contexts are ignored. Keeping the application
        // context avoids holding on to an activity.
        if (context == null) {
            context = c.getApplicationContext();
        }
    }


    public static int getAnimId(String resName) {
        return getResourceId(resName, "anim");
    }

    public static int getColorId(String resName) {
        return getResourceId(resName, "color");
    }

    public static int getDimenId(String resName) {
        return getResourceId(resName, "dimen");
    }

    public static int getDrawableId(String resName) {
        return getResourceId(resName, "drawable");
    }

    public static int getLayoutId(String resName) {
        return getResourceId(resName, "layout");
    }

    public static int getMipmapId(String resName) {
        return getResourceId(resName, "mipmap");
    }

    public static int getStringId(String resName) {
        return getResourceId(resName, "string");
    }

    public static int getStyleId(String resName) {
        return getResourceId(resName, "style");
    }

    public static int getViewId(String resName) {
        return getResourceId(resName, "id");
    }

    public static int getResourceId(String resName, String resType) {
        // getIdentifier returns 0 when no resource matches the name and type; for example,
        // getColorId with an unknown name yields 0.
        return context.getResources().getIdentifier(resName, resType, getPackageName());
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
