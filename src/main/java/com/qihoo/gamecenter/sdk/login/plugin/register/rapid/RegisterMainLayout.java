package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCheckSmsReg;
import com.qihoo360.accounts.api.auth.p.UserCenterDownSms;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.http.HttpPoster;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import org.json.JSONObject;

/**
 * 注册表单：手机号（取短信验证码，CheckSmsReg校验后注册）、邮箱、用户名三种方式，经帐号接口注册。
 * 成功后把 {"errno":0,"data":{"qid","username"}} 交给调用方并关闭；取消为errno -1。
 */
public class RegisterMainLayout extends LinearLayout {

	private static final String TAG = "Plugin.RegisterMainLayout";
	private static final String[] MODES = { "手机注册", "邮箱注册", "用户名注册" };
	private static final String[] HINTS = { "手机号", "邮箱", "用户名" };

	private final Activity activity;
	private final ClientAuthKey authKey;
	private final TextView[] tabs = new TextView[MODES.length];
	private final EditText accountEdit;
	private final EditText smsEdit;
	private final EditText passwordEdit;
	private final LinearLayout smsRow;
	private final TextView tipView;
	private final ManualLoginProgress progress;
	private int mode;

	/** 依次提交帐号接口请求，遇到errno非0即停，结果在主线程交给onResult。 */
	private abstract class PostTask extends AsyncTask<IHttpPostHelper, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(IHttpPostHelper... helpers) {
			JSONObject result = null;
			for (IHttpPostHelper helper : helpers) {
				try {
					result = new JSONObject(HttpPoster.post(activity, helper));
				} catch (Exception e) {
					LoginLog.logWarnWithError(TAG, "post error", e);
					result = new JSONObject();
				}
				if (result.optInt("errno", -1) != 0) {
					break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progress.hide();
			if (result.optInt("errno", -1) == 0) {
				onResult(result);
			} else {
				tipView.setText(result.optString("errmsg", "请求失败，请稍后再试"));
			}
		}

		abstract void onResult(JSONObject result);
	}

	public RegisterMainLayout(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		authKey = new ClientAuthKey(AppInfoUtils.getAppKey(activity));
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int padding = HttpParams2.dip2px(activity, 16.0F);
		setPadding(padding, padding, padding, padding);

		LinearLayout titleBar = new LinearLayout(activity);
		addView(titleBar);
		TextView title = addText(titleBar, "注册360帐号", TextSizes.titleSize, Color.rgb(102, 102, 102));
		title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addText(titleBar, "×", TextSizes.titleSize, Color.GRAY).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(HttpParams2.buildResult(-1, "注册取消"));
			}
		});
		LinearLayout tabBar = new LinearLayout(activity);
		addView(tabBar);
		for (int i = 0; i < MODES.length; i++) {
			final int index = i;
			tabs[i] = addText(tabBar, MODES[i], TextSizes.linkSize, Color.GRAY);
			tabs[i].setPadding(0, padding / 2, padding, padding / 2);
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setMode(index);
				}
			});
		}
		accountEdit = addEdit(this, null, 0);
		smsRow = new LinearLayout(activity);
		addView(smsRow);
		smsEdit = addEdit(smsRow, "短信验证码", 1);
		addButton(smsRow, "获取验证码").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsCode();
			}
		});
		passwordEdit = addEdit(this, "密码", 0);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tipView = addText(this, "", TextSizes.tipSize, Color.RED);
		addButton(this, "注册").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		progress = new ManualLoginProgress(activity, null);
		addView(progress);
		setMode(0);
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
		parent.addView(edit, new LayoutParams(weight > 0 ? 0 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, weight));
		return edit;
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(activity);
		button.setText(text);
		parent.addView(button);
		return button;
	}

	private void setMode(int mode) {
		this.mode = mode;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == mode ? Color.rgb(0, 153, 0) : Color.GRAY);
		}
		accountEdit.setHint(HINTS[mode]);
		smsRow.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		tipView.setText("");
	}

	private boolean startRequest(String tip) {
		if (!HttpParams2.checkNetwork(activity, ErrorTips.getTip(ErrorTips.ErrorType.network_not_connected), null)) {
			return false;
		}
		tipView.setText("");
		progress.show(tip);
		return true;
	}

	private void sendSmsCode() {
		final String mobile = accountEdit.getText().toString().trim();
		if (!mobile.matches("1\\d{10}")) {
			tipView.setText("请输入正确的手机号");
		} else if (startRequest("正在发送验证码...")) {
			new PostTask() {
				@Override
				void onResult(JSONObject result) {
					tipView.setText("验证码已发送至" + mobile);
				}
			}.execute(new UserCenterDownSms(activity, authKey, mobile, 1));
		}
	}

	private void register() {
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		String code = smsEdit.getText().toString().trim();
		if (account.length() == 0) {
			tipView.setText("请输入" + HINTS[mode]);
			return;
		}
		if (mode == 0 && code.length() == 0) {
			tipView.setText("请输入短信验证码");
			return;
		}
		if (password.length() < 6 || password.length() > 20) {
			tipView.setText("密码长度为6-20个字符");
			return;
		}
		if (!startRequest("正在注册...")) {
			return;
		}
		UserCenterRegister request = new UserCenterRegister(activity, authKey, null);
		if (mode == 0) {
			request.setMobile(account, password, code, null);
		} else if (mode == 1) {
			request.setEmail(account, password, false, null);
		} else {
			request.setUserName(account, password);
		}
		PostTask task = new PostTask() {
			@Override
			void onResult(JSONObject result) {
				JSONObject user = result.optJSONObject("user");
				try {
					JSONObject data = new JSONObject().put("qid", user.optString("qid")).put("username", user.optString("username"));
					finishWith(new JSONObject().put("errno", 0).put("errmsg", "注册成功").put("data", data).toString());
				} catch (Exception e) {
					LoginLog.logWarnWithError(TAG, "bad register result", e);
				}
			}
		};
		if (mode == 0) {
			task.execute(new UserCenterCheckSmsReg(activity, authKey, code), request);
		} else {
			task.execute(request);
		}
	}

	private void finishWith(String result) {
		((ActivityControlHost) activity).execCallback(result);
		activity.finish();
	}

	/** 返回键：请求中不退出；否则回答取消，由界面关闭。 */
	public boolean handleBackPressed() {
		if (progress.isShowing()) {
			return true;
		}
		((ActivityControlHost) activity).execCallback(HttpParams2.buildResult(-1, "注册取消"));
		return false;
	}
}
