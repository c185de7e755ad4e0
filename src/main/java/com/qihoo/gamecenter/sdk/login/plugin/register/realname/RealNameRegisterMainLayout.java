package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 实名认证表单（当前登录用户）：真实姓名与身份证号提交到游戏中心的 /10/user/realname；
 * 成功后回答 {"errno":0,...} 并关闭，失败时显示服务器的提示。
 */
public class RealNameRegisterMainLayout extends LinearLayout {

	private static final String TAG = "Plugin.RealNameRegister";

	private final Activity activity;
	private final EditText nameEdit;
	private final EditText idEdit;
	private final TextView tipView;
	private final ManualLoginProgress progress;

	public RealNameRegisterMainLayout(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int padding = HttpParams2.dip2px(activity, 16.0F);
		setPadding(padding, padding, padding, padding);
		addText("实名认证", TextSizes.titleSize, Color.rgb(102, 102, 102));
		addText("根据国家规定，游戏用户需使用有效身份证件进行实名认证。", TextSizes.linkSize, Color.GRAY);
		nameEdit = addEdit("真实姓名");
		idEdit = addEdit("身份证号");
		tipView = addText("", TextSizes.tipSize, Color.RED);
		Button submit = new Button(activity);
		submit.setText("提交");
		addView(submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		progress = new ManualLoginProgress(activity, null);
		addView(progress);
	}

	private TextView addText(String text, float size, int color) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		addView(view);
		return view;
	}

	private EditText addEdit(String hint) {
		EditText edit = new EditText(activity);
		edit.setHint(hint);
		edit.setSingleLine(true);
		addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return edit;
	}

	private void submit() {
		final String name = nameEdit.getText().toString().trim();
		final String idNumber = idEdit.getText().toString().trim();
		if (name.length() == 0 || idNumber.length() == 0) {
			tipView.setText(name.length() == 0 ? "请输入真实姓名" : "请输入身份证号");
			return;
		}
		tipView.setText("");
		progress.show("正在提交...");
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				List<NameValue> baseParams = new ArrayList<NameValue>();
				baseParams.add(new NameValue("appid", AppInfoUtils.getAppId(activity)));
				baseParams.add(new NameValue("nonce", HttpParams2.getNonce()));
				List<NameValue> signParams = new ArrayList<NameValue>();
				signParams.add(new NameValue("access_token", AccountManager.getAccessToken()));
				signParams.add(new NameValue("realname", name));
				signParams.add(new NameValue("idcard", idNumber));
				String key = HttpParams2.getSignKey();
				String url = HttpParams2.buildUrl("https://api.service.example/10/user/realname?", baseParams, signParams, signParams, key);
				JSONObject json = HttpParams2.parseResponse(TAG, activity, ServerAgentWrap.fetchResultWithValue(activity, url, key), key, url).json;
				return json != null ? json : new JSONObject();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				progress.hide();
				if (result.optInt("errno", -1) != 0) {
					tipView.setText(result.optString("errmsg", "提交失败，请稍后再试"));
					return;
				}
				ToastUtil.showToast(activity, "实名认证成功");
				((ActivityControlHost) activity).execCallback(HttpParams2.buildResult(0, "实名认证成功"));
				activity.finish();
			}
		}.execute();
	}

	/** 返回键：提交中不退出。 */
	public boolean handleBackPressed() {
		return progress.isShowing();
	}
}
