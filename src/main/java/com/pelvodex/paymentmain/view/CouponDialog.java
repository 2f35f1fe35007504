/*
 * Builds a coupon picker view: it inflates the coupon_dialog layout, splits the supplied coupons
 * by status into usable and unusable lists, and shows the usable list first. A text view switches
 * the adapter between the two lists, and its label is the only record of which list is showing.
 * Coupon taps reach the listener given to setOnClick, which is read at tap time, so it may be
 * registered after construction.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.CouponAdapter;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentpay.vo.CouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends LinearLayout {

    public View contentView = null;
    public List<CouponBean.DataBean.ListBean> coupons;
    public CouponClickListener clickListener;

    public CouponDialog(Context context, List<CouponBean.DataBean.ListBean> coupons) {
        super(context);
        this.coupons = coupons;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params come from the addView call below.
        contentView = inflater.inflate(ResourceUtil.getLayoutId("coupon_dialog"), null);
        addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Has to run after addView, because findViewById searches only the children already
        // attached.
        initCouponList(context);
    }

    public final void initCouponList(Context context) {
        ListView listView = (ListView) findViewById(ResourceUtil.getViewId("listView"));
        final TextView sure = (TextView) findViewById(ResourceUtil.getViewId("tv_noCoupon"));
        final List<CouponBean.DataBean.ListBean> unavailabeData = new ArrayList<>();
        final List<CouponBean.DataBean.ListBean> availableData = new ArrayList<>();
        if (unavailabeData.size() > 0) {
            unavailabeData.clear();
        }
        if (availableData.size() > 0) {
            availableData.clear();
        }
        // status "0" marks a coupon that can be used
        for (int i = 0; i < coupons.size(); i++) {
            // Example: statuses "0", "1", "0" put two coupons in the usable list and one in the
            // unusable list, keeping their input order.
            if (coupons.get(i).getStatus().equals("0")){
                availableData.add(coupons.get(i));
            }else{
                unavailabeData.add(coupons.get(i));
            }
        }
        sure.setText("查看不可用优惠券");
        // The adapter starts on the usable list, and the label set just above must match, because
        // the click handler picks the next list by comparing that label text.
        final CouponAdapter mAdapter = new CouponAdapter(context, availableData);
        listView.setAdapter(mAdapter);

        mAdapter.setOnCouponClickListener(new CouponAdapter.OnCouponClickListener() {
            @Override
            public void onCouponClick(CouponBean.DataBean.ListBean bean) {
                mAdapter.notifyDataSetChanged();
                // The listener is read when the tap happens, so a null listener simply means the
                // tap is not forwarded.
                if (clickListener != null) {
                    clickListener.onCouponClick(bean);
                }
            }
        });

        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first label text means usable coupons are shown, so a click swaps in the
                // unusable list and sets the second text; the second text swaps back; any other
                // text leaves the list unchanged.
                if (sure.getText().toString().trim().equals("查看不可用优惠券")){
                    mAdapter.setData(unavailabeData);
                    mAdapter.notifyDataSetChanged();
                    sure.setText("查看可用优惠券");
                }else if (sure.getText().toString().trim().equals("查看可用优惠券")){
                    mAdapter.setData(availableData);
                    mAdapter.notifyDataSetChanged();
                    sure.setText("查看不可用优惠券");
                }
            }
        });
    }

    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    public void setOnClick(CouponClickListener listener) {
        this.clickListener = listener;
    }

    public interface CouponClickListener {
        void onCouponClick(CouponBean.DataBean.ListBean bean);
    }
}
