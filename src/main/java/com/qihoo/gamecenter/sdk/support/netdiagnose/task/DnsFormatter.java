package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

/**
 * 网络探测输出的缩进格式化：每一行前加 level 级缩进（每级4个空格）。
 */
public class DnsFormatter {

	public static String format(String text, int level) {
		return indent(text, level);
	}

	public static String indent(String text, int level) {
		if (text == null) {
			return "";
		}
		StringBuilder pad = new StringBuilder();
		for (int i = 0; i < level; i++) {
			pad.append("    ");
		}
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			if (lines[i].length() > 0) {
				sb.append(pad).append(lines[i]);
			}
		}
		return sb.toString();
	}
}
