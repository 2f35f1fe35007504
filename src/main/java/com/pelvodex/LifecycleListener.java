package com.pelvodex;

/**
 * 生命周期监听（由 LifecycleDispatcher 分发）
 */
public interface LifecycleListener {
	void onDestroy();

	void onResume();

	void onPause();
}
