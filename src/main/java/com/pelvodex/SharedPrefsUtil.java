/*
 * Reads and writes single values in one private SharedPreferences file, and the runtime type of
 * the value picks the typed getter or setter. Writes go through EditorApplyCompat, which prefers
 * apply() found by reflection and falls back to commit() when apply is missing or cannot be
 * invoked.
 */
package com.pelvodex;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 存取数据
 */
public class SharedPrefsUtil {

    /**
     * given an object value, get it from the shared preferences
     * @return object value
     */
    public static Object getPref(Context context,String key, Object defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(
                "doudou", Context.MODE_PRIVATE);

        // The type of the default value picks the getter, so the caller must pass a default of the
        // stored type; for example, calling getInt on a key stored as a String throws
        // ClassCastException. Any other default, including null, returns null without reading.
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }


    public static void putPref(Context context,String key, Object value) {
        SharedPreferences.Editor ed = context.getSharedPreferences(
                "doudou", Context.MODE_PRIVATE).edit();

        // Check if the object is one of the primitive objects
        if (value instanceof String) {
            ed.putString(key, (String) value);
        } else if (value instanceof Integer) {
            ed.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            ed.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            ed.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            ed.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString() text and has to be read back with a
            // String default; a null value throws NullPointerException here.
            ed.putString(key, value.toString());
        }

        EditorApplyCompat.applyOrCommit(ed);
    }




    public static class EditorApplyCompat {
        /**
         * The method is looked up once, when the class is initialized, and stays null if Editor
         * has no public apply method.
         */
        public static final Method applyMethod = findApplyMethod();

        public static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // fall through
            }
            return null;
        }

        /**
         * apply() updates memory at once and writes to disk in the background, while commit()
         * writes synchronously. Any reflection failure falls through to commit, and an exception
         * thrown inside apply arrives wrapped in InvocationTargetException, so it also ends in
         * commit.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            } catch (InvocationTargetException e) {
                // fall through
            }
            editor.commit();
        }

    }
}
