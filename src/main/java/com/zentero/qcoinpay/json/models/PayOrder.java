package com.zentero.qcoinpay.json.models;

/**
 * 360币订单（沿用360币接口的字段名）。金额都是分。
 */
public class PayOrder {

	/** 商品名 */
	public String i;
	/** 360币余额 */
	public String j;
	/** 支付金额 */
	public String m;
	/** "Y"：用手机支付密码支付 */
	public String n;
	/** "Y"：余额不足时可充值 */
	public String o;
	/** 订单类型，"2"为充值单 */
	public String t;
}
