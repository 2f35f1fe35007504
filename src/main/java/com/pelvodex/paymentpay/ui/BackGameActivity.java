/*
 * Shows a grid of games fetched from the server. Tapping one opens its app URL with a VIEW intent,
 * and either button closes the screen. onCreate sets the layout and calls initView, which finds
 * the views, binds listeners and starts requestGames. requestGames runs loadGames on a worker
 * thread. loadGames parses the response into the list field and passes that list to the handler,
 * which builds the adapter on the thread that created it. The item listener reads the same list
 * field, so grid positions follow the parsed order.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvodex.GameListAdapter;
import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.ApiConfig;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BackGameActivity extends ZeusBaseActivity {

	public GameListAdapter gameAdapter;
	public Button payBackButton;
	public GridView gameGrid;
	public Button returnButton;
	public List<GameInfoVo> list;
	public Handler handler;
	public View.OnClickListener onReturnClickListener;
	public View.OnClickListener payBackClickListener;
	public AdapterView.OnItemClickListener onItemClickListener;

	public BackGameActivity() {
		super();
		this.list = new ArrayList<GameInfoVo>();
		// Created without a Looper argument, so it binds to the thread constructing the activity
		// and runs handleMessage there.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				List games = (List) msg.obj;
				if (games != null) {
					BackGameActivity.this.gameAdapter = new GameListAdapter(
							BackGameActivity.this,
							ResourceUtil.getLayoutId("paycenter_activity_item"), games,
							BackGameActivity.this.gameGrid);
				}
				// When games is null, the grid just gets the existing adapter again, which is
				// still null if no load has succeeded yet.
				BackGameActivity.this.gameGrid.setAdapter(BackGameActivity.this.gameAdapter);
			}
		};
		this.onReturnClickListener = new OnReturnClickListener();
		this.payBackClickListener = new PayBackClickListener();
		this.onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list assigned in loadGames, the same object given to the
				// adapter, so each cell maps to its entry.
				GameInfoVo item = (GameInfoVo) list.get(position);
				Uri uri = Uri.parse(item.getAppUrl());
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				BackGameActivity.this.startActivity(intent);
			}
		};
	}

	/** Downloads the game list as JSON and hands it to the UI handler. */
	public final void loadGames(String url) {
		HttpURLConnection httpConnection = null;
		try {
			URL result = new URL(url);
			httpConnection = (HttpURLConnection) result
					.openConnection();
			// Only the connect timeout is set; reading the body has no timeout here.
			httpConnection.setConnectTimeout(5000);
			httpConnection.connect();
			// Only status 200 is parsed; any other code posts a toast through runOnUiThread
			// because this method runs on the worker thread.
			if (httpConnection.getResponseCode() == 200) {
				InputStream getter = httpConnection.getInputStream();
				String json = readStream(getter);
				System.out.println("将流转换成字符串成了啥?:" + json);

				this.list = JSON.parseArray(json, GameInfoVo.class);
				System.out.println("list 长度啥:" + list.size());
				Message msg = Message.obtain();
				msg.obj = list;
				this.handler.sendMessage(msg);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackGameActivity.this, "连接失败...", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

		} catch (Exception e1) {
			// Any failure, including a JSON parse error, is only printed, and the grid keeps
			// whatever it showed before.
			e1.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	public final void requestGames() {
		// The network call has to stay off the main thread, where Android throws
		// NetworkOnMainThreadException.
		new Thread() {
			@Override
			public void run() {
				System.out.println("走走走...");
				String url = ApiConfig.MAIN_URL + "/payment/pelvodex/salegames.php";
				loadGames(url);
				System.out.println("gogogo...");
			}
		}.start();
	}

	public final void initView() {
		this.payBackButton = ((Button) findViewById(ResourceUtil.getViewId("bt_pay_back")));
		this.returnButton = ((Button) findViewById(ResourceUtil.getViewId("iv_top_return2")));
		this.gameGrid = ((GridView) findViewById(ResourceUtil.getViewId("gv_game")));
		// Must follow the findViewById lookups, since bindListeners dereferences all three views.
		bindListeners();
		this.requestGames();
	}

	public final void bindListeners() {
		this.payBackButton.setOnClickListener(this.payBackClickListener);
		this.returnButton.setOnClickListener(this.onReturnClickListener);
		this.gameGrid.setOnItemClickListener(this.onItemClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(ResourceUtil.getLayoutId("paycenter_activity_sucess"));
		initView();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset. For example, a 2500-byte body is read as 1024, 1024 and 452 bytes.
	 * The input stream is closed here, so the caller must not reuse it.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}

		inputStream.close();
		baos.close();

		return baos.toString();
	}

	/**
	 * This listener and OnReturnClickListener behave the same way: each ends the activity with
	 * finish.
	 */
	public class PayBackClickListener implements View.OnClickListener {

		public PayBackClickListener() {

		}

		@Override
		public void onClick(View v) {
			BackGameActivity.this.finish();
		}
	}

	public class OnReturnClickListener implements View.OnClickListener {

		public OnReturnClickListener() {

		}

		@Override
		public void onClick(View v) {
			BackGameActivity.this.finish();
		}
	}
}
