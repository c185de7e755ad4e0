/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk) and the WeChat app behind it. WeChat counts
 * as installed when the package com.tencent.mm is (only a test installs it); it then supports the
 * timeline. Requests sent are kept in "sent" (in order); WeChat's answer comes back as the intent
 * handed to the game's WXEntryActivity (extras _wxapi_baseresp_errcode/errstr/transaction).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public int getWXAppSupportAPI() {
				return isWXAppInstalled() ? 0x21020001 : 0;
			}

			public boolean sendReq(BaseReq req) {
				if (registered == null || !isWXAppInstalled()) {
					return false;
				}
				sent.add(req);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getExtras() == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				handler.onResp(new SendMessageToWX.Resp(intent.getExtras()));
				return true;
			}
		};
	}
}
