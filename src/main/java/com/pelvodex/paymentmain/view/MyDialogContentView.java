/*
 * Builds a dialog body from the paycenter_dialog_framework layout and exposes its icon, title row,
 * content area and three buttons as public fields. The constructor attaches the frame and then
 * runs initViews, and this order is required because the lookups search the attached frame. After
 * that, one-argument addView calls land inside the content area, and the setters fill in text,
 * listeners, icons and visibility.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;

public class MyDialogContentView extends LinearLayout{

	/**
	 * 显示图标
	 */
	public ImageView iconView;
	/**
	 * 显示标题
	 */
	public TextView titleView;
	/**
	 * 内容显示
	 */
	public LinearLayout contentLayout;
	/**
	 * 按钮1
	 */
	public Button button1;
	/**
	 * 按钮2
	 */
	public Button button2;
	/**
	 * XML
	 */
	public View	rootView = null;
	/**
	 * 按钮的layout
	 */
	public View	buttonLayout = null;
	
	public Button	button3 = null;
	
	public LinearLayout topLayout;
	public LinearLayout bottomLayout;
	
	public MyDialogContentView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the frame's root layout params are dropped and the sizes
		// given in the next call apply instead.
		rootView = inflater.inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null);
		// This width/height overload is not overridden, so the frame goes onto this view itself.
		// The one-argument addView below would need contentLayout, which is still null here.
		addView(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		initViews(context);
	}
	
	/**
	 * 初始化views
	 * @param context
	 */
	public final void initViews(Context context){
		// Each cast throws ClassCastException if the layout holds a different view type, and an id
		// that is not found leaves its field null.
		iconView = (ImageView) findViewById(ResourceUtil.getViewId("iv_paycenter_dialog_icon"));
		titleView = (TextView) findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_title"));
		contentLayout =  (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_content"));
		button1 = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_1"));
		button2 = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2"));
		button3 = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_3"));
		buttonLayout = findViewById(ResourceUtil.getViewId("la_paycenter_dialog_button_layout"));
		topLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_top"));
		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom"));
	}
	
	/**
	 * 
	 * 加载内容
	 */
	@Override
	public void addView(View child) {
		// Redirects plain addView calls into the content area. Calling it before initViews has run
		// hits a null contentLayout.
		contentLayout.addView(child);
	}
	
	public void setAllButtonVisibility(int visibility){
		// Toggles the whole button row at once, whatever each button's own visibility is.
		buttonLayout.setVisibility(visibility);
	}
	
	/**
	 * 
	 * @param buttonNo 1，2，3
	 */
	public void setButtonStyle(int buttonNo, int drawableId){
		Button btn;
		// Numbers other than 1, 2 or 3 return without change; for example, setButtonStyle(4, id)
		// does nothing.
		switch (buttonNo) {
		case 1:
			btn = button1;
			break;
		case 2:
			btn = button2;
			break;
		case 3:
			btn = button3;
			break;
		default:
			return;
		}
		btn.setBackgroundResource(drawableId);
	}
	
	public void setButton_1(int textId, OnClickListener listener){
		button1.setText(textId);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(listener);
	}
	
	public void setButton_1(String text , OnClickListener listener){
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(listener);
	}
	
	public void setButton_2(int textId,OnClickListener listener){
		button2.setText(textId);
		button2.setOnClickListener(listener);
		button2.setVisibility(View.VISIBLE);
	}
	
	public void setButton_2(String text,OnClickListener listener){
		button2.setText(text);
		button2.setOnClickListener(listener);
		button2.setVisibility(View.VISIBLE);
	}
	
	public void setButton_3(int textId, OnClickListener listener){
		button3.setText(textId);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(listener);
	}
	
	public void setButton_3(String text , OnClickListener listener){
		button3.setText(text);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(listener);
	}
	
	public void setIcon(int iconId){
		iconView.setImageResource(iconId);
	}
	
	public void setIcon(Drawable icon){
		iconView.setImageDrawable(icon);
	}
	
	public void setIconVisible(int visibility){
		iconView.setVisibility(visibility);
	}
	
	public void setNegativeButton(int textId, OnClickListener listener){
		// The negative button is button1, so this has the same effect as setButton_1.
		button1.setText(textId);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(listener);
	}
	
	public void setNegativeButton(String text, OnClickListener listener){
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(listener);
	}
	
	public void setPositiveButton(int textId, OnClickListener listener){
		// The positive button is button3, so this matches setButton_3.
		button3.setText(textId);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(listener);
	}
	
	public void setPositiveButton(String text , OnClickListener listener){
		button3.setText(text);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(listener);
	}
	
	public void setTitle(int textId){
		titleView.setText(textId);
	}
	
	public void setTitle(String titleText){
		titleView.setText(titleText);
	}
	
	public void setTitleVisible(int visibility){
		// Toggles topLayout rather than titleView, so it hides that whole row.
		topLayout.setVisibility(visibility);
	}
}
