package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DNS报文中域名（含压缩指针，RFC 1035 4.1.4）的读写，以及字节的十六进制编码。
 */
public class DataEncoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 从流中读出一个域名；遇到压缩指针时转到整个报文 msg 中的偏移处继续读取。
     */
    public static String readName(DataInputStream in, byte[] msg) throws IOException {
        StringBuilder sb = new StringBuilder();
        int jumps = 0;
        while (true) {
            int len = in.readUnsignedByte();
            if ((len & 0xC0) == 0xC0) {
                int pointer = ((len & 0x3F) << 8) | in.readUnsignedByte();
                if (++jumps > 64 || pointer >= msg.length) {
                    throw new IOException("bad name pointer: " + pointer);
                }
                in = new DataInputStream(new ByteArrayInputStream(msg, pointer, msg.length - pointer));
                continue;
            }
            if (len == 0) {
                break;
            }
            byte[] label = new byte[len];
            in.readFully(label);
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(new String(label, "ISO-8859-1"));
        }
        return sb.length() == 0 ? "." : sb.toString();
    }

    /**
     * 以不压缩的形式写出域名：各标签前加长度，末尾为0。
     */
    public static void writeName(String name, DataOutputStream out) throws IOException {
        for (String label : name.split("\\.")) {
            if (label.length() == 0) {
                continue;
            }
            byte[] b = label.getBytes("ISO-8859-1");
            if (b.length > 63) {
                throw new IOException("label too long: " + label);
            }
            out.writeByte(b.length);
            out.write(b);
        }
        out.writeByte(0);
    }

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
