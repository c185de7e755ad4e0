/*
 * Parses one resource record from a DNS message stream: owner name, type, class, TTL and a
 * length-prefixed data block. The data block is not read through the stream. Its position is
 * worked out from the bytes left in the stream and handed, with the full message, to
 * DnsProbeBase.create, and then the stream skips it. describe prints every field and summary
 * prints a shorter form; both print "(Unknown)" after codes that DnsConstants does not list.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DnsResourceRecord {

    public String name;

    public int type;

    public int clazz;

    /**
     * Read with readInt and not masked, so values of 2^31 or more print as negative numbers.
     */
    public int ttl;

    /**
     * Unsigned 16-bit, 0 to 65535; zero means no rdata is created.
     */
    public int rdLength;

    /**
     * Null when rdLength is 0, when reading failed before this point, or when the factory returns
     * null; both printers then print "null".
     */
    public DnsProbeBase rdata;

    /**
     * Set only after every field, including the data block, was read without an exception.
     */
    public boolean valid = false;

    public static DnsResourceRecord fromStream(DataInputStream dis, byte[] data) {
        DnsResourceRecord r = new DnsResourceRecord();
        r.readFrom(dis, data);
        return r;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        // Unknown types still print their number: 28 gives "TYPE: 28 (Unknown)".
        DnsConstants.DnsType t = DnsConstants.DnsType.fromCode(type);
        if (t == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(t.getCode()).append(" ").append(t.getLabel());
        }
        sb.append("\n");
        sb.append("CLASS: ");
        DnsConstants.DnsClass c = DnsConstants.DnsClass.fromCode(clazz);
        if (c == null) {
            sb.append(clazz).append(" (Unknown)");
        } else {
            sb.append(c.getCode()).append(" ").append(c.getLabel());
        }
        sb.append("\n");
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDLENGTH: ").append(rdLength).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            sb.append(DnsFormatter.indent(rdata.describe(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        return sb.toString();
    }

    public void writeTo(DataOutputStream out) {
    }

    /**
     * Unlike describe, this omits CLASS and RDLENGTH and uses the rdata's own summary.
     */
    public String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        DnsConstants.DnsType t = DnsConstants.DnsType.fromCode(type);
        if (t == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(t.getCode()).append(" ").append(t.getLabel());
        }
        sb.append("\n");
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            sb.append(DnsFormatter.indent(rdata.summary(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        return sb.toString();
    }

    public void readFrom(DataInputStream dis, byte[] data) {
        try {
            name = DataEncoder.readName(dis, data);//resource name
            type = dis.readShort() & 0xFFFF;
            clazz = dis.readShort() & 0xFFFF;
            ttl = dis.readInt();
            rdLength = dis.readShort() & 0xFFFF;
            if (rdLength > 0) {
                // Works only because the stream covers data from index 0 to its end: a 100-byte
                // message with 40 bytes still available puts RDATA at index 60.
                int offset = data.length - dis.available();
                rdata = DnsProbeBase.create(type, data, offset, rdLength);//resources data
                // create reads from the array, not the stream, so the stream must be advanced by
                // hand; otherwise the next record would be parsed from these data bytes.
                dis.skip(rdLength);
            }
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSRRSection", "doInit error: ", e);
        }
    }

}
