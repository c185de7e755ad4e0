package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 界面控制器的基类，每个生命周期调用都转交给宿主。
 */
public class BaseActivityControl implements ActivityHost {

	private final ActivityHost host;

	public BaseActivityControl(ActivityHost host) {
		this.host = host;
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		host.onCreateControl(savedInstanceState);
	}

	@Override
	public void onResumeControl() {
		host.onResumeControl();
	}

	@Override
	public void onPauseControl() {
		host.onPauseControl();
	}

	@Override
	public void onDestroyControl() {
		host.onDestroyControl();
	}

	@Override
	public void onBackPressedControl() {
		host.onBackPressedControl();
	}

	@Override
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
		host.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntentControl(Intent intent) {
		host.onNewIntentControl(intent);
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		host.onWindowFocusChangedControl(hasFocus);
	}
}
