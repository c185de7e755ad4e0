package com.zentero.qcoinpay.common;

/**
 * 360币支付模块的界面文字。
 */
public class StringRes {

	public enum StringKey {
		bind_mobile("绑定手机"),
		bind_mobile_hint1("绑定手机后可使用手机支付密码支付"),
		mobile_phone_number("手机号"),
		enter_mobile_hint("请输入11位手机号"),
		next_step("下一步"),
		set_mobile_pwd("设置手机支付密码"),
		mobile_pwd_hint1("请设置6位数字的手机支付密码"),
		confirm_mobile_pwd("确认手机支付密码"),
		input_mobile_pwd_to_validate_identity("请输入手机支付密码，以验证身份"),
		illegal_input_repeat("密码不能是重复的数字"),
		illegal_input_loopup("密码不能是连续递增的数字"),
		illegal_input_loopdown("密码不能是连续递减的数字"),
		illegal_input_other("密码格式不正确"),
		mp_check_fail("手机支付密码校验失败，请重试"),
		mp_not_same("两次输入的密码不一致，请重新设置"),
		version_start("版本："),
		tip_product("商品："),
		pay_amount("支付金额："),
		qcoin_balance("360币余额："),
		balance_not_enough("360币余额不足，请选择其他支付方式"),
		confirm_pay("确认支付"),
		net_error("网络连接失败，请稍后重试");

		final String text;

		StringKey(String text) {
			this.text = text;
		}
	}

	public static String getString(StringKey key) {
		return key.text;
	}
}
