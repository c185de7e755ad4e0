package com.qihoo.gamecenter.sdk.common.res;

/**
 * SDK提示文字。
 */
public class ResourceStrings {

	public enum StringKey {
		access_contacts_dlg_title("允许访问通讯录"),
		network_not_connected("网络未连接，请检查网络设置"),
		order_num_achieve_fail("获取订单号失败，请稍后再试"),
		pay_cancel("支付已取消"),
		pay_fail("支付失败"),
		pay_proceeding("支付进行中"),
		pay_succeed("支付成功"),
		qib_query_fail("查询360币余额失败"),
		retry_for_recharge_order("订单提交失败，请重新下单"),
		unknown_error("未知错误");

		private final String text;

		StringKey(String text) {
			this.text = text;
		}
	}

	public static String getString(StringKey key) {
		return key.text;
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
