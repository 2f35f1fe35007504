/*
 * Footer for a pull-up list. It wraps an inflated footer layout whose content block can be
 * collapsed, expanded or given a bottom margin, and setState switches between a hint text and a
 * progress spinner.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;

public class ListViewFooter extends LinearLayout {
    public Context context;
    public View content;
    public View progressBar;
    public TextView hintView;

    public ListViewFooter(Context context) {
        super(context);
        this.initView(context);

    }

    public ListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void collapse() {
        // The cast requires content's parent to be a LinearLayout. Height 0 hides the block while
        // the footer view stays in the list.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
        layoutParams.height = 0;
        this.content.setLayoutParams(layoutParams);
    }

    public final void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the params set below give it full width and its own
        // natural height.
        LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_xlistview_footer"), null);
        addView(footerLayout);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.content = footerLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_content"));
        this.progressBar = footerLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_progressbar"));
        this.hintView = ((TextView) footerLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_hint_textview")));
    }

    public void expand() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
        // Restores the natural height after collapse.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.content.setLayoutParams(layoutParams);
    }

    /**
     * The bottom margin is the adjustable gap under the content block.
     */
    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) this.content.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int margin) {
        // Negative margins are ignored, and the previous value stays.
        if (margin < 0) {
            return;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
            layoutParams.bottomMargin = margin;
            this.content.setLayoutParams(layoutParams);
        }
    }

    public void setState(int state) {
        // Both views are hidden first, so only the one picked below ends up visible.
        this.hintView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.hintView.setVisibility(View.INVISIBLE);
        // State 1 shows the "release to load more" prompt, state 2 shows only the spinner, and any
        // other value shows the "view more" prompt.
        if (state == 1) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText("松开加载更多");
        } else if (state == 2) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText("查看更多");
        }
    }
}
