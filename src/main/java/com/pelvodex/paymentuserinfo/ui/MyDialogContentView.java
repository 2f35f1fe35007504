/*
 * Generic dialog body that inflates a frame with a top section, a content area and a row of up to
 * three buttons, and offers a setter for each part. Views passed to the single-argument addView go
 * into the content area, not into this layout. Each button setter sets text, listener and
 * visibility together. The negative and positive setters act on the first and third buttons.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;

public class MyDialogContentView
        extends LinearLayout
{
    public Button button1;
    public Button button2;
    public TextView titleView;
    public ImageView iconView;
    public View rootView = null;
    public Button button3 = null;
    public View buttonLayout = null;
    public LinearLayout topLayout;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;

    public MyDialogContentView(Context context)
    {
        super(context);
        // The service name is the value of Context.LAYOUT_INFLATER_SERVICE. The frame is inflated
        // with no parent, so its size comes from the addView below.
        this.rootView = ((LayoutInflater)context.getSystemService("layout_inflater"))
                .inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. This overload is not the overridden one, so
        // the frame goes into this layout itself. It must be attached before initViews searches
        // it.
        addView(this.rootView, -1, -2);
        initViews(context);
    }

    /**
     * Finds the frame's parts by resource name; contentLayout stays null until this runs, so the
     * single-argument addView must not be called before it.
     */
    public final void initViews(Context context) {
        this.iconView = ((ImageView)findViewById(ResourceUtil.getViewId("iv_paycenter_dialog_icon")));
        this.titleView = ((TextView)findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_title")));
        this.contentLayout = ((LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_content")));
        this.button1 = ((Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_1")));
        this.button2 = ((Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2")));
        this.button3 = ((Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_3")));
        this.buttonLayout = findViewById(ResourceUtil.getViewId("la_paycenter_dialog_button_layout"));
        this.topLayout = ((LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_top")));
        this.bottomLayout = ((LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom")));
    }

    /**
     * Only this overload is redirected; the other addView overloads still add to this LinearLayout
     * directly.
     */
    @Override
    public void addView(View view)
    {
        this.contentLayout.addView(view);
    }

    public void setAllButtonVisibility(int visibility)
    {
        // Shows or hides the whole button row at once, whatever each button's own visibility is.
        this.buttonLayout.setVisibility(visibility);
    }

    /**
     * button must be 1, 2 or 3, and any other value is ignored; resId is a background resource.
     */
    public void setButtonStyle(int button, int resId)
    {
        switch (button)
        {
            case 1:
                this.button1.setBackgroundResource(resId);
                break;
            case 2:
                this.button2.setBackgroundResource(resId);
                break;
            case 3:
                this.button3.setBackgroundResource(resId);
                break;
            default:
                break;
        }
    }

    /**
     * Has the same effect as setNegativeButton, since both drive button1.
     */
    public void setButton_1(int textId, View.OnClickListener listener)
    {
        this.button1.setText(textId);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(listener);
    }

    public void setButton_1(String text, View.OnClickListener listener)
    {
        this.button1.setText(text);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(listener);
    }

    public void setButton_2(int textId, View.OnClickListener listener)
    {
        this.button2.setText(textId);
        this.button2.setOnClickListener(listener);
        this.button2.setVisibility(View.VISIBLE);
    }

    public void setButton_2(String text, View.OnClickListener listener)
    {
        this.button2.setText(text);
        this.button2.setOnClickListener(listener);
        this.button2.setVisibility(View.VISIBLE);
    }

    /**
     * Has the same effect as setPositiveButton, since both drive button3.
     */
    public void setButton_3(int textId, View.OnClickListener listener)
    {
        this.button3.setText(textId);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(listener);
    }

    public void setButton_3(String text, View.OnClickListener listener)
    {
        this.button3.setText(text);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(listener);
    }

    public void setIcon(int resId)
    {
        this.iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable)
    {
        this.iconView.setImageDrawable(drawable);
    }

    public void setIconVisible(int visibility)
    {
        this.iconView.setVisibility(visibility);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener)
    {
        this.button1.setText(textId);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener)
    {
        this.button1.setText(text);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(listener);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener)
    {
        this.button3.setText(textId);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener)
    {
        this.button3.setText(text);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(listener);
    }

    public void setTitle(int textId)
    {
        this.titleView.setText(textId);
    }

    public void setTitle(String text)
    {
        this.titleView.setText(text);
    }

    public void setTitleVisible(int visibility)
    {
        // Toggles the whole top section, not just the title text.
        this.topLayout.setVisibility(visibility);
    }
}
