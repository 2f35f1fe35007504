package com.pelvodex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvodex.paymentmain.util.PaymentThreadPoolManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片异步加载：在子线程下载，按缓存键缓存在内存中，在主线程回调
 */
public class ImageLoader {

	/**
	 * 图片加载回调，tag 为调用者传入的标记（列表中为条目位置）
	 */
	public interface ImageLoaderCallback {
		void onImageLoadFailed(Integer tag);

		void onImageLoaded(Integer tag, Drawable drawable);
	}

	public final Map<String, BitmapDrawable> cache = new HashMap<String, BitmapDrawable>();
	public final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader() {
	}

	/**
	 * 加载图片
	 * @param tag 标记，回调时原样返回
	 * @param url 图片地址
	 * @param callback 回调
	 * @param cacheKey 缓存键，为空时用图片地址
	 */
	public void loadImage(final Integer tag, final String url, final ImageLoaderCallback callback, String cacheKey) {
		if (TextUtils.isEmpty(url)) {
			deliver(tag, null, callback);
			return;
		}
		final String key = TextUtils.isEmpty(cacheKey) ? url : cacheKey;
		BitmapDrawable cached;
		synchronized (cache) {
			cached = cache.get(key);
		}
		if (cached != null) {
			deliver(tag, cached, callback);
			return;
		}
		PaymentThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				BitmapDrawable drawable = null;
				Bitmap bitmap = BitmapUtil.getInstance().downloadBitmap(url);
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
					synchronized (cache) {
						cache.put(key, drawable);
					}
				}
				deliver(tag, drawable, callback);
			}
		});
	}

	// 在主线程回调
	private void deliver(final Integer tag, final BitmapDrawable drawable, final ImageLoaderCallback callback) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (drawable != null) {
					callback.onImageLoaded(tag, drawable);
				} else {
					callback.onImageLoadFailed(tag);
				}
			}
		});
	}
}
