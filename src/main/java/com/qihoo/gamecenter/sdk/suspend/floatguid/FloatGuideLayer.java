package com.qihoo.gamecenter.sdk.suspend.floatguid;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;

public class FloatGuideLayer implements ActivityLauncher.LaunchCallback {

	@Override
	public void run(ActivityHost host, Intent intent) {
	}
}
