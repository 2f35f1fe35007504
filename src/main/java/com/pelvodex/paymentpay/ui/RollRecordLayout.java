/*
 * Shows the user's voucher usage records in a list. It inflates a layout holding a ListView,
 * requests the records from ApiConfig.ROLL_RECORD_URL with the app key, channel id and logged-in
 * user id, and parses the JSON reply into VoucherUseRecord objects. The parsed list reaches the UI
 * through RecordHandler as message 33, which then builds a RecordAdapter for the list.
 * Construction order matters: the handler and the inflated list must both exist before the request
 * starts, because the reply uses both.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvodex.ApiConfig;
import com.pelvodex.VoucherUseRecord;
import com.pelvodex.RecordAdapter;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.IRequest;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:蚂蚁券明细类
 */
public class RollRecordLayout extends FrameLayout {
    
    public ListView lv;
    public Context context = null;
    public List<VoucherUseRecord> records;
    
    public RollRecordLayout(Context context) {
        super(context);
        
        this.context = context;
        // Handler() binds to the looper of the thread running this constructor, so the adapter is
        // later set on that thread, not on whatever thread delivers the response.
        mHandler = new RecordHandler();
        inflateLayout();
        loadRecords();
    }
    
    /*
     * 获取记录
     */
    public final void loadRecords() {
        String href = ApiConfig.ROLL_RECORD_URL;
        String[] N = {"appkey", "channelid", "uid" };
        // Names and values are paired by index, so N and V must keep the same order and length.
        String[] V = {PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context), PaymentConstants.NOW_LOGIN_USER.getUid() };
        final IRequest factory = RequestFactory.createRequestFactory();
        factory.request(context, href, N, V, new ResponseCallBack() {
            
            @Override
            public void onSuccess(Object obj) {
                String result = (String) obj;
                Log.e("蚂蚁券明细", " " + result);
                // A null or empty reply, a status other than "1", or an empty data array all end
                // without a message, so the list keeps whatever adapter it already has.
                if (result != null && !result.equals("")) {
                    
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("1")) {
                            // Each successful reply replaces the list, so records are not
                            // accumulated across loads.
                            records = new ArrayList<VoucherUseRecord>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() != 0) {
                                
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    
                                    jsonObject = jsonArray.getJSONObject(i);
                                    VoucherUseRecord record = new VoucherUseRecord();
                                    // A missing key in any element throws JSONException, which
                                    // abandons the whole batch before message 33 is sent.
                                    record.setConsume(jsonObject.getString("consume"));
                                    record.setProductName(jsonObject.getString("productname"));
                                    record.setVoucherNumber(jsonObject.getString("voucher_number"));
                                    record.setCreated(jsonObject.getString("created"));
                                    records.add(record);
                                    
                                }
                                sendMessage(33);
                            }
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("蚂蚁券明细", " 33" + e);
                    }
                    
                }
            }
            
            @Override
            public void onFail(Object obj) {
                
            }
        });
    }
    
    /**
     * Posts the given code to mHandler; RecordHandler acts only on 33.
     */
    public final void sendMessage(int msgflag) {
        Log.e("蚂蚁券明细", " 999 " + records.size());
        Message message = new Message();
        message.what = msgflag;
        mHandler.sendMessage(message);
    }
    
    public final void inflateLayout() {
        
        // Inflated with no parent and then added to fill this frame, so the layout root takes
        // MATCH_PARENT in both directions.
        RelativeLayout wrapper = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_detail_roll_layout"), null);
        this.addView(wrapper, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lv = (ListView) wrapper.findViewById(ResourceUtil.getViewId("detail_roll_lv"));
    }
    
    public RecordHandler mHandler = null;// 显示记录列表
    
    public class RecordHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            if (msg.what == 33) {// 记录获取成功
                
                if (records.size() != 0) {
                    RecordAdapter adapter = new RecordAdapter(context, records);
                    lv.setAdapter(adapter);
                }
            }
        }
    }
}
