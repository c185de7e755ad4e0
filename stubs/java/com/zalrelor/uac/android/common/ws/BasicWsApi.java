/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the answers of its web service.
 */
package com.zalrelor.uac.android.common.ws;

public class BasicWsApi {

	public interface OnCommonListener {
		void onDone(int rcode);
	}

	public interface OnGetQihooTokenListener {
		void onDone(int rcode, String openId, String accessToken, String qid, String refreshToken, String userPlan);
	}

	public interface OnAuthCodeListener {
		void onDone(int rcode, String code);
	}

	public interface OnTokenListener {
		void onDone(int rcode, String openId, String accessToken, String refreshToken, long expireTimeMillis);
	}
}
