package com.pelvodex.paymentuserinfo.floatmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 悬浮球展开后的菜单：一行图标（可带标题），点击某项回调 onItemClick
 */
public class FloatMenuView extends LinearLayout {

    /**
     * 菜单点击回调
     */
    public interface OnMenuClickListener {
        //点击了第 index 项
        void onItemClick(int index, String title);

        //菜单关闭
        void dismiss();
    }

    public FloatMenuView(Context context, List<FloatMenuItem> items, int iconSize, boolean titleVisible,
                         Drawable background, final OnItemClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = iconSize / 5;
        setPadding(padding, padding / 2, padding, padding / 2);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final FloatMenuItem item = items.get(i);
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(VERTICAL);
            itemLayout.setGravity(Gravity.CENTER);
            itemLayout.setPadding(padding, 0, padding, 0);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(item.getIcon());
            itemLayout.addView(icon, new LayoutParams(iconSize, iconSize));
            if (titleVisible) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setTextColor(item.getTitleColor());
                title.setBackgroundColor(item.getBgColor());
                title.setGravity(Gravity.CENTER);
                itemLayout.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index, item.getTitle());
                }
            });
            addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 菜单项点击（由 FloatMenu 处理后再通知 OnMenuClickListener）
     */
    public interface OnItemClickListener {
        void onItemClick(int index, String title);
    }
}
