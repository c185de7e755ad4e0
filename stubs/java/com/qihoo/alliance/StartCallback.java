/*
 * Stand-in for the 360 alliance SDK's StartCallback: told when AllianceSdk.start has found the apps.
 */
package com.qihoo.alliance;

public interface StartCallback {

	void onStartSuccess(AllianceBundle bundle);
}
