/*
 * An EditText that shows a delete icon on its right while it is focused and holds text, and clears
 * itself when a touch ends over its rightmost 50 pixels. Each text change and each focus change
 * runs updateClearIcon, which also sets the font to 14dp when the content is blank and to 18dp
 * otherwise. The firstFocus flag keeps the icon hidden for one update, first at construction and
 * again at the first focus change, because updateClearIcon resets it to false every time it runs.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelvodex.ResourceUtil;

public class EditTextWithDel extends EditText {

    public Drawable deleteIcon;
    public Paint textPaint;
    /**
     * Stays true only until the next updateClearIcon call; initView makes that call at the end of
     * construction.
     */
    public boolean firstFocus = true;
    public Context context;
    /**
     * Never assigned here, so the hiding branch passes null and removes the right drawable.
     */
    public Drawable defaultDrawable;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Counts every focus change, gains and losses alike; only the value zero is checked, and it
     * marks the very first change.
     */
    public int focusCount;

    public final void initView() {
        System.out.println("init");
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24f);
        deleteIcon = context.getResources().getDrawable(ResourceUtil.getDrawableId("pay_usercenter_icon_delete"));
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // The static helper only forwards to updateClearIcon on this view.
                refreshClearIcon(EditTextWithDel.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }
        });
        // Sets the initial text size and uses up the firstFocus flag before any focus arrives.
        updateClearIcon();
    }

    public final void updateClearIcon() {

        CharSequence content = this.getText();
        // Whitespace-only text counts as blank, so "  " gets 14dp even though length() is 2 and
        // the icon check below can pass.
        if (content == null || content.toString().trim().equals("")) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        // Example: with the text "ab", the icon shows after the first focus change if the view is
        // focused; on that first change itself, or when unfocused, the default drawable is used.
        if (this.length() >= 1 && this.isFocused() && !firstFocus) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, deleteIcon, null);// 设置清除按钮到EditText的右边

        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, defaultDrawable, null);// 去除清除按钮

        }

        this.firstFocus = false;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // The first focus change sets firstFocus again, so the icon stays hidden until the next
        // text edit or focus change.
        if (focusCount == 0) {
            firstFocus = true;
        }
        focusCount++;
        updateClearIcon();
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public static void refreshClearIcon(EditTextWithDel editTextWithDel) {
        editTextWithDel.updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.deleteIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Raw coordinates are screen-based, which matches the rectangle filled by
                // getGlobalVisibleRect.
                int eventX = (int) event.getRawX();

                int eventY = (int) event.getRawY();

                Rect rect = new Rect();

                getGlobalVisibleRect(rect);
                // Narrows the hit area to the last 50 pixels of the visible width, whether or not
                // the icon is currently drawn.
                rect.left = rect.right - 50;
                if (rect.contains(eventX, eventY)) {
                    // setText triggers the watcher, which shrinks the font and hides the icon; the
                    // event still goes to super afterwards for normal touch handling.
                    this.setText("");
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }
        }
        return super.onTouchEvent(event);
    }


}
