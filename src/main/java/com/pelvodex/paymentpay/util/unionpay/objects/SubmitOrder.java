/*
 * Holds the parameters for submitting a merchant order as public string fields, and inherits
 * serializability from MerchantObject. Only some fields have getters or setters, but all seventeen
 * are public and can be assigned directly. equals and hashCode both cover all seventeen fields in
 * the same order, so two orders match only when every field matches, nulls included.
 */
package com.pelvodex.paymentpay.util.unionpay.objects;

/**
 * 提交订单所需参数
 */
public class SubmitOrder extends MerchantObject {

	/**
	 * application has no getter or setter; callers assign it directly, and it takes part in equals
	 * and hashCode.
	 */
	public String application;

	// 返回交易结果URL
	public String backEndUrl;

	// 商户代码
	public String merchantId;

	// 商户名称
	public String merchantName;

	// 商户订单金额
	public String merchantOrderAmt;
	
	// 商户订单描述
	public String merchantOrderDesc;

	// 商户订单号
	public String merchantOrderId;

	// 商户发送交易时间
	public String merchantOrderTime;

	// 商户密钥证书
	public String merchantPublicCert;

	// 业务扩展字段
	public String misc;

	// 商户保留域
	public String msgExt;

	// 交易卡号
	public String pan;

	// 交易返回码
	public String respCode;

	// 交易返回描述
	public String respDesc;

	// 签名
	public String sign;

	// 訂單失效時間
	public String transTimeout;

	// 協議版本
	public String version;

	public String getBackEndUrl() {
		return backEndUrl;
	}

	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	/**
	 * The amount has a getter but no setter, so callers assign merchantOrderAmt directly.
	 */
	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}
	
	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	@Override
	public boolean equals(Object obj) {
		// An identity match returns true before any field is compared.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof, so a subclass instance never equals a
		// SubmitOrder even with identical fields, which keeps equals symmetric.
		if (SubmitOrder.class != obj.getClass())
			return false;
		SubmitOrder other = (SubmitOrder) obj;
		// Every field uses the same null-safe pattern: both null counts as equal, only one null
		// counts as different, and otherwise String.equals decides; the first mismatch returns
		// false.
		if (application == null) {
			if (other.application != null)
				return false;
		} else if (!application.equals(other.application))
			return false;
		if (backEndUrl == null) {
			if (other.backEndUrl != null)
				return false;
		} else if (!backEndUrl.equals(other.backEndUrl))
			return false;
		if (merchantId == null) {
			if (other.merchantId != null)
				return false;
		} else if (!merchantId.equals(other.merchantId))
			return false;
		if (merchantName == null) {
			if (other.merchantName != null)
				return false;
		} else if (!merchantName.equals(other.merchantName))
			return false;
		if (merchantOrderAmt == null) {
			if (other.merchantOrderAmt != null)
				return false;
		} else if (!merchantOrderAmt.equals(other.merchantOrderAmt))
			return false;
		if (merchantOrderDesc == null) {
			if (other.merchantOrderDesc != null)
				return false;
		} else if (!merchantOrderDesc.equals(other.merchantOrderDesc))
			return false;
		if (merchantOrderId == null) {
			if (other.merchantOrderId != null)
				return false;
		} else if (!merchantOrderId.equals(other.merchantOrderId))
			return false;
		if (merchantOrderTime == null) {
			if (other.merchantOrderTime != null)
				return false;
		} else if (!merchantOrderTime.equals(other.merchantOrderTime))
			return false;
		if (merchantPublicCert == null) {
			if (other.merchantPublicCert != null)
				return false;
		} else if (!merchantPublicCert.equals(other.merchantPublicCert))
			return false;
		if (misc == null) {
			if (other.misc != null)
				return false;
		} else if (!misc.equals(other.misc))
			return false;
		if (msgExt == null) {
			if (other.msgExt != null)
				return false;
		} else if (!msgExt.equals(other.msgExt))
			return false;
		if (pan == null) {
			if (other.pan != null)
				return false;
		} else if (!pan.equals(other.pan))
			return false;
		if (respCode == null) {
			if (other.respCode != null)
				return false;
		} else if (!respCode.equals(other.respCode))
			return false;
		if (respDesc == null) {
			if (other.respDesc != null)
				return false;
		} else if (!respDesc.equals(other.respDesc))
			return false;
		if (sign == null) {
			if (other.sign != null)
				return false;
		} else if (!sign.equals(other.sign))
			return false;
		if (transTimeout == null) {
			if (other.transTimeout != null)
				return false;
		} else if (!transTimeout.equals(other.transTimeout))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		// Reached only after all seventeen fields have matched.
		return true;
	}

	/**
	 * merchantOrderId has a getter but no setter and is assigned through the public field.
	 */
	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantPublicCert(String merchantPublicCert) {
		this.merchantPublicCert = merchantPublicCert;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMerchantPublicCert() {
		return merchantPublicCert;
	}

	public void setTransTimeout(String transTimeout) {
		this.transTimeout = transTimeout;
	}

	@Override
	public int hashCode() {
		// Folds the same seventeen fields with multiplier 31, so orders that are equal under
		// equals get equal hashes; a null field adds 0.
		final int prime = 31;
		int result = 1;
		// Worked example: with only application set, to a string whose hash is h, this step gives
		// 31*1 + h. Each of the sixteen null fields after it multiplies by 31, so the result is
		// (31 + h) * 31^16, wrapped to int.
		result = prime * result
				+ ((application == null) ? 0 : application.hashCode());
		result = prime * result
				+ ((backEndUrl == null) ? 0 : backEndUrl.hashCode());
		result = prime * result
				+ ((merchantId == null) ? 0 : merchantId.hashCode());
		result = prime * result
				+ ((merchantName == null) ? 0 : merchantName.hashCode());
		result = prime * result
				+ ((merchantOrderAmt == null) ? 0 : merchantOrderAmt.hashCode());
		result = prime * result
				+ ((merchantOrderDesc == null) ? 0 : merchantOrderDesc.hashCode());
		result = prime * result
				+ ((merchantOrderId == null) ? 0 : merchantOrderId.hashCode());
		result = prime * result + ((merchantOrderTime == null) ? 0 : merchantOrderTime.hashCode());
		result = prime * result + ((merchantPublicCert == null) ? 0 : merchantPublicCert.hashCode());
		result = prime * result + ((misc == null) ? 0 : misc.hashCode());
		result = prime * result + ((msgExt == null) ? 0 : msgExt.hashCode());
		result = prime * result + ((pan == null) ? 0 : pan.hashCode());
		result = prime * result + ((respCode == null) ? 0 : respCode.hashCode());
		result = prime * result + ((respDesc == null) ? 0 : respDesc.hashCode());
		result = prime * result + ((sign == null) ? 0 : sign.hashCode());
		result = prime * result + ((transTimeout == null) ? 0 : transTimeout.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * respCode, sign and transTimeout have getters; respDesc, misc, msgExt, pan and version are
	 * reached only through their public fields.
	 */
	public String getRespCode() {
		return respCode;
	}

	public String getSign() {
		return sign;
	}

	public String getTransTimeout() {
		return transTimeout;
	}

}
