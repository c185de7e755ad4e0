package com.zentero.qcoinpay.json.models;

import android.content.Intent;

/**
 * 启动360币支付时带来的参数：服务器下单返回的token/seckey和支付参数（金额、商品、360币余额，单位分）。
 */
public class PayParams {

	public final String token;
	public final String seckey;
	public final String amount;
	public final String productName;
	public final String balance;

	public PayParams(Intent intent) {
		token = intent.getStringExtra("token");
		seckey = intent.getStringExtra("seckey");
		amount = valueOr(intent.getStringExtra("amount"), "0");
		productName = valueOr(intent.getStringExtra("product_name"), "");
		balance = valueOr(intent.getStringExtra("qihoo_amount"), "0");
	}

	private static String valueOr(String value, String def) {
		return value == null || value.length() == 0 ? def : value;
	}

	/** 这笔订单：用手机支付密码从360币余额支付 */
	public PayOrder toOrder() {
		PayOrder order = new PayOrder();
		order.i = productName;
		order.j = balance;
		order.m = amount;
		order.n = "Y";
		return order;
	}
}
