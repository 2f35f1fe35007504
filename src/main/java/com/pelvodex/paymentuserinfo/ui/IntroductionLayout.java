/*
 * Inflates the introduction layout into this FrameLayout and fills its list from an
 * IntroductionAdapter, with the vertical scrollbar off.
 */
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

  public IntroductionLayout(Context context)
  {
    super(context);
    initView(context);
  }

  public final void initView(Context context)
  {
    // With this as root, the inflated content is attached here and this view is returned.
    FrameLayout rootLayout = (FrameLayout)View.inflate(context, ResourceUtil.getLayoutId("layout_introduction"), this);
    this.listView = ((MyListView)rootLayout.findViewById(ResourceUtil.getViewId("lv_game_gift")));
    this.listView.setVerticalScrollBarEnabled(false);
    ImageView noDataView = (ImageView)rootLayout.findViewById(ResourceUtil.getViewId("nodataIv"));
    IntroductionAdapter adapter = new IntroductionAdapter(getContext());
    this.listView.setAdapter(adapter);
  }
}
