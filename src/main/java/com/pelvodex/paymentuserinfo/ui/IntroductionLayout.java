package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvodex.IntroductionAdapter;
import com.pelvodex.ResourceUtil;

public class IntroductionLayout extends FrameLayout
{
  public MyListView listView;

  public IntroductionLayout(Context paramContext)
  {
    super(paramContext);
    initView(paramContext);
  }

  public final void initView(Context paramContext)
  {
    FrameLayout localFrameLayout = (FrameLayout)View.inflate(paramContext, ResourceUtil.getLayoutId("layout_introduction"), this);
    this.listView = ((MyListView)localFrameLayout.findViewById(ResourceUtil.getViewId("lv_game_gift")));
    this.listView.setVerticalScrollBarEnabled(false);
    ImageView noDataView = (ImageView)localFrameLayout.findViewById(ResourceUtil.getViewId("nodataIv"));
    IntroductionAdapter adapter = new IntroductionAdapter(getContext());
    this.listView.setAdapter(adapter);
  }
}
