package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DataEncoder;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.3.9 MX RDATA */
public class DnsRecordMX extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		addResult(true, "PREFERENCE", String.valueOf(in.readUnsignedShort()));
		addResult(true, "EXCHANGE", DataEncoder.readName(in, msg));
		finish(true);
	}
}
