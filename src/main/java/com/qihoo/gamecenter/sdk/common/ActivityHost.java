package com.qihoo.gamecenter.sdk.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * 承载界面的生命周期。
 */
public interface ActivityHost {

	void onCreateControl(Bundle savedInstanceState);

	void onResumeControl();

	void onPauseControl();

	void onDestroyControl();

	void onBackPressedControl();

	void onActivityResultControl(int requestCode, int resultCode, Intent data);

	void onNewIntentControl(Intent intent);

	void onWindowFocusChangedControl(boolean hasFocus);
}
