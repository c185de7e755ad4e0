package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * 绑定手机的结果：result下是绑定结果的json（isBindSuccess、mobile、randcode、errno）。
 */
public interface BindCallback {

	void onResult(Map result);
}
