/*
 * Stand-in for the heepay SDK's WeChat pay screen (com.calnolor.heepay.ui.activity.WelcomeActivity;
 * vendor SDK, no WeChat here): started with tid, aid and bn, it finishes at once, cancelled.
 */
package com.calnolor.heepay.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
