package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;
import java.io.IOException;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;

/** RFC 1035 3.4.2 WKS RDATA */
public class DnsRecordWKS extends DnsProbeBase {

	@Override
	protected void doInit(DataInputStream in, byte[] msg) throws IOException {
		addResult(true, "ADDRESS", DnsRecordA.readAddress(in));
		addResult(true, "PROTOCOL", String.valueOf(in.readUnsignedByte()));
		StringBuilder ports = new StringBuilder();
		for (int i = 0; in.available() > 0; i += 8) {
			int bits = in.readUnsignedByte();
			for (int j = 0; j < 8; j++) {
				if ((bits & (0x80 >> j)) != 0) {
					ports.append(ports.length() > 0 ? " " : "").append(i + j);
				}
			}
		}
		addResult(false, "PORTS", ports.toString());
		finish(true);
	}
}
