/*
 * Runs the system ping command with three packets against a host name and publishes the indented
 * output, judging success by the command's exit code. The host must be non-empty and match a
 * domain-name pattern, and the network must be available; otherwise the task returns a failure
 * message without running anything.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;
import android.util.Patterns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTask;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class PingTask extends NetDiagnosticTask {
	private String host;

	public PingTask(String host) {
		super();
		this.host = host;
	}

	@Override
	protected TaskResult doDiagnose() {
		Logger.info("PingTask", "doExec entry!");

		// Published before validation, so even a rejected host leaves a "ping" header line.
		publishMessage(ALL_FLAGS, "", "ping ", host, ":\n");

		TaskResult result = new TaskResult();

		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}

		// The host is appended directly to the shell command, so only strings matching the
		// domain-name pattern ever reach it.
		if (!Patterns.DOMAIN_NAME.matcher(host).matches()) {
			result.message = "host格式不正确\n";
			return result;
		}

		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		String pingReport = runCommand("ping -c 3 " + host) + "\n";
		publishMessage(ALL_FLAGS, "", DnsFormatter.format(pingReport, 1));
		result.success = getExitCode() == 0;//ping只在收到回应时返回0
		if (!result.success) {
			result.message = "ping失败\n";
		}

		return result;
	}
}
