package com.pelvodex.paymentuserinfo.dialog;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentmain.util.PaymentToast;

/**
 * 礼包码对话框的内容View：显示标题和礼包码，点击按钮复制礼包码并回调。
 */
public class GiftBagDialog extends LinearLayout {

	public View rootView = null;
	public TextView titleTv;
	public TextView codeTv;
	public View copyBtn;
	public String code;
	public OnButtonClickListener listener;

	/**
	 * @param status 1是已领取的礼包号码，0是新领取的
	 */
	public GiftBagDialog(Context context, String title, String code, int status) {
		super(context);
		this.code = code;
		rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("gifbag_dialog"), null);
		addView(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTv = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_title"));
		codeTv = (TextView) rootView.findViewById(ResourceUtil.getViewId("tv_code"));
		copyBtn = rootView.findViewById(ResourceUtil.getViewId("btn_copy"));
		titleTv.setText(title);
		codeTv.setText(code);
		copyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//复制礼包码到剪贴板
				ClipboardManager cliper = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cliper.setText(GiftBagDialog.this.code);
				PaymentToast.ToastShort(getContext(), "复制成功!");
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setOnClick(OnButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 按钮点击回调
	 */
	public interface OnButtonClickListener {
		void onClick();
	}
}
