package com.pelvodex.paymentpay.util.unionpay.objects;

/**
 * 易联支付插件报文：请求为 upPay.Req，插件以 upPay.Rsp 返回结果
 */
public class UpPay extends MerchantObject {

	// 报文类型 upPay.Req / upPay.Rsp
	public String application;

	// 商户名称
	public String merchantName;

	// 商户代码
	public String merchantId;

	// 商户发送交易时间
	public String merchantOrderTime;

	// 商户订单号
	public String merchantOrderId;

	// 商户订单金额
	public String merchantOrderAmt;

	// 商户订单描述
	public String merchantOrderDesc;

	// 订单失效时间
	public String transTimeout;

	// 返回交易结果URL
	public String backEndUrl;

	// 签名
	public String sign;

	// 商户密钥证书
	public String merchantPublicCert;

	// 交易返回码 0000 成功
	public String respCode;

	// 交易返回描述
	public String respDesc;

	public void setApplication(String application) {
		this.application = application;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}

	public void setTransTimeout(String transTimeout) {
		this.transTimeout = transTimeout;
	}

	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setMerchantPublicCert(String merchantPublicCert) {
		this.merchantPublicCert = merchantPublicCert;
	}

	public String getRespCode() {
		return respCode;
	}
}
