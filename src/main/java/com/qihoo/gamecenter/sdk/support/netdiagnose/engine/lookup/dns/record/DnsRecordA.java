package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.4.1 A RDATA */
public class DnsRecordA extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		addResult(true, "ADDRESS", readAddress(in));
		finish(true);
	}

	static String readAddress(DataInputStream in) throws IOException {
		return in.readUnsignedByte() + "." + in.readUnsignedByte() + "."
				+ in.readUnsignedByte() + "." + in.readUnsignedByte();
	}
}
