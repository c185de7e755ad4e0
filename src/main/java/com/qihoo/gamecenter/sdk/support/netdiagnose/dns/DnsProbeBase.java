package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.NullDataProbe;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 资源记录RDATA解析的基类：按记录类型（DnsConstants.DnsType）选出子类，
 * 子类在doInit中读出各字段并用addResult记录，最后finish。
 */
public abstract class DnsProbeBase {

    public boolean valid = false;

    private ArrayList<String[]> results = new ArrayList<String[]>();

    /**
     * 解析整个报文 msg 中 [off, off+len) 的RDATA；未知类型按 NullDataProbe 处理。
     */
    public static DnsProbeBase create(int type, byte[] msg, int off, int len) {
        DnsConstants.DnsType t = DnsConstants.DnsType.fromCode(type);
        Class clazz = t != null && t.getRecordClass() != null ? t.getRecordClass() : NullDataProbe.class;
        DnsProbeBase probe = null;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg, off, len));
        try {
            probe = (DnsProbeBase) clazz.newInstance();
            probe.doInit(in, msg);
        } catch (Throwable e) {
            Logger.error("DnsProbeBase", "parse rdata error: ", e);
        }
        return probe;
    }

    protected abstract void doInit(DataInputStream in, byte[] msg) throws IOException;

    /**
     * 记录一个字段；brief 为 true 的字段也出现在 summary() 中。
     */
    protected void addResult(boolean brief, String key, String value) {
        results.add(new String[] { brief ? "1" : "0", key, value });
    }

    protected void finish(boolean success) {
        valid = success;
    }

    /**
     * 依次读出若干域名（NS、CNAME、PTR等只含域名的记录共用），并结束解析。
     */
    protected void readNames(DataInputStream in, byte[] msg, String... keys) throws IOException {
        for (String key : keys) {
            addResult(true, key, DataEncoder.readName(in, msg));
        }
        finish(true);
    }

    /**
     * 读出一个 <character-string>：一字节长度加内容。
     */
    protected static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedByte()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    public String describe() {
        return print(false);
    }

    public String summary() {
        return print(true);
    }

    private String print(boolean brief) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : results) {
            if (!brief || "1".equals(r[0])) {
                sb.append(r[1]).append(": ").append(r[2]).append("\n");
            }
        }
        if (!valid && !brief) {
            sb.append("(incomplete)\n");
        }
        return sb.toString();
    }
}
