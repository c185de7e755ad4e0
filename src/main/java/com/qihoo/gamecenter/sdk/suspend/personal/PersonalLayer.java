package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatingIconCallbackImpl;
import com.qihoo.gamecenter.sdk.suspend.imagecache.BitmapCache;
import com.qihoo.gamecenter.sdk.suspend.imagecache.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendBenefit;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendModule;
import com.qihoo.gamecenter.sdk.suspend.model.UserInfo2;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 2081：个人中心（悬浮窗菜单的“福利”）。向服务器取个人配置（SuspendConfig.parse），显示用户头部
 * （头像经ImageLoader与BitmapCache）、功能入口（带FloatSettings与SuspendManager2记下的红点）与福利列表；
 * 入口打开它的function_code（没有时2049加它的url），福利打开它的url（2049）。
 */
public class PersonalLayer implements ActivityLauncher.LaunchCallback {

	private static final String TAG = "PersonalLayer";
	private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
	/** 入口的key、名称与红点的FloatSettings前缀。 */
	private static final String[][] MODULES = { { "bbs", "论坛", "" }, { "gift", "礼包", "mygift" }, { "friends", "好友", "" },
			{ "msg", "消息", "msg" }, { "service", "客服", "service" }, { "paysale", "优惠", "paysale" }, { "gold", "金币", "" } };

	private Activity activity;
	private boolean landscape;
	private LinearLayout body;
	private TextView statusView;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		landscape = intent.getBooleanExtra("screen_orientation", true);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(landscape, activity);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				initView();
				load();
			}
		});
	}

	private void initView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView close = new TextView(activity);
		close.setId(ViewIds.closeLayout);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		root.addView(close);
		statusView = new TextView(activity);
		statusView.setId(ViewIds.reloadingLayout);
		statusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		root.addView(statusView);
		body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(body);
		root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
	}

	/** 在后台取个人配置，回到主线程显示；失败时可点击重试。 */
	private void load() {
		statusView.setText("正在加载...");
		final Context context = activity.getApplicationContext();
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = fetchConfig(context);
				JSONObject json = null;
				try {
					json = result == null ? null : new JSONObject(result);
				} catch (Exception e) {
					DebugLog.log(TAG, e);
				}
				final SuspendConfig config = json != null && json.optInt("errno", -1) == 0 && json.optJSONObject("data") != null
						? SuspendConfig.parse(json.optJSONObject("data").toString(), null, context.getPackageName()) : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!activity.isFinishing()) {
							show(config);
						}
					}
				});
			}
		}).start();
	}

	private static String fetchConfig(Context context) {
		List params = new ArrayList();
		params.add(new NameValue("appid", AppInfoUtils.getAppId(context)));
		params.add(new NameValue("nonce", HttpParams2.getNonce()));
		params.add(new NameValue("packname", context.getPackageName()));
		List httpHeader = new ArrayList();
		httpHeader.add(new NameValue("access_token", AccountManager.getAccessToken()));
		httpHeader.add(new NameValue("sdkver", HttpParams2.getSdkVersion()));
		String secret = HttpParams2.getSecret();
		String url = HttpParams2.buildUrl("http://api.gamebox.360.cn/10/popup/personalconfig?", params, httpHeader, httpHeader, secret);
		String ret = ServerAgentWrap.fetchResultWithValue(context, url, secret);
		return ret == null ? null : HttpParams2.decode(ret, secret);
	}

	private void show(SuspendConfig config) {
		if (config == null) {
			statusView.setText("加载失败，点击重试");
			return;
		}
		statusView.setText(config.getBenefits() == null || config.getBenefits().isEmpty() ? "暂无福利" : "");
		body.removeAllViews();
		body.addView(header(config.getUser()));
		LinearLayout modules = new LinearLayout(activity);
		for (int i = 0; config.getModules() != null && i < config.getModules().size(); i++) {
			modules.addView(moduleButton((SuspendModule) config.getModules().get(i)));
		}
		body.addView(modules);
		for (int i = 0; config.getBenefits() != null && i < config.getBenefits().size(); i++) {
			body.addView(benefitRow((SuspendBenefit) config.getBenefits().get(i)));
		}
	}

	private View header(UserInfo2 user) {
		LinearLayout head = new LinearLayout(activity);
		head.setId(ViewIds.headLayout);
		head.setGravity(Gravity.CENTER_VERTICAL);
		ImageView avatar = new ImageView(activity);
		avatar.setId(ViewIds.headImgView);
		int size = AppInfoUtils.dpToPx(activity, 48);
		head.addView(avatar, size, size);
		TextView name = new TextView(activity);
		name.setId(ViewIds.unameTv);
		name.setText(user == null ? "未登录" : user.getNick());
		head.addView(name);
		if (user != null && user.getVipLevel() > 0) {
			TextView vip = new TextView(activity);
			vip.setId(ViewIds.viptTextView);
			vip.setText("VIP" + user.getVipLevel());
			head.addView(vip);
		}
		if (user != null && !TextUtils.isEmpty(user.getAvatarLarge())) {
			BitmapCache.init(activity);
			ImageLoader.getInstance(activity.getApplicationContext()).display(user.getAvatarLarge(), avatar, false);
		}
		return head;
	}

	private View moduleButton(final SuspendModule module) {
		String[] names = { module.getKey(), module.getKey(), "" };
		for (String[] m : MODULES) {
			names = m[0].equals(module.getKey()) ? m : names;
		}
		LinearLayout item = new LinearLayout(activity);
		item.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(activity);
		label.setText(names[1]);
		label.setPadding(10, 10, 10, 0);
		item.addView(label);
		View dot = new View(activity);
		dot.setId(ViewIds.msgRedPointView);
		dot.setBackgroundColor(Color.RED);
		dot.setVisibility(hasRedPoint(names[2]) ? View.VISIBLE : View.GONE);
		item.addView(dot, 8, 8);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(module.getPackName(), module.getActivityName(), module.getFunctionCode(), module.getValue(), module.getSms(),
						module.getAppName());
			}
		});
		return item;
	}

	/** 入口的红点：SuspendManager2本次收到的消息状态，或FloatSettings保存的该包该用户的标记。 */
	private boolean hasRedPoint(String flag) {
		SuspendManager2 manager = SuspendManager2.getInstance(activity);
		boolean state = "msg".equals(flag) ? manager.isFloatMsgEnabled() : "service".equals(flag) ? manager.isServiceEnabled()
				: "paysale".equals(flag) ? manager.isWalletEnabled() : "mygift".equals(flag) && manager.isGiftEnabled();
		return state || flag.length() > 0
				&& FloatSettings.getFlag(activity, "qlocal_float_" + flag + "_" + activity.getPackageName() + manager.getUserId());
	}

	private View benefitRow(final SuspendBenefit benefit) {
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		final View newView = new View(activity);
		newView.setId(ViewIds.itemNewView);
		newView.setBackgroundColor(Color.RED);
		newView.setVisibility(FloatSettings.isBenefitIdShown(activity, benefit.getId()) ? View.GONE : View.VISIBLE);
		row.addView(newView, 8, 8);
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(activity);
		title.setId(ViewIds.itemTitleTv);
		title.setText(benefit.getTitle());
		texts.addView(title);
		TextView content = new TextView(activity);
		content.setId(ViewIds.itemCommTv);
		content.setText(benefit.getContent());
		texts.addView(content);
		row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(activity);
		button.setId(ViewIds.itemBtn);
		button.setText("查看");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatSettings.setBenefitIdShown(activity, benefit.getId(), true);
				newView.setVisibility(View.GONE);
				open(activity.getPackageName(), CONTAINER, 2049, benefit.getUrl(), "", "");
			}
		});
		row.addView(button);
		return row;
	}

	/** 像悬浮窗菜单一样在容器中打开function_code（带url）。 */
	private void open(String pkg, String activityName, int functionCode, String url, String sms, String appName) {
		try {
			JSONObject params = new JSONObject().put("function_code", functionCode).put("url", url).put("sms", sms).put("app_name", appName);
			String json = new JSONObject().put("screen_orientation", landscape).put("params", params).toString();
			new FloatingIconCallbackImpl(activity).launchActivity(pkg, pkg, activityName, json);
		} catch (Exception e) {
			DebugLog.log(TAG, e);
		}
	}
}
