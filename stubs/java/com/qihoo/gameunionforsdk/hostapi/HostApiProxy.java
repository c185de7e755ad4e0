/*
 * Stand-in for the 360 game-union plugin SDK (com.qihoo.gameunionforsdk.hostapi.HostApiProxy): keeps
 * the host API the SDK hands it, through which the plugin would make its calls.
 */
package com.qihoo.gameunionforsdk.hostapi;

public class HostApiProxy {

	private static final HostApiProxy INSTANCE = new HostApiProxy();

	private IHostApi hostApi;

	public static HostApiProxy getInstance() {
		return INSTANCE;
	}

	public void init(IHostApi api) {
		hostApi = api;
	}

	public IHostApi getHostApi() {
		return hostApi;
	}
}
