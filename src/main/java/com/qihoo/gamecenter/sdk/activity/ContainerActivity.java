package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

/**
 * SDK界面的容器：按function_code打开一个界面，把生命周期转给它的控制器，并回调调用方一次。
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {

	private ActivityHost control = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		readMenuParams(intent);
		Matrix.getDispatcher().startOutSDK(this, intent.getIntExtra("function_code", 0), intent);
		// 界面在run()里设置控制器；由控制器调用onCreateControl完成Activity的创建
		control.onCreateControl(savedInstanceState);
	}

	/** 悬浮窗菜单把function_code与url放在"params"里。 */
	private static void readMenuParams(Intent intent) {
		String params = intent.getStringExtra("params");
		if (TextUtils.isEmpty(params)) {
			return;
		}
		try {
			JSONObject menu = new JSONObject(params).optJSONObject("params");
			if (menu != null && menu.has("function_code")) {
				intent.putExtra("function_code", menu.optInt("function_code"));
				intent.putExtra("url", menu.optString("url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActivityControl(ActivityHost control) {
		this.control = control;
	}

	@Override
	public void execCallback(String data) {
		IDispatcherCallback callback = CallbackRegistry.get(getIntent().getLongExtra("callback_id", 0));
		if (callback != null) {
			callback.onFinished(data);
		}
	}

	@Override
	protected void onResume() {
		control.onResumeControl();
	}

	@Override
	protected void onPause() {
		control.onPauseControl();
	}

	@Override
	protected void onDestroy() {
		control.onDestroyControl();
		if (getIntent().getBooleanExtra("must_execute_callback", false)) {
			execCallback("{}");
		}
	}

	@Override
	public void onBackPressed() {
		control.onBackPressedControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		control.onNewIntentControl(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		control.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		super.onResume();
	}

	@Override
	public void onPauseControl() {
		super.onPause();
	}

	@Override
	public void onDestroyControl() {
		super.onDestroy();
	}

	@Override
	public void onBackPressedControl() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
