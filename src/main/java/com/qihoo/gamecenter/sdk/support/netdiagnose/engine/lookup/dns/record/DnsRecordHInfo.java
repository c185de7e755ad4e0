package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.3.2 HINFO RDATA */
public class DnsRecordHInfo extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		addResult(true, "CPU", readString(in));
		addResult(true, "OS", readString(in));
		finish(true);
	}
}
