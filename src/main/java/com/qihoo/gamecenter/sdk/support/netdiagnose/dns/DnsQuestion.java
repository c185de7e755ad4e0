/*
 * Represents one question entry: a name plus 16-bit type and class codes. create fills it from
 * enum values for an outgoing query, and fromStream fills it from a message stream. writeTo emits
 * name, type and class in the same order in which readFrom consumes them.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DNS报文中的Question部分。
 */
public class DnsQuestion {

    /**
     * Set by init, or by readFrom only after name, type and class have all been read.
     */
    public boolean valid = false;
    public int type;
    public int qClass;
    public String name;

    public static DnsQuestion fromStream(DataInputStream dis, byte[] data) {
        DnsQuestion s = new DnsQuestion();
        s.readFrom(dis, data);
        return s;
    }

    public static DnsQuestion create(String host, DnsConstants.DnsType type, DnsConstants.DnsClass clazz) {
        DnsQuestion m = new DnsQuestion();
        m.init(host, type, clazz);
        return m;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("QNAME: ").append(name).append("\n");
        // Shows the raw code, then its label: type 1 prints "QTYPE: 1 A".
        sb.append("QTYPE: ").append(type).append(" ").append(DnsConstants.DnsType.describeCode(type)).append("\n");
        sb.append("QCLASS: ").append(qClass).append(" ").append(DnsConstants.DnsClass.describeCode(qClass)).append("\n");
        return sb.toString();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        DataEncoder.writeName(name, out);
        out.writeShort(type);
        out.writeShort(qClass);
    }

    public String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("|");
        sb.append(DnsConstants.DnsType.describeCode(type)).append("|");
        sb.append(DnsConstants.DnsClass.describeCode(qClass)).append("\n");
        return sb.toString();
    }

    /**
     * Reads at the shared stream's current position and passes the whole message buffer to
     * readName. On failure the stream may be left mid-entry, and valid stays false.
     */
    public void readFrom(DataInputStream dis, byte[] data) {
        try {
            name = DataEncoder.readName(dis, data);
            // readShort is signed, so masking restores the unsigned 16-bit code: bytes 0x80 0x01
            // read as -32767 and become 32769.
            type = dis.readShort() & 0xFFFF;
            qClass = dis.readShort() & 0xFFFF;
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSQuerySection", "doInit error: ", e);
        }
    }

    public void init(String host, DnsConstants.DnsType type, DnsConstants.DnsClass clazz) {
        valid = true;
        this.name = host;
        this.type = type.getCode();
        this.qClass = clazz.getCode();
    }

}
