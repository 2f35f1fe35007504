/*
 * Shows the logged-in user's vouchers in a list. The constructor inflates the layout, then
 * requests voucher details with the app key, channel and uid. A status "1" reply with a non-empty
 * data array fills voucherList and posts message 22. RollDetailHandler then attaches a
 * VoucherAdapter to the ListView on the handler's thread. Any other reply, a parse error or a
 * network failure leaves the list without an adapter.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvodex.ApiConfig;
import com.pelvodex.ResourceUtil;
import com.pelvodex.VoucherAdapter;
import com.pelvodex.VoucherInfo;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollDetailLayout extends FrameLayout {

	private ListView listView;
	/**
	 * Null until the first successful reply and replaced by a new list each time; the handler
	 * reads it only after message 22.
	 */
	private List<VoucherInfo> voucherList;

	public RollDetailHandler handler = null;
	private Context context;

	public RollDetailLayout(Context context) {
		super(context);
		this.context = context;
		// Created before loadVoucherDetails so the callback has a handler to post to, bound to the
		// constructing thread's Looper.
		handler = new RollDetailHandler();
		// initView runs before the request, so listView exists by the time message 22 arrives.
		initView();
		loadVoucherDetails();
	}

	class RollDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				// Guards against an empty list; the callback currently sends 22 only after adding
				// at least one item.
				if (voucherList.size() == 0) {
					return;
				} else {
					VoucherAdapter voucherAdapter = new VoucherAdapter(
							context, voucherList);
					listView.setAdapter(voucherAdapter);
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取代金券明细
	 */
	private void loadVoucherDetails() {
		String[] key = { "appkey", "channelid", "uid" };
		String[] voValue = { PaymentConstants.MMY_APPKEY,
				PaymentDevice.getChanelFromXml(context),
				PaymentConstants.NOW_LOGIN_USER.getUid() };

		RequestFactory.createRequestFactory().request(context,
				ApiConfig.VOUCHER_DETAIL_URL, key, voValue, new ResponseCallBack() {

					@Override
					public void onSuccess(Object ret) {
						String resultTxt = (String) ret;
						Log.e("蚂蚁券明细", " " + resultTxt);
						if (resultTxt != null && !resultTxt.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(
										resultTxt);

								// Only status "1" is handled; any other status sends no message
								// and reports nothing.
								if (jsonObject.getString("status").equals("1")) {
									voucherList = new ArrayList<VoucherInfo>();
									JSONArray jar = jsonObject
											.getJSONArray("data");
									// An empty data array sends no message, so no adapter is set.
									if (jar.length() != 0) {
										for (int i = 0; i < jar.length(); i++) {
											JSONObject j = jar.getJSONObject(i);
											VoucherInfo voucherInfo = new VoucherInfo();
											// Every element needs all five string fields; a
											// missing one throws JSONException, which stops the
											// loop before 22 is sent.
											voucherInfo.setBalance(j.getString("balance"));
											voucherInfo.setAmount(j.getString("amount"));
											voucherInfo.setVoucherNumber(j.getString("voucher_number"));
											voucherInfo.setExpireTime(j.getString("expire_time"));
											voucherInfo.setLastDays(j.getString("lastdays"));
											voucherList.add(voucherInfo);
										}
										sendMessage(22);
									}
									
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("蚂蚁券明细", " 33" + e);
							}
						}
					}

					// A failed request is ignored: no message is sent and no adapter is set.
					@Override
					public void onFail(Object r) {

					}

				});
	}

	/**
	 * 发送消息
	 * 
	 * @param messageId
	 */
	private void sendMessage(int messageId) {
		Message msg = new Message();
		msg.what = messageId;
		handler.sendMessage(msg);
	}

	private void initView() {
		RelativeLayout outerLayout = (RelativeLayout) LayoutInflater.from(
				context).inflate(
				ResourceUtil.getLayoutId("paycenter_detail_roll_layout"), null);
		addView(outerLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView = (ListView) outerLayout.findViewById(ResourceUtil
				.getViewId("detail_roll_lv"));
	}
}
