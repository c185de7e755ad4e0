/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the "send a message" request (to a chat or
 * to the timeline) and its answer, read from the intent WeChat sends back.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
		public Resp(Bundle bundle) {
			errCode = bundle.getInt("_wxapi_baseresp_errcode");
			errStr = bundle.getString("_wxapi_baseresp_errstr");
			transaction = bundle.getString("_wxapi_baseresp_transaction");
		}
	}
}
