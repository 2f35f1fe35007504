/*
 * Stand-in for the UnionPay plugin's obfuscated tab widget com.unionpay.mobile.android.upwidget.h (UPPayPlugin
 * jar, not served by any registry). Only the static accessors that MultiClickDispatcher and
 * SwitchTabClickListener call: the click listeners (f, k), the current / previous / clicked tab indexes
 * (a, b, c) and the tab contents (d).
 */
package com.unionpay.mobile.android.upwidget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();
    private final ArrayList<View.OnClickListener> tabListeners = new ArrayList<View.OnClickListener>();
    private final List<Object> tabs = new ArrayList<Object>();
    private int current;
    private int selected;
    private int clicked;

    public static ArrayList<View.OnClickListener> f(h w) {
        return w.clickListeners;
    }

    public static ArrayList<View.OnClickListener> k(h w) {
        return w.tabListeners;
    }

    public static int a(h w) {
        return w.current;
    }

    public static void a(h w, int index) {
        w.current = index;
    }

    public static int b(h w) {
        return w.selected;
    }

    public static void b(h w, int index) {
        w.selected = index;
    }

    public static int c(h w) {
        return w.clicked;
    }

    public static List<Object> d(h w) {
        return w.tabs;
    }
}
