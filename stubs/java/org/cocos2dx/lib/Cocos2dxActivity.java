/*
 * Stand-in for the Cocos2d-x engine's Java activity (org.cocos2dx.lib). The engine's C++ is
 * not part of the project: this activity only shows the GL view that the game builds.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
