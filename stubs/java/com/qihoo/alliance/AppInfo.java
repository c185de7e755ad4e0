/*
 * Stand-in for the 360 alliance SDK's AppInfo: one app found on the device.
 */
package com.qihoo.alliance;

public class AppInfo {

	public String appName;
	public String versionName;
	public int versionCode;
	/** The alliance SDK version the app carries; 0 when it carries none. */
	public int qSDKVersion;
	public long timeStamp;
}
