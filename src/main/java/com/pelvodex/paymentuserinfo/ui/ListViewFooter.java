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

    public ListViewFooter(Context paramContext) {
        super(paramContext);
        this.initView(paramContext);

    }

    public ListViewFooter(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.initView(paramContext);
    }

    public void collapse() {
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
        localLayoutParams.height = 0;
        this.content.setLayoutParams(localLayoutParams);
    }

    public final void initView(Context paramContext) {
        this.context = paramContext;
        LinearLayout localLinearLayout = (LinearLayout) LayoutInflater.from(paramContext).inflate(ResourceUtil.getLayoutId("paycenter_xlistview_footer"), null);
        addView(localLinearLayout);
        localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.content = localLinearLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_content"));
        this.progressBar = localLinearLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_progressbar"));
        this.hintView = ((TextView) localLinearLayout.findViewById(ResourceUtil.getViewId("xlistview_footer_hint_textview")));
    }

    public void expand() {
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.content.setLayoutParams(localLayoutParams);
    }

    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) this.content.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int paramInt) {
        if (paramInt < 0) {
            return;
        } else {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.content.getLayoutParams();
            localLayoutParams.bottomMargin = paramInt;
            this.content.setLayoutParams(localLayoutParams);
        }
    }

    public void setState(int paramInt) {
        this.hintView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.hintView.setVisibility(View.INVISIBLE);
        if (paramInt == 1) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText("松开加载更多");
        } else if (paramInt == 2) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText("查看更多");
        }
    }
}
