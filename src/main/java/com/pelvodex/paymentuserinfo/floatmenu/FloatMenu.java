package com.pelvodex.paymentuserinfo.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvodex.paymentmain.util.PaymentLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球菜单：一个可拖动、松手后贴边的悬浮图标，点击展开一行菜单项
 */
public class FloatMenu {

    public static final int LOCATION_LEFT = 0;
    public static final int LOCATION_RIGHT = 1;

    public final Context context;
    public final WindowManager windowManager;
    public final List<FloatMenuItem> items;
    public final FloatMenuView.OnMenuClickListener listener;
    public final boolean titleVisible;
    public final Drawable menuBackground;
    public final int logoSize;
    public final int touchSlop;

    public ImageView logoView;
    public WindowManager.LayoutParams logoParams;
    public FloatMenuView menuView;
    public WindowManager.LayoutParams menuParams;
    public boolean showing = false;
    public boolean menuOpen = false;
    public int location;

    public FloatMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        this.context = builder.context;
        this.listener = listener;
        this.items = builder.items;
        this.titleVisible = builder.titleVisible;
        this.location = builder.defaultLocation;
        if (!builder.drawBackground) {
            menuBackground = null;
        } else if (builder.backgroundDrawable != null) {
            menuBackground = builder.backgroundDrawable;
        } else {
            menuBackground = new ColorDrawable(builder.backgroundColor);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        logoSize = (int) (48 * dm.density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        logoView = new ImageView(context);
        logoView.setImageBitmap(builder.logo);
        logoView.setOnTouchListener(new LogoTouchListener());
        logoParams = createParams();
        logoParams.width = logoSize;
        logoParams.height = logoSize;
        logoParams.x = location == LOCATION_RIGHT ? dm.widthPixels - logoSize : 0;
        logoParams.y = dm.heightPixels / 4;
    }

    // 在 activity 中用应用窗口，否则用悬浮窗
    public final WindowManager.LayoutParams createParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * 显示悬浮球
     */
    public void show() {
        if (showing) {
            return;
        }
        try {
            windowManager.addView(logoView, logoParams);
            showing = true;
        } catch (Exception e) {
            PaymentLog.getInstance().E("FloatMenu", e);
        }
    }

    /**
     * 隐藏悬浮球和菜单
     */
    public void hide() {
        closeMenu();
        if (showing) {
            windowManager.removeView(logoView);
            showing = false;
        }
    }

    public final void openMenu() {
        if (menuOpen || !showing) {
            return;
        }
        menuView = new FloatMenuView(context, items, logoSize * 5 / 6, titleVisible, menuBackground,
                new FloatMenuView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index, String title) {
                        closeMenu();
                        listener.onItemClick(index, title);
                    }
                });
        menuParams = createParams();
        // 菜单展开在悬浮球旁边
        menuParams.gravity = Gravity.TOP | (location == LOCATION_RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        menuParams.x = logoSize;
        menuParams.y = logoParams.y;
        windowManager.addView(menuView, menuParams);
        menuOpen = true;
    }

    public final void closeMenu() {
        if (!menuOpen) {
            return;
        }
        windowManager.removeView(menuView);
        menuView = null;
        menuOpen = false;
        listener.dismiss();
    }

    // 松手后贴到最近的一边
    public final void snapToEdge() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (logoParams.x + logoSize / 2 < screenWidth / 2) {
            location = LOCATION_LEFT;
            logoParams.x = 0;
        } else {
            location = LOCATION_RIGHT;
            logoParams.x = screenWidth - logoSize;
        }
        windowManager.updateViewLayout(logoView, logoParams);
    }

    /**
     * 拖动悬浮球，点击展开或收起菜单
     */
    public class LogoTouchListener implements View.OnTouchListener {
        public float downX, downY;
        public int startX, startY;
        public boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = logoParams.x;
                    startY = logoParams.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                        closeMenu();
                    }
                    if (dragging) {
                        logoParams.x = startX + (int) dx;
                        logoParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(logoView, logoParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        snapToEdge();
                    } else if (menuOpen) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        snapToEdge();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * 构建悬浮球菜单
     */
    public static class Builder {
        public Context context;
        public Bitmap logo;
        public boolean drawBackground = false;
        public int backgroundColor;
        public Drawable backgroundDrawable;
        public List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
        public int defaultLocation = LOCATION_LEFT;
        public boolean titleVisible = true;

        public Builder() {
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawBackground(boolean drawBackground) {
            this.drawBackground = drawBackground;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder backgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder items(List<FloatMenuItem> items) {
            this.items = items;
            return this;
        }

        //0 贴左边，1 贴右边
        public Builder defaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public Builder titleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public FloatMenu build(FloatMenuView.OnMenuClickListener listener) {
            return new FloatMenu(this, listener);
        }
    }
}
