package com.qihoo.gamecenter.sdk.social.plugin.core;

import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * SocialDispatcher取支付分发器的地方（SocialConfig.payEnabled时）。
 */
public class PayDispatcherProvider {

	public static Dispatcher getDispatcher() {
		return new DispatcherPay();
	}
}
