package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：以游戏的微信appid注册，把网页分享到朋友圈或好友。微信的回答由游戏的
 * &lt;包名&gt;.wxapi.WXEntryActivity交给handleIntent，再转给注册时的WeixinCallback。
 */
public class WeixinApi {

	/** 朋友圈从这个微信API版本起支持。 */
	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	public interface WeixinCallback {
		void onReq(BaseReq baseReq);

		void onResp(BaseResp baseResp);
	}

	private static WeixinApi instance;
	private final IWXAPI api;
	private WeixinCallback callback;

	private WeixinApi(IWXAPI api) {
		this.api = api;
	}

	public static synchronized void register(Context context, String appId, WeixinCallback callback) {
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
		api.registerApp(appId);
		instance = new WeixinApi(api);
		instance.callback = callback;
	}

	public static synchronized WeixinApi getInstance() {
		return instance;
	}

	public static boolean hasEntryActivity(Context context) {
		try {
			String pkg = context.getPackageName();
			context.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 游戏的WXEntryActivity收到微信的回答时调用；是微信的回答时为true。 */
	public static boolean handleIntent(Intent intent) {
		final WeixinApi current = getInstance();
		return current != null && current.api.handleIntent(intent, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
				if (current.callback != null) {
					current.callback.onReq(req);
				}
			}

			@Override
			public void onResp(BaseResp resp) {
				if (current.callback != null) {
					current.callback.onResp(resp);
				}
			}
		});
	}

	public boolean isInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean supportsShare() {
		return api.isWXAppSupportAPI();
	}

	public boolean supportsTimeline() {
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
	}

	public boolean supportsFriends() {
		return supportsShare();
	}

	public boolean shareTimeline(String url, String title, String desc, String icon) {
		return supportsTimeline() && send(SendMessageToWX.Req.WXSceneTimeline, url, title, desc);
	}

	public boolean shareFriends(String url, String title, String desc, String icon) {
		return send(SendMessageToWX.Req.WXSceneSession, url, title, desc);
	}

	private boolean send(int scene, String url, String title, String desc) {
		if (!isInstalled() || !supportsShare()) {
			return false;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		return api.sendReq(req);
	}
}
