package com.pelvodex.paymentpay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信扫码支付：把 intent 中的 weChatPay（微信下单返回的 code_url）画成二维码，供用户用微信扫描
 */
public class QrCodeActivity extends ZeusBaseActivity {

	public static final int QR_SIZE = 600;

	@Override
	public String getLayoutName() {
		return "activity_qr_code";
	}

	@Override
	public void onViewsReady() {
		ImageView qrImage = findViewByName("img_qr_code");
		Button okButton = findViewByName("bt_ok_qr_code");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String codeUrl = getIntent().getStringExtra("weChatPay");
		if (TextUtils.isEmpty(codeUrl)) {
			Toast.makeText(this, "获取二维码失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			qrImage.setImageBitmap(createQrCode(codeUrl, QR_SIZE));
		} catch (Exception e) {
			PaymentLog.getInstance().E("QrCodeActivity", e);
			Toast.makeText(this, "获取二维码失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap createQrCode(String content, int size) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
