package com.qihoo.gamecenter.sdk.login.plugin.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.profile.AccountInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.social.SocialUserLoginTaskHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 登录核心：帐号服务中保存的帐号；用帐号的Q/T向帐号接口校验，再向游戏中心登录
 * （SocialUserLoginTaskHelper.socialLogin），组成游戏收到的登录结果：
 * {"errno":0,"data":{"access_token",...,"user_login_res":{...,"data":{"accessinfo":{"user_me":{...}}}}}}。
 */
public class LoginController {

	private static final String TAG = "Plugin.LoginController";

	private final Context context;
	private final Intent intent;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AccountService accountService;
	private LoginListener loginListener;
	private LinkedList<LoginParams> userList = new LinkedList<LoginParams>();
	private LoginParams current;
	private volatile boolean busy;
	private boolean landscape;
	private boolean notCheckAuth;
	private boolean autoLogin;
	private boolean noUi;

	public LoginController(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		this.intent = intent;
	}

	public void setScreenOrientation(boolean landscape) {
		this.landscape = landscape;
	}

	/** true：不向帐号接口校验Q/T（刚由帐号密码登录取得）。 */
	public void setNotCheckAuth(boolean notCheckAuth) {
		this.notCheckAuth = notCheckAuth;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setNoUi(boolean noUi) {
		this.noUi = noUi;
	}

	public boolean isBusy() {
		return busy;
	}

	public void reset() {
		busy = false;
		current = null;
	}

	public void finish() {
		reset();
		if (loginListener != null) {
			loginListener.onServiceDisconnected();
			loginListener = null;
		}
		accountService = null;
	}

	public void bindAccountService(final LoginListener listener) {
		accountService = new AccountService(context);
		loginListener = listener;
		final boolean hasLogined = accountService.queryUsers().length > 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onServiceConnected(hasLogined);
			}
		});
	}

	public AccountService getAccountService() {
		return accountService;
	}

	public void queryUserList(final LoginStateListener listener) {
		final String[] users = accountService != null ? accountService.queryUsers() : new String[0];
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryResult(users);
			}
		});
	}

	public LinkedList<LoginParams> parseUserList(String[] userDatas) {
		LinkedList<LoginParams> list = new LinkedList<LoginParams>();
		for (int i = 0; userDatas != null && i < userDatas.length; i++) {
			try {
				JSONObject user = new JSONObject(userDatas[i]);
				LoginParams params = new LoginParams();
				params.account = user.optString("account");
				params.qid = user.optString("qid");
				params.q = user.optString("q");
				params.t = user.optString("t");
				list.add(params);
			} catch (Exception e) {
				LoginLog.logWarnWithError(TAG, "bad user data", e);
			}
		}
		return list;
	}

	public void setUserList(LinkedList<LoginParams> list) {
		userList = list != null ? list : new LinkedList<LoginParams>();
	}

	public int getAccountCount() {
		return userList.size();
	}

	/** 保存的帐号（account为null时取第一个）的登录参数；没有该帐号时只带account与qid。 */
	public LoginParams buildLoginParams(boolean autoLogin, boolean noUi, String account, String qid) {
		LoginParams params = null;
		for (LoginParams user : userList) {
			if (account == null || account.equals(user.account)) {
				params = user;
				break;
			}
		}
		if (params == null) {
			params = new LoginParams();
			params.account = account;
			params.qid = qid;
		}
		params.autoLogin = autoLogin;
		params.noUi = noUi;
		return params;
	}

	public String getState() {
		return intent != null ? intent.getStringExtra("state") : null;
	}

	/** 在后台登录，结果在主线程交给callback。 */
	public void login(final LoginCallback callback, final LoginParams params, final boolean fromUi) {
		busy = true;
		current = params;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = doLogin(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						busy = false;
						callback.onLoginResult(result);
					}
				});
			}
		}, "login").start();
	}

	private JSONObject doLogin(LoginParams params) {
		try {
			if (params == null || TextUtils.isEmpty(params.q) || TextUtils.isEmpty(params.t)) {
				return new JSONObject(HttpParams2.buildResult(-1, "没有可登录的帐号"));
			}
			AccountManager.setQT(params.q, params.t);
			if (!notCheckAuth) {
				String url = AccountInfoUtils.buildAccountInfoUrl(context, params.account, "q", "nickname,head_pic");
				JSONObject info = new JSONObject(ServerAgentWrap.fetch(context, url));
				if (info.optInt("errno", -1) != 0) {
					AccountManager.setQT(null, null);
					return info;
				}
			}
			HttpResponse2 resp = SocialUserLoginTaskHelper.socialLogin(context, intent, null, params.account);
			if (resp == null || resp.json == null) {
				return new JSONObject(HttpParams2.buildResult(-1, "登录失败，请稍后再试"));
			}
			if (resp.json.optInt("errno", -1) != 0) {
				return resp.json;
			}
			JSONObject data = resp.json.getJSONObject("data");
			JSONObject result = new JSONObject();
			result.put("access_token", data.getString("access_token"));
			result.put("expires_in", data.optString("expires_in"));
			result.put("state", getState());
			result.put("user_login_res", resp.json);
			return new JSONObject().put("errno", 0).put("errmsg", "").put("data", result);
		} catch (Exception e) {
			LoginLog.logWarnWithError(TAG, "login error", e);
			return new JSONObject();
		}
	}

	/** 登录成功：填登录状态，标记已调用登录，保存当前帐号。 */
	public void handleLoginResult(JSONObject jo, String state, String type, boolean fromUi) {
		LoginLog.logArgs(TAG, "login ok, type = ", type, " state = ", state, " fromUi = ", fromUi);
		JSONObject data = jo.optJSONObject("data");
		JSONObject me = data.optJSONObject("user_login_res").optJSONObject("data").optJSONObject("accessinfo")
				.optJSONObject("user_me");
		AccountManager.setUserId(context, current.qid);
		AccountManager.setUserName(current.account);
		AccountManager.setAccessToken(data.optString("access_token"));
		AccountManager.setNickName(me.optString("nick"));
		AccountManager.setAvatarUrl(me.optString("avatar"));
		AccountManager.setOfflineMode(false);
		ChannelConfig.setLoginCalled(true);
		new AccountService(context).saveUser(current.account, current.qid, current.q, current.t);
		LoginPrefs.saveMemoryUsername(context, current.account);
		LoginPrefs.saveLastLogin360Account(context, true);
	}
}
