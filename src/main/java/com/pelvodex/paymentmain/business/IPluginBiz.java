package com.pelvodex.paymentmain.business;

public interface IPluginBiz {

	/**
	 * @param url
	 * @param listener
	 */
	public void downLoadPlugin(String url, onPluginListener listener);

	public void getPluginInfo(String cid, ResponseCallBack callBack);
}
