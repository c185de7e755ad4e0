package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DNS报文头（RFC 1035 4.1.1）。
 */
public class DnsHeader {

    public int id;
    public Flags flags = new Flags();
    public int questionCount;
    public int answerCount;
    public int authorityCount;
    public int additionalCount;

    /**
     * 报文头第2、3字节中的各个标志位。
     */
    public static class Flags {
        public int qr;
        public int opcode;
        public int aa;
        public int tc;
        public int rd;
        public int ra;
        public int z;
        public int rcode;

        int pack() {
            return (qr << 15) | (opcode << 11) | (aa << 10) | (tc << 9) | (rd << 8) | (ra << 7) | (z << 4) | rcode;
        }

        void unpack(int v) {
            qr = (v >> 15) & 1;
            opcode = (v >> 11) & 0xF;
            aa = (v >> 10) & 1;
            tc = (v >> 9) & 1;
            rd = (v >> 8) & 1;
            ra = (v >> 7) & 1;
            z = (v >> 4) & 7;
            rcode = v & 0xF;
        }
    }

    /**
     * 创建一个标准查询的报文头（期望递归）。
     */
    public static DnsHeader create(int id, int qdCount) {
        DnsHeader h = new DnsHeader();
        h.id = id & 0xFFFF;
        h.flags.rd = 1;
        h.questionCount = qdCount;
        return h;
    }

    public static DnsHeader fromStream(DataInputStream in, byte[] msg) throws IOException {
        DnsHeader h = new DnsHeader();
        h.id = in.readUnsignedShort();
        h.flags.unpack(in.readUnsignedShort());
        h.questionCount = in.readUnsignedShort();
        h.answerCount = in.readUnsignedShort();
        h.authorityCount = in.readUnsignedShort();
        h.additionalCount = in.readUnsignedShort();
        return h;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(id);
        out.writeShort(flags.pack());
        out.writeShort(questionCount);
        out.writeShort(answerCount);
        out.writeShort(authorityCount);
        out.writeShort(additionalCount);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(id).append("\n");
        sb.append("QR: ").append(flags.qr).append(flags.qr == 0 ? " query" : " response").append("\n");
        sb.append("OPCODE: ").append(flags.opcode).append("\n");
        sb.append("AA: ").append(flags.aa).append("\n");
        sb.append("TC: ").append(flags.tc).append("\n");
        sb.append("RD: ").append(flags.rd).append("\n");
        sb.append("RA: ").append(flags.ra).append("\n");
        sb.append("Z: ").append(flags.z).append("\n");
        sb.append("RCODE: ").append(flags.rcode).append("\n");
        sb.append("QDCOUNT: ").append(questionCount).append("\n");
        sb.append("ANCOUNT: ").append(answerCount).append("\n");
        sb.append("NSCOUNT: ").append(authorityCount).append("\n");
        sb.append("ARCOUNT: ").append(additionalCount).append("\n");
        return sb.toString();
    }

    public String summary() {
        return (flags.qr == 0 ? "QUERY" : "RESPONSE") + " id=" + id + " rcode=" + flags.rcode
                + " qd=" + questionCount + " an=" + answerCount + " ns=" + authorityCount
                + " ar=" + additionalCount + "\n";
    }
}
