/*
 * Emulates traceroute with the ping command by raising the TTL from 1 to 30 and reading the
 * answering node from each reply, until the target itself replies. doDiagnose validates the host
 * and network, then writeToStream runs one single-packet ping per TTL. parsePingOutput pulls out
 * the hop address and whether a reply arrived, and each hop is published as it is found. The raw
 * output of every hop is collected and published to the stream output once the loop ends.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;
import android.util.Patterns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnosticTask;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class TracerouteTask extends NetDiagnosticTask {

	/**
	 * Result for one hop: the address text of the node that answered, whether the target replied,
	 * and the raw command output.
	 */
	private static class PingResult {
		public boolean success = false;
		public String hop = "";
		public String output = "";

		public PingResult() {
			super();
		}

	}
	private String host;

	public TracerouteTask(String host) {
		super();
		this.host = host;
	}

	/**
	 * 调用ping命令逐跳进行trace，并发布每一跳的信息。
	 *
	 * @return 返回Trace是否执行成功。
	 */
	private boolean writeToStream(String host) {
		boolean success = false;
		try {
			// The -w deadline in seconds for each hop's ping: 10 on Wi-Fi and 15 on other
			// networks.
			int longTimeout = 10;
			if (!isWifiNetwork()) {
				longTimeout = 15;
			}

			publishMessage(ALL_FLAGS, "", "Trace to ", host);
			publishMessage(CALLBACK_FLAG, "", "（此处可能比较耗时，请耐心等待）");
			publishMessage(ALL_FLAGS, "", ":\n");
			// %d becomes the TTL; for example, hop 3 to example.com on Wi-Fi runs "ping -c 1 -w 10
			// -t 3 example.com".
			String pingFormat = "ping -c 1 -w " + longTimeout + " -t %d "
					+ host;
			StringBuilder rawInfo = new StringBuilder();
			// At most 30 hops; if the target never replies, the loop runs out and success stays
			// false.
			for (int i = 1; i <= 30; i++) {
				// The hop number is published before its ping runs, so it shows while that hop is
				// still pending.
				publishMessage(ALL_FLAGS, "", DnsFormatter.format(i + ". ", 1));

				String commond = String.format(pingFormat, i);
				String tmp = "";
				rawInfo.append("w").append(longTimeout).append(",t")
						.append(i).append(" :\n");

				String pingInfo = runCommand(commond);
				PingResult pingResult = parsePingOutput(pingInfo);
				publishMessage(ALL_FLAGS, "",
						DnsFormatter.format(pingResult.hop, 1), "\n");

				tmp = "响应：\n";
				rawInfo.append(tmp);
				tmp = pingResult.output + "\n";
				rawInfo.append(tmp);

				// A reply from the target ends the trace, and the host is printed as the last,
				// more deeply indented line.
				if (pingResult.success) {
					success = true;
					publishMessage(ALL_FLAGS, "", DnsFormatter.format(host, 2),
							"\n");
					break;
				}
			}

			// The accumulated raw replies go only to the stream output, after the hop list.
			publishMessage(STREAM_FLAG, "", "Trace原始数据:\n");
			publishMessage(STREAM_FLAG, "",
					DnsFormatter.format(rawInfo.toString(), 1));
		} catch (Throwable e) {
			Logger.error("TracerouteTask", "pingTrace error: ", e);
			publishMessage(ALL_FLAGS, "ERROR_TracerouteTask",
					"pingTrace error:", e, "\n");
			success = false;
		}
		return success;
	}

	/**
	 * Later matching lines overwrite earlier ones, so the result reflects the last "from" line and
	 * the last statistics line.
	 */
	private PingResult parsePingOutput(String ping) {
		PingResult result = new PingResult();
		result.output = ping;
		if (!TextUtils.isEmpty(ping)) {
			String[] lines = ping.split("\n");
			if (null != lines && lines.length > 0) {
				for (String line : lines) {
					String tmp = line.toLowerCase();
					Logger.info("TracerouteTask", "tmp: ", tmp);
					if (tmp.contains("from")) {
						int index = tmp.indexOf("from ") + "from ".length();
						int endIndex = tmp.indexOf(" ", index);
						if (endIndex > 0) {
							StringBuilder sb = new StringBuilder();
							sb.append(line.substring(index, endIndex));

							index = endIndex + 1;
							endIndex = tmp.indexOf(" ", index);
							String hopTmp = endIndex > 0 ? line.substring(
									index, endIndex) : line.substring(index);
							if (hopTmp.startsWith("(")) {
								sb.append(hopTmp);
							}
							result.hop = sb.toString();
						} else {
							// 木有找到空格
							index = tmp.indexOf("from ") + "from ".length();
							// With no space after the address, the rest of the line becomes the
							// hop.
							result.hop = line.substring(index);
						}
					}
					if (tmp.contains("transmitted")) {
						if (tmp.contains("received") && tmp.contains("loss")) {
							// Only a summary reporting total loss contains "100%"; a line with "0%
							// packet loss" does not, so it counts as a reply.
							if (tmp.contains("100%")) {
								// 说明ping不通。
								result.success = false;
							} else {
								// 说明ping到了，要结束trace.
								result.success = true;
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	protected TaskResult doDiagnose() {
		Logger.info("TracerouteTask", "doExec entry!");

		TaskResult result = new TaskResult();
		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}
		// The host is concatenated into each ping command, so only domain-name-shaped strings get
		// that far.
		if (!Patterns.DOMAIN_NAME.matcher(host).matches()) {
			result.message = "host格式不正确\n";
			return result;
		}
		if (!isNetAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		result.success = writeToStream(host);
		if (!result.success) {
			result.message = "未能到达host\n";
		}
		// Ends the report with a blank line whether or not the trace reached the host.
		publishMessage(ALL_FLAGS, "", "\n");
		return result;
	}
}
