/*
 * A list footer that inflates its own layout, exposes the bottom margin of its content view so a
 * caller can grow or shrink it, and switches between a hint text and a progress bar by state.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;

/**
 * listview的底部footerview
 * 
 */
public class ListViewFooter extends LinearLayout {

    public Context context;                            // 该view的上下文
    public View contentView;                           // 内容视图
    public View progressBar;                           // 转圈圈的view
    public TextView hintTextView;                      // 提示更多的文字

    public ListViewFooter(Context context) {

        super(context);
        initView(context);
    }

    public ListViewFooter(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    /**
     * 整体FooterView的初始化
     * 
     * @param context 上下文
     */
    public final void initView(Context context) {
        
        this.context = context;
        // Inflated with no parent, so the root's layout params from the XML are dropped and are
        // set explicitly after addView.
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("paycenter_xlistview_footer"), null);
        
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        
        contentView = moreView.findViewById(ResourceUtil.getViewId("xlistview_footer_content"));
        progressBar = moreView.findViewById(ResourceUtil.getViewId("xlistview_footer_progressbar"));
        hintTextView = (TextView)moreView.findViewById(ResourceUtil.getViewId("xlistview_footer_hint_textview"));
    }
    
    public int getBottomMargin() {
        
        // LayoutParams here is LinearLayout.LayoutParams, so contentView's parent in the inflated
        // layout must be a LinearLayout or this cast throws ClassCastException.
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 设置内容视图的底部边距，负值忽略
     */
    public void setBottomMargin(int height) {
        
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        // Setting the params back requests a new layout so the margin change shows.
        contentView.setLayoutParams(lp);
    }
    
    /**
     * 1:显示松开加载更多
     * 2:显示加载中
     * 其他:显示查看更多
     * @param state
     */
    public void setState(int state) {
        
        // Both views are hidden first, so each state shows exactly one of them.
        hintTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintTextView.setVisibility(View.INVISIBLE);
        
        if (state == 1) {
            
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText("松开加载更多");
            
        } else if (state == 2) {
            
            // State 2 shows only the progress bar; the hint stays hidden with its last text.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText("查看更多");
        }
    }
}
