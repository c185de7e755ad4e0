package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DataEncoder;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.3.13 SOA RDATA */
public class DnsRecordSOA extends DnsProbeBase {

	private static final String[] NUMBERS = { "SERIAL", "REFRESH", "RETRY", "EXPIRE", "MINIMUM" };

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		addResult(true, "MNAME", DataEncoder.readName(in, msg));
		addResult(true, "RNAME", DataEncoder.readName(in, msg));
		for (String key : NUMBERS) {
			addResult(key == NUMBERS[0], key, String.valueOf(in.readInt() & 0xFFFFFFFFL));
		}
		finish(true);
	}
}
