package com.qihoo.gamecenter.sdk.suspend.setting;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;

public class SettingLayer implements ActivityLauncher.LaunchCallback {

	@Override
	public void run(ActivityHost host, Intent intent) {
	}
}
