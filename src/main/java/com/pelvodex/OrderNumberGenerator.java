package com.pelvodex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 商户订单号：当前时间 yyyyMMddHHmmss
 */
public class OrderNumberGenerator {
	private static final OrderNumberGenerator instance = new OrderNumberGenerator();

	public static OrderNumberGenerator getInstance() {
		return instance;
	}

	public String nextOrderNumber() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
