package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.3.5 MF RDATA */
public class DnsRecordMF extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		readNames(in, msg, "MADNAME");
	}
}
