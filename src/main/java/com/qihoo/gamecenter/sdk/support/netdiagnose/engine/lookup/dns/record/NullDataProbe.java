/*
 * Reads all bytes left in the stream as the record's raw content, reports them encoded under
 * "content" and marks the probe finished; if anything throws, the error is logged and finish is
 * never called.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record;

import java.io.DataInputStream;

import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DataEncoder;
import com.qihoo.gamecenter.sdk.support.netdiagnose.dns.DnsProbeBase;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class NullDataProbe extends DnsProbeBase {

	private byte[] data;

	@Override
	protected void doInit(DataInputStream in, byte[] dnsdatas) {

		try {
			// the remaining bytes of the record are kept as its raw content
			data = new byte[in.available()];
			in.read(data);
			addResult(true, "content", DataEncoder.encode(data));
			finish(true);
		} catch (Throwable tr) {
			tr.printStackTrace();
			Logger.error("DNS10NullData", "doInit error: ", tr);
		}
	}
}
