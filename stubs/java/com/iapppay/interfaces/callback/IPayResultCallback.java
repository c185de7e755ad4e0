/*
 * Stand-in for the iapppay SDK's pay callback (vendor jar, not on Maven Central): resultCode 0 paid
 * (signValue "transdata=...&sign=...&signtype=RSA"), 4 pending, anything else failed or cancelled.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
