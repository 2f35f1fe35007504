/*
 * A ListView whose measured height fits all its rows instead of the height its parent offers.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MttListView extends ListView
{
  public MttListView(Context context)
  {
    super(context);
  }

  public MttListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MttListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The mode is MeasureSpec.AT_MOST and the size is the largest the spec's size bits can hold,
    // so ListView adds up the height of every row.
    int i = View.MeasureSpec.makeMeasureSpec(536870911, -2147483648);
    super.onMeasure(widthMeasureSpec, i);
  }
}
