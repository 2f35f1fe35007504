package com.pelvodex.paymentuserinfo.floatmenu;

import android.graphics.Bitmap;

/**
 * 悬浮菜单的一项：标题、标题颜色、标题底色和图标
 */
public class FloatMenuItem {

    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;

    public FloatMenuItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
