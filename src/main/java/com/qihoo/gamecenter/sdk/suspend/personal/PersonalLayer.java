package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;

public class PersonalLayer implements ActivityLauncher.LaunchCallback {

	@Override
	public void run(ActivityHost host, Intent intent) {
	}
}
