/*
 * Builds a dialog body from one inflated framework layout: an icon and title bar, a content area
 * and up to three buttons. Callers set the title, icon and buttons through setters, and add their
 * own content with the one-argument addView, which is redirected into the content area. Button 1
 * serves as the negative button and button 3 as the positive one, so setNegativeButton and
 * setButton_1 are interchangeable, as are setPositiveButton and setButton_3.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;

/**
 * 直接作为内容加载进去的 Dialog View
 */
public class MyDialogContentView extends LinearLayout {
	public View rootView = null;
	public ImageView iconView;
	public TextView titleView;
	public LinearLayout contentLayout;
	public Button button1;
	public Button button2;
	public LinearLayout buttonLayout = null;
	public Button button3 = null;
	public LinearLayout titleBar ;
	public LinearLayout bottomBar ;

	/**
	 * position is 1, 2 or 3 and chooses which button gets the background resource; any other value
	 * is ignored.
	 */
	public void setButtonStyle(int position,int bgDrawable){
		switch (position) {
		case 1:
			button1.setBackgroundResource(bgDrawable);
			break;
		case 2:
			button2.setBackgroundResource(bgDrawable);
			break;
		case 3:
			button3.setBackgroundResource(bgDrawable);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Hides or shows the whole button row at once rather than one button at a time.
	 */
	public void setAllButtonVisibility(int visibility){
		buttonLayout.setVisibility(visibility);
	}
	

	/**
	 * The root is attached with the three-argument addView, which is not overridden, so the
	 * framework itself goes into this LinearLayout. The child views are only looked up afterwards
	 * in initViews.
	 */
	public MyDialogContentView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				ResourceUtil.getLayoutId("paycenter_dialog_framework"),
				null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews(context);
	}


	/**
	 * Sends single-child adds into contentLayout instead of this view. contentLayout is null until
	 * initViews runs, so this overload must not be used before the constructor has finished.
	 */
	@Override
	public void addView(View child) {

		contentLayout.addView(child);
	}

	/**
	 * Each lookup resolves an ID by name through ResourceUtil; a name missing from the inflated
	 * layout leaves that field null.
	 */
	public final void initViews(Context context) {
		iconView = (ImageView) this.rootView.findViewById(ResourceUtil
				.getViewId("iv_paycenter_dialog_icon"));
		titleView = (TextView) this.rootView.findViewById(ResourceUtil
				.getViewId("tv_paycenter_dialog_title"));
		contentLayout = (LinearLayout) this.rootView.findViewById(ResourceUtil
				.getViewId("la_paycenter_dialog_content"));
		button1 = (Button) this.rootView.findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_1"));
		button2 = (Button) this.rootView.findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2"));
		button3 = (Button) this.rootView.findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_3"));
		buttonLayout = (LinearLayout) this.rootView.findViewById(ResourceUtil.getViewId("la_paycenter_dialog_button_layout"));
		titleBar = (LinearLayout) this.rootView.findViewById(ResourceUtil.getViewId("la_paycenter_dialog_top"));
		bottomBar = (LinearLayout) this.rootView.findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom"));
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIconVisible(int visibility) {
		iconView.setVisibility(visibility);
	}
	
	public void setTitleVisible(int visibility){
		titleBar.setVisibility(visibility);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	/**
	 * Uses button1, the same button as setButton_1. It makes the button visible, since the layout
	 * may hide it by default.
	 */
	public void setNegativeButton(String text, OnClickListener listener) {
		button1.setText(text);
		button1.setVisibility(VISIBLE);
		button1.setOnClickListener(listener);
	}

	public void setNegativeButton(int textId, OnClickListener listener) {
		button1.setText(textId);
		button1.setVisibility(VISIBLE);
		button1.setOnClickListener(listener);
	}

	/**
	 * Uses button3, the same button as setButton_3.
	 */
	public void setPositiveButton(String text, OnClickListener listener) {
		button3.setText(text);
		button3.setVisibility(VISIBLE);
		button3.setOnClickListener(listener);
	}

	public void setPositiveButton(int textId, OnClickListener listener) {
		button3.setText(textId);
		button3.setVisibility(VISIBLE);
		button3.setOnClickListener(listener);
	}

	public void setButton_1(String text, OnClickListener listener) {
		button1.setText(text);
		button1.setVisibility(VISIBLE);
		button1.setOnClickListener(listener);
	}

	public void setButton_1(int textId, OnClickListener listener) {
		button1.setText(textId);
		button1.setVisibility(VISIBLE);
		button1.setOnClickListener(listener);
	}

	/**
	 * Sets the listener before making the button visible; the order makes no difference to the
	 * result.
	 */
	public void setButton_2(String text, OnClickListener listener) {
		button2.setText(text);
		button2.setOnClickListener(listener);
		button2.setVisibility(VISIBLE);

	}

	public void setButton_2(int textId, OnClickListener listener) {
		button2.setText(textId);
		button2.setOnClickListener(listener);
		button2.setVisibility(VISIBLE);
	}

	public void setButton_3(String text, OnClickListener listener) {
		button3.setText(text);
		button3.setVisibility(VISIBLE);
		button3.setOnClickListener(listener);
	}

	public void setButton_3(int textId, OnClickListener listener) {
		button3.setText(textId);
		button3.setVisibility(VISIBLE);
		button3.setOnClickListener(listener);
	}
}
