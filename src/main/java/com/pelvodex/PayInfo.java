package com.pelvodex;

/**
 * 银联插件的支付信息：由 PayInfoParser 从服务器返回的 JSON 填充
 */
public class PayInfo {
	public String payMsg;
	public String promotionMsg;
	public String instalmentMsg;
	public String temporaryPayFlag;
	public String temporaryPayInfo;
	public String redPacketUrl;
	public boolean luckDraw;
}
