/*
 * Inflates the showview_dialog layout and attaches it so it fills this LinearLayout in both
 * directions, then calls initViews.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvodex.ResourceUtil;

public class ShowViewDialog extends LinearLayout  {

	/**
	 * XML
	 */
	public View	rootView = null;
	
	public ShowViewDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceUtil.getLayoutId("showview_dialog"), null);
		
		// The layout was inflated with no parent, so these two match_parent values decide its size
		// inside this view.
		addView(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		initViews(context);
	}

	/**
	 * 初始化views
	 * @param context
	 */
	public final void initViews(Context context){
		
	}
	
	public void setOnClick(ClickCallback callback){

	}
	/**
	 * 回调
	 *
	 */
	public interface ClickCallback{		
	}
}
