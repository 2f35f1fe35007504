/*
 * Drives a row of up to seven TextView tabs found in a root view as rb_1..rb_7. The constructor
 * stores colors and titles, then initViews shows one view per title, sets its text and installs
 * click listeners. A click restyles all tabs as unselected, highlights the clicked one, then
 * notifies the OnTabSelectedListener.
 */
package com.pelvodex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.paymentmain.util.PaymentConstants;

import java.util.List;

public class TabSelector {

    static {
        int flag = PaymentConstants.TAB_PAY_FLAG;
    }

    /**
     * unselectedColor and selectedColor are text colors, while selectedBackground is a drawable
     * resource id. titles must hold at most seven items, one per rb view id.
     */
    public TabSelector(Context context, View rootView, List<String> items, int unselectedColor, int selectedColor, int selectedBackground, int tabFlag) {
        this.rootView = rootView;
        titles = items;
        selectedTextColor = selectedColor;
        this.selectedBackground = selectedBackground;
        unselectedTextColor = unselectedColor;
        initViews(context);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index, View v);
    }

    public final View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * These fields are declared after the constructor but initialized before its body runs, so
     * their defaults never overwrite the constructor's values.
     */
    public TextView tabViews[] = null;
    public OnTabSelectedListener listener = null;
    public View rootView = null;
    public List<String> titles = null;

    public int selectedTextColor = -1;
    public int selectedBackground = -1;
    public int unselectedTextColor = -1;


    public class TabClickListener implements View.OnClickListener {

        public int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The tab is restyled before the listener hears of it, so the new selection is already
            // shown when the listener runs.
            selectTab(index);
            if (listener != null) {
                listener.onTabSelected(index, v);
            }
        }
    }

    /**
     * Each run also replaces every tab's click listener with a fresh one bound to its index.
     */
    public final void resetTabs() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(unselectedTextColor);
            tabViews[i].setBackgroundResource(ResourceUtil.getDrawableId("pay_tab_unpress"));
            tabViews[i].setOnClickListener(new TabClickListener(i));
        }
    }

    public final void initViews(Context context) {
        int ids[] = {
                ResourceUtil.getViewId("rb_1"),
                ResourceUtil.getViewId("rb_2"),
                ResourceUtil.getViewId("rb_3"),
                ResourceUtil.getViewId("rb_4"),
                ResourceUtil.getViewId("rb_5"),
                ResourceUtil.getViewId("rb_6"),
                ResourceUtil.getViewId("rb_7")
        };
        // One view per title. Views for indexes at or past titles.size() keep their layout
        // visibility and get no listener.
        tabViews = new TextView[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
            tabViews[i] = (TextView) findView(ids[i]);
            tabViews[i].setVisibility(View.VISIBLE);
        }
        setTitles(titles);
        resetTabs();
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * titles must be no longer than the list given at construction, since tabViews was sized from
     * it.
     */
    public final void setTitles(List<String> titles) {
        for (int i = 0; i < titles.size(); i++) {
            tabViews[i].setText(titles.get(i));
        }
    }

    /**
     * Does not notify the listener; only a click does. index must be within 0..tabViews.length-1.
     */
    public void selectTab(int index) {
        resetTabs();

        tabViews[index].setTextColor(this.selectedTextColor);
        tabViews[index].setBackgroundResource(this.selectedBackground);
    }
}
