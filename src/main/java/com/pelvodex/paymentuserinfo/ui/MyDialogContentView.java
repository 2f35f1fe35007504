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

    public MyDialogContentView(Context paramContext)
    {
        super(paramContext);
        this.rootView = ((LayoutInflater)paramContext.getSystemService("layout_inflater"))
                .inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null);
        addView(this.rootView, -1, -2);
        initViews(paramContext);
    }

    public final void initViews(Context paramContext) {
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

    @Override
    public void addView(View paramView)
    {
        this.contentLayout.addView(paramView);
    }

    public void setAllButtonVisibility(int paramInt)
    {
        this.buttonLayout.setVisibility(paramInt);
    }

    public void setButtonStyle(int paramInt1, int paramInt2)
    {
        switch (paramInt1)
        {
            case 1:
                this.button1.setBackgroundResource(paramInt2);
                break;
            case 2:
                this.button2.setBackgroundResource(paramInt2);
                break;
            case 3:
                this.button3.setBackgroundResource(paramInt2);
                break;
            default:
                break;
        }
    }

    public void setButton_1(int paramInt, View.OnClickListener paramOnClickListener)
    {
        this.button1.setText(paramInt);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(paramOnClickListener);
    }

    public void setButton_1(String paramString, View.OnClickListener paramOnClickListener)
    {
        this.button1.setText(paramString);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(paramOnClickListener);
    }

    public void setButton_2(int paramInt, View.OnClickListener paramOnClickListener)
    {
        this.button2.setText(paramInt);
        this.button2.setOnClickListener(paramOnClickListener);
        this.button2.setVisibility(View.VISIBLE);
    }

    public void setButton_2(String paramString, View.OnClickListener paramOnClickListener)
    {
        this.button2.setText(paramString);
        this.button2.setOnClickListener(paramOnClickListener);
        this.button2.setVisibility(View.VISIBLE);
    }

    public void setButton_3(int paramInt, View.OnClickListener paramOnClickListener)
    {
        this.button3.setText(paramInt);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(paramOnClickListener);
    }

    public void setButton_3(String paramString, View.OnClickListener paramOnClickListener)
    {
        this.button3.setText(paramString);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(paramOnClickListener);
    }

    public void setIcon(int paramInt)
    {
        this.iconView.setImageResource(paramInt);
    }

    public void setIcon(Drawable paramDrawable)
    {
        this.iconView.setImageDrawable(paramDrawable);
    }

    public void setIconVisible(int paramInt)
    {
        this.iconView.setVisibility(paramInt);
    }

    public void setNegativeButton(int paramInt, View.OnClickListener paramOnClickListener)
    {
        this.button1.setText(paramInt);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(paramOnClickListener);
    }

    public void setNegativeButton(String paramString, View.OnClickListener paramOnClickListener)
    {
        this.button1.setText(paramString);
        this.button1.setVisibility(View.VISIBLE);
        this.button1.setOnClickListener(paramOnClickListener);
    }

    public void setPositiveButton(int paramInt, View.OnClickListener paramOnClickListener)
    {
        this.button3.setText(paramInt);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(paramOnClickListener);
    }

    public void setPositiveButton(String paramString, View.OnClickListener paramOnClickListener)
    {
        this.button3.setText(paramString);
        this.button3.setVisibility(View.VISIBLE);
        this.button3.setOnClickListener(paramOnClickListener);
    }

    public void setTitle(int paramInt)
    {
        this.titleView.setText(paramInt);
    }

    public void setTitle(String paramString)
    {
        this.titleView.setText(paramString);
    }

    public void setTitleVisible(int paramInt)
    {
        this.topLayout.setVisibility(paramInt);
    }
}
