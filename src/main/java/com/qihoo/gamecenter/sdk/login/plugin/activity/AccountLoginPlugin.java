package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.core.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginController;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.social.AccountLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.social.BaseTask;
import com.qihoo.gamecenter.sdk.login.plugin.social.GetCaptchaTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 360帐号登录界面（257/258/268）：帐号、密码，帐号接口要求时的验证码，记住的帐号；
 * 登录成功后与静默登录同样的结果经execCallback交给调用方，取消为errno -1。
 */
public class AccountLoginPlugin implements ActivityLauncher.LaunchCallback {

	private static final String TAG = "Plugin.AccountLoginPlugin";
	/** 帐号接口：需要验证码、验证码错误。 */
	private static final int ERRNO_NEED_CAPTCHA = 5010;
	private static final int ERRNO_BAD_CAPTCHA = 5011;

	private Activity activity;
	private Intent intent;
	private LoginController controller;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText captchaEdit;
	private ImageView captchaImage;
	private LinearLayout captchaRow;
	private TextView tipView;
	private ManualLoginProgress progress;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		HttpParams2.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		controller = new LoginController(activity, intent);
		try {
			((ActivityControlHost) activity).setActivityControl(new LoginControl(host));
		} catch (Exception e) {
			LoginLog.logWarnWithError(TAG, "set control in run error!", e);
		}
	}

	private class LoginControl extends BaseActivityControl {

		public LoginControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initLayout();
		}

		@Override
		public void onBackPressedControl() {
			finishWith(HttpParams2.buildResult(-1, "登录取消"));
		}
	}

	private TextView addText(LinearLayout parent, String text, float size, int color) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		parent.addView(view);
		return view;
	}

	private EditText addEdit(LinearLayout parent, String hint, float weight) {
		EditText edit = new EditText(activity);
		edit.setHint(hint);
		edit.setSingleLine(true);
		parent.addView(edit, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		return edit;
	}

	private void initLayout() {
		FrameLayout frame = new FrameLayout(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int padding = HttpParams2.dip2px(activity, 16.0F);
		root.setPadding(padding, padding, padding, padding);
		frame.addView(root);

		LinearLayout titleBar = new LinearLayout(activity);
		root.addView(titleBar);
		TextView title = addText(titleBar, "360帐号登录", TextSizes.titleSize, Color.rgb(102, 102, 102));
		title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addText(titleBar, "×", TextSizes.titleSize, Color.GRAY).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(HttpParams2.buildResult(-1, "登录取消"));
			}
		});

		accountEdit = addEdit(root, "手机号/用户名/邮箱", 0);
		LinearLayout users = new LinearLayout(activity);
		root.addView(users);
		LinkedList<LoginParams> list = controller.parseUserList(new AccountService(activity).queryUsers());
		for (final LoginParams user : list) {
			addText(users, user.account + "  ", TextSizes.linkSize, Color.BLUE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accountEdit.setText(user.account);
				}
			});
		}
		if (!list.isEmpty()) {
			accountEdit.setText(list.getFirst().account);
		}
		passwordEdit = addEdit(root, "密码", 0);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		captchaRow = new LinearLayout(activity);
		captchaRow.setGravity(Gravity.CENTER_VERTICAL);
		captchaRow.setVisibility(View.GONE);
		root.addView(captchaRow);
		captchaEdit = addEdit(captchaRow, "验证码", 1);
		captchaImage = new ImageView(activity);
		captchaRow.addView(captchaImage, HttpParams2.dip2px(activity, 90.0F), HttpParams2.dip2px(activity, 36.0F));
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCaptcha();
			}
		});

		tipView = addText(root, "", TextSizes.tipSize, Color.RED);
		Button loginButton = new Button(activity);
		loginButton.setText("登录");
		root.addView(loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		LinearLayout links = new LinearLayout(activity);
		root.addView(links);
		addText(links, "注册  ", TextSizes.linkSize, Color.BLUE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpParams2.dispatch(activity, new Intent().putExtra("function_code", LoginDispatcher.FUNC_REGISTER).putExtra("is_in_sdk_call", true)
						.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true)), null);
			}
		});
		if (ZalreLorLoginManager.getInstance().isEnabled()) {
			addText(links, "奇酷帐号", TextSizes.linkSize, Color.BLUE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调用方的回调随intent的callback_id交给奇酷登录界面
					ZalreLorLoginManager.getInstance().launchQikuLogin(activity, intent, null);
					controller.finish();
					activity.finish();
				}
			});
		}

		progress = new ManualLoginProgress(activity, null);
		frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		activity.setContentView(frame);
	}

	private void doLogin() {
		final String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			tipView.setText("请输入帐号和密码");
			return;
		}
		if (!HttpParams2.checkNetwork(activity, ErrorTips.getTip(ErrorTips.ErrorType.network_not_connected), null)) {
			return;
		}
		tipView.setText("");
		progress.show("正在登录...");
		String captcha = captchaRow.getVisibility() == View.VISIBLE ? captchaEdit.getText().toString().trim() : null;
		new AccountLoginTask(activity, account, password, captcha).start(new BaseTask.Callback() {
			@Override
			public void onResult(String result) {
				onAccountLogin(result);
			}
		});
	}

	/** 帐号接口的结果（{"error_code","error_msg","content"}）：成功时用返回的Q/T登录游戏中心。 */
	private void onAccountLogin(String result) {
		JSONObject content = null;
		try {
			content = new JSONObject(result).optJSONObject("content");
		} catch (Exception e) {
			LoginLog.logWarnWithError(TAG, "bad login result", e);
		}
		int errno = content != null ? content.optInt("errno", -1) : -1;
		JSONObject user = content != null ? content.optJSONObject("user") : null;
		if (errno != 0 || user == null) {
			progress.hide();
			tipView.setText(content != null ? content.optString("errmsg") : "登录失败，请稍后再试");
			if (errno == ERRNO_NEED_CAPTCHA || errno == ERRNO_BAD_CAPTCHA || captchaRow.getVisibility() == View.VISIBLE) {
				loadCaptcha();
			}
			return;
		}
		LoginParams params = new LoginParams();
		params.account = user.optString("username");
		params.qid = user.optString("qid");
		params.q = user.optString("q");
		params.t = user.optString("t");
		controller.setNotCheckAuth(true);
		controller.login(new LoginCallback() {
			@Override
			public void onLoginResult(JSONObject jo) {
				if (activity.isFinishing()) {
					return;
				}
				progress.hide();
				if (jo.optInt("errno", -1) == 0) {
					controller.handleLoginResult(jo, controller.getState(), "manual", true);
					finishWith(jo.toString());
				} else {
					tipView.setText(jo.optString("errmsg", "登录失败，请稍后再试"));
				}
			}
		}, params, true);
	}

	private void loadCaptcha() {
		captchaRow.setVisibility(View.VISIBLE);
		captchaEdit.setText("");
		new GetCaptchaTask(activity, intent).start(new BaseTask.Callback() {
			@Override
			public void onResult(String result) {
				try {
					byte[] png = Base64.decode(new JSONObject(result).getString("captcha"), Base64.DEFAULT);
					captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
				} catch (Exception e) {
					LoginLog.logWarnWithError(TAG, "captcha error", e);
				}
			}
		});
	}

	private void finishWith(String result) {
		controller.finish();
		((ActivityControlHost) activity).execCallback(result);
		activity.finish();
	}
}
