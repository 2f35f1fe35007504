package com.pelvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.paymentpay.vo.CouponBean;

import java.util.List;

/**
 * 优惠券列表：点击可用的优惠券（status 为 "0"）切换选中，其余的取消选中，再通知监听者
 */
public class CouponAdapter extends BaseAdapter {

	public interface OnCouponClickListener {
		void onCouponClick(CouponBean.DataBean.ListBean bean);
	}

	private final Context context;
	private List<CouponBean.DataBean.ListBean> coupons;
	private OnCouponClickListener listener;

	public CouponAdapter(Context context, List<CouponBean.DataBean.ListBean> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	public void setData(List<CouponBean.DataBean.ListBean> coupons) {
		this.coupons = coupons;
	}

	public void setOnCouponClickListener(OnCouponClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("mycoupon_item"), parent, false);
		}
		final CouponBean.DataBean.ListBean bean = coupons.get(position);
		((TextView) convertView.findViewById(ResourceUtil.getViewId("rateTv"))).setText(bean.getCoupon());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("descTv"))).setText(bean.getDesc());
		((TextView) convertView.findViewById(ResourceUtil.getViewId("dateTv"))).setText(bean.getDate());
		ImageView check = (ImageView) convertView.findViewById(ResourceUtil.getViewId("yesIv"));
		boolean usable = "0".equals(bean.getStatus());
		check.setImageResource(ResourceUtil.getDrawableId(bean.isClick() ? "coupon_btn_true" : "coupon_btn_false"));
		check.setVisibility(usable ? View.VISIBLE : View.GONE);
		convertView.setEnabled(usable);
		if (usable) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean click = !bean.isClick();
					for (CouponBean.DataBean.ListBean other : coupons) {
						other.setClick(false);
					}
					bean.setClick(click);
					if (listener != null) {
						listener.onCouponClick(bean);
					}
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
		return convertView;
	}
}
