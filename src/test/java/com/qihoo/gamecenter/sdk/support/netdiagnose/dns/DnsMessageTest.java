package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.NullDataProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DnsMessageTest {

    private static final byte[] WWW = bytes(3, 'w', 'w', 'w', 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 4, 't', 'e', 's', 't', 0);
    private static final byte[] PTR_WWW = bytes(0xC0, 12); // www.example.test
    private static final byte[] PTR_DOMAIN = bytes(0xC0, 16); // example.test

    @Test
    public void queryIsEncodedAsRfc1035() {
        byte[] q = DnsMessage.createQuery(0x1234, "www.example.test", DnsConstants.DnsType.em1Address).toBytes();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(bytes(0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0), 0, 12);
        expected.write(WWW, 0, WWW.length);
        expected.write(bytes(0, 1, 0, 1), 0, 4);
        assertArrayEquals(expected.toByteArray(), q);

        DnsMessage back = DnsMessage.fromBytes(q, 0, q.length);
        assertTrue(back.valid);
        assertEquals("QUERY id=4660 rcode=0 qd=1 an=0 ns=0 ar=0\nwww.example.test|A|IN\n", back.summary());
    }

    @Test
    public void replyRecordsAreParsedFromInsideALargerBuffer() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.write(bytes(0x12, 0x34, 0x81, 0x80, 0, 1, 0, 6, 0, 2, 0, 0));
        out.write(WWW);
        out.writeInt(0x00010001);
        rr(out, PTR_WWW, 1, bytes(10, 1, 2, 3));
        rr(out, PTR_WWW, 5, concat(bytes(3, 'w', 'e', 'b'), PTR_DOMAIN));
        rr(out, PTR_WWW, 15, concat(bytes(0, 10, 4, 'm', 'a', 'i', 'l'), PTR_DOMAIN));
        rr(out, PTR_WWW, 16, bytes(5, 'h', 'e', 'l', 'l', 'o', 5, 'w', 'o', 'r', 'l', 'd'));
        rr(out, concat(bytes(1, '3', 7, 'i', 'n', '-', 'a', 'd', 'd', 'r', 4, 'a', 'r', 'p', 'a'), bytes(0)), 12, PTR_WWW);
        rr(out, PTR_WWW, 99, bytes(0xCA, 0xFE));
        rr(out, PTR_DOMAIN, 2, concat(bytes(3, 'n', 's', '1'), PTR_DOMAIN));
        rr(out, PTR_DOMAIN, 6, concat(concat(bytes(3, 'n', 's', '1'), PTR_DOMAIN), concat(concat(bytes(5, 'a', 'd', 'm', 'i', 'n'), PTR_DOMAIN),
                bytes(0xB2, 0xD0, 0x5E, 0x00, 0, 0, 0x1C, 0x20, 0, 0, 0x0E, 0x10, 0, 0x12, 0x75, 0, 0, 0, 1, 0x2C))));
        byte[] reply = bo.toByteArray();
        // the message sits at offset 5 of a receive buffer with room to spare
        byte[] buf = new byte[reply.length + 64];
        System.arraycopy(reply, 0, buf, 5, reply.length);

        DnsMessage m = DnsMessage.fromBytes(buf, 5, reply.length);
        assertEquals(6, m.answers.size());
        assertEquals(2, m.authorities.size());
        assertTrue(m.answers.get(5).rdata instanceof NullDataProbe);
        String d = m.describe();
        for (String s : new String[] { "ADDRESS: 10.1.2.3", "CNAME: web.example.test", "PREFERENCE: 10",
                "EXCHANGE: mail.example.test", "TXT: hello", "TXT: world", "NAME: 3.in-addr.arpa",
                "PTRDNAME: www.example.test", "TYPE: 99 (Unknown)", "content: cafe", "NSDNAME: ns1.example.test",
                "MNAME: ns1.example.test", "RNAME: admin.example.test", "SERIAL: 3000000000", "REFRESH: 7200",
                "RETRY: 3600", "EXPIRE: 1209600", "MINIMUM: 300", "QR: 1 response", "RA: 1" }) {
            assertTrue(s, d.contains(s));
        }
        String sum = m.summary();
        assertTrue(sum.startsWith("RESPONSE id=4660 rcode=0 qd=1 an=6 ns=2 ar=0\n"));
        assertTrue(sum.contains("ANSWER: \n    NAME: www.example.test\n    TYPE: 15 MX\n"));
        assertTrue(sum.contains("AUTH: ") && sum.contains("SERIAL: 3000000000"));
        assertFalse(sum.contains("REFRESH")); // summary keeps only the main fields
    }

    @Test
    public void pointerLoopDoesNotHang() throws IOException {
        // the answer's name points at itself: the record is dropped as invalid, parsing ends
        byte[] msg = concat(bytes(0, 1, 0x81, 0x80, 0, 0, 0, 1, 0, 0, 0, 0), bytes(0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 1, 0, 4, 1, 2, 3, 4));
        DnsMessage m = DnsMessage.fromBytes(msg, 0, msg.length);
        assertFalse(m.answers.get(0).valid);
    }

    private static void rr(DataOutputStream out, byte[] name, int type, byte[] rdata) throws IOException {
        out.write(name);
        out.writeShort(type);
        out.writeShort(1);
        out.writeInt(600);
        out.writeShort(rdata.length);
        out.write(rdata);
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
