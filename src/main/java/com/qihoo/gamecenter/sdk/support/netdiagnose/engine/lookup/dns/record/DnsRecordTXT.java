package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.3.14 TXT RDATA */
public class DnsRecordTXT extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		while (in.available() > 0) {
			addResult(true, "TXT", readString(in));
		}
		finish(true);
	}
}
