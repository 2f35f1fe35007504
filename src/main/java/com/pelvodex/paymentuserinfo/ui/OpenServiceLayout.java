/*
 * A frame layout that lists game server openings. It inflates a list and an empty-state image,
 * waits 600 ms, then requests the startservice endpoint with the app key. A response whose "xsta"
 * field equals 1 is parsed with Gson, and on the main looper it fills a new adapter, or shows the
 * empty image when the list is null or empty. Any other "xsta" value shows the empty image.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelvodex.ApiConfig;
import com.pelvodex.OpenServiceAdapter;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.business.RequestFactory;
import com.pelvodex.paymentmain.business.ResponseCallBack;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentuserinfo.bean.OpenServiceBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏开服列表
 *
 */
public class OpenServiceLayout extends FrameLayout{

	public ImageView noDataView;
	/**
	 * Bound to the context's main looper, so view changes posted from the request callback run on
	 * the UI thread.
	 */
	public Handler handler =null;
	public MyListView listView;
	public OpenServiceAdapter adapter;



	public OpenServiceLayout(Context context) {
		super(context);
		handler = new MainHandler(context);
		initView(context);
	}
	public final void initView(Context context){
		FrameLayout view = (FrameLayout) inflate(context,
					ResourceUtil.getLayoutId("layout_openservice"), this);
		listView = (MyListView)view.findViewById(ResourceUtil.getViewId("lv_game_gift"));
		noDataView = (ImageView)view.findViewById(ResourceUtil.getViewId("nodataIv"));
		listView.setVerticalScrollBarEnabled(false);
		// A plain Handler uses the current thread's looper; the 600 ms delay defers the first
		// request until after construction.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData();
				
			}
		}, 600);
	}

	public void getData() {

		String[] name = {"appkey"};
		String[] value = {PaymentConstants.MMY_APPKEY+""};
		RequestFactory.createRequestFactory().request(getContext(),ApiConfig.UCENTER_URL+"/user/game/startservice",name,value, new ResponseCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				String json=(String)result;
				// An empty body, a missing "xsta" key (JSONException) or onFail changes no views,
				// so they stay as inflated.
				if(!TextUtils.isEmpty(json)){
					int xsta;
					try {
						xsta = new JSONObject(json).getInt("xsta");
					if (xsta ==1){
						final OpenServiceBean bean = new Gson().fromJson(json, OpenServiceBean.class);
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(bean.getList()!=null&&bean.getList().size()>0){
									listView.setVisibility(View.VISIBLE);
									noDataView.setVisibility(View.GONE);
									// A new adapter is created on each successful load rather than
									// reusing the field.
									adapter=new OpenServiceAdapter(getContext());
									listView.setAdapter(adapter);
									adapter.setData(bean.getList());
								}else{
									listView.setVisibility(View.GONE);
									noDataView.setVisibility(View.VISIBLE);
								}
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listView.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
								
							}
						});
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFail(Object result) {
		
			}
		});
		
	}
	 /**
	  * Handler on the main looper that defines no messages, so it is used only through post.
	  */
	 public class MainHandler extends Handler {
			public MainHandler(Context context) {
				super(context.getMainLooper());

			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

}
