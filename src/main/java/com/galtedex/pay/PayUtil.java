/*
 * Joins order fields into one string of key="value" pairs separated by &, with a fixed service,
 * payment type, charset and it_b_pay of 30m.
 */
package com.galtedex.pay;

/**
 * Builds the order string handed to PayTask.pay.
 */
public class PayUtil {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	public static String getPayInfo(String money, String id, String notifyUrl) {
		// For example, id 42 gives out_trade_no "42" and subject "订单42".
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + id
				+ "\"&subject=\"订单" + id + "\"&body=\"订单" + id + "\"&total_fee=\"" + money
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}
}
