/*
 * Holds one DNS message as a header plus question, answer, authority and additional lists, and
 * converts it to and from wire bytes. createQuery builds an outgoing query from an id and a single
 * IN-class question. fromBytes handles a received packet: it reads the header first, then uses its
 * four counts to read each section in turn from one shared stream. toBytes writes the same section
 * order back out, and describe and summary render the parts as indented text for diagnostics.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.DnsFormatter;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DnsMessage {

    /**
     * Set by initQuery, or by parseBytes only if nothing threw. It does not reflect the valid
     * flags of individual questions or records.
     */
    public boolean valid = false;

    /**
     * Null until initQuery runs or a header is read; describe, summary and toBytes dereference it.
     */
    public DnsHeader header;

    public ArrayList<DnsQuestion> questions = new ArrayList<DnsQuestion>();

    public ArrayList<DnsResourceRecord> answers = new ArrayList<DnsResourceRecord>();

    public ArrayList<DnsResourceRecord> authorities = new ArrayList<DnsResourceRecord>();

    public ArrayList<DnsResourceRecord> additionals = new ArrayList<DnsResourceRecord>();

    /**
     * The returned message is valid and holds exactly one question for host with the given type.
     */
    public static DnsMessage createQuery(int id, String host, DnsConstants.DnsType type) {
        DnsMessage m = new DnsMessage();
        m.initQuery(id, host, type);//查询数据初始化
        return m;
    }

    /**
     * Parse errors are logged rather than thrown, so check valid on the result.
     */
    public static DnsMessage fromBytes(byte[] data, int offset, int size) {
        DnsMessage m = new DnsMessage();
        m.parseBytes(data, offset, size);
        return m;
    }

    /**
     * Order matters: header, then questions, then the three record lists, the same order in which
     * parseBytes reads them.
     */
    private void writeSections(DataOutputStream out) throws IOException {
        header.writeTo(out);
        for (DnsQuestion q : questions) {
            q.writeTo(out);
        }
        for (DnsResourceRecord r : answers) {
            r.writeTo(out);
        }
        for (DnsResourceRecord r : authorities) {
            r.writeTo(out);
        }
        for (DnsResourceRecord r : additionals) {
            r.writeTo(out);
        }
    }

    /**
     * Entries are numbered from 1 within each list and indented one level; an empty list still
     * adds a blank line.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("VALID: ").append(valid).append("\n");
        sb.append("header: \n");
        sb.append(DnsFormatter.indent(header.describe(), 1)).append("\n");
        int index = 1;
        for (DnsQuestion q : questions) {
            sb.append("Question Section ").append(index).append(" :\n");
            sb.append(DnsFormatter.indent(q.describe(), 1));
            index++;
        }
        sb.append("\n");
        index = 1;
        for (DnsResourceRecord r : answers) {
            sb.append("Answer Section ").append(index).append(" :\n");
            sb.append(DnsFormatter.indent(r.describe(), 1));
            index++;
        }
        sb.append("\n");
        index = 1;
        for (DnsResourceRecord r : authorities) {
            sb.append("Authority Record ").append(index).append(" :\n");
            sb.append(DnsFormatter.indent(r.describe(), 1));
            index++;
        }
        sb.append("\n");
        index = 1;
        for (DnsResourceRecord r : additionals) {
            sb.append("Additional Record: ").append(index).append(" :\n");
            sb.append(DnsFormatter.indent(r.describe(), 1));
            index++;
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Appends to questions rather than replacing them, so a second call leaves two questions in
     * the list.
     */
    public void initQuery(int id, String host, DnsConstants.DnsType type) {
        valid = true;
        header = DnsHeader.create(id, 1);
        DnsQuestion section = DnsQuestion.create(host, type, DnsConstants.DnsClass.emIn);
        questions.add(section);
    }

    public void parseBytes(byte[] bytes, int offset, int size) {
        DataInputStream di = null;
        try {
            // 报文中的偏移（RDATA位置、压缩指针）都从报文首字节算起，故先取出报文本身
            bytes = Arrays.copyOfRange(bytes, offset, offset + size);
            // From here on, positions are relative to the copy. A negative size or an offset past
            // the array end makes copyOfRange throw, and the catch then leaves valid false; a
            // range that runs past the end is padded with zero bytes.
            offset = 0;
            di = new DataInputStream(new ByteArrayInputStream(bytes, offset, size));
            header = DnsHeader.fromStream(di, bytes);
            // The counts come from the header. Each question and record reader catches its own
            // errors and marks only itself invalid, so a damaged entry is still added and the
            // loops keep reading.
            for (int i = 0; i < header.questionCount; i++) {
                DnsQuestion q = DnsQuestion.fromStream(di, bytes);
                questions.add(q);
            }
            for (int i = 0; i < header.answerCount; i++) {
                DnsResourceRecord r = DnsResourceRecord.fromStream(di, bytes);
                answers.add(r);
            }
            for (int i = 0; i < header.authorityCount; i++) {
                DnsResourceRecord r = DnsResourceRecord.fromStream(di, bytes);
                authorities.add(r);
            }
            for (int i = 0; i < header.additionalCount; i++) {
                DnsResourceRecord r = DnsResourceRecord.fromStream(di, bytes);
                additionals.add(r);
            }
            // Reached only when nothing above threw; items already added stay in the lists even
            // when it is not reached.
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSMessage", "load error: ", e);
        } finally {
            if (di != null) {
                try {
                    di.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Returns null if any write throws, so callers must check the result before sending it.
     */
    public byte[] toBytes() {
        byte[] result = null;
        DataOutputStream out = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            out = new DataOutputStream(bo);
            writeSections(out);
            result = bo.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("DNSMessage", "toBytes error: ", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Compact form for logs: the header summary comes first, then either the questions or the
     * records, depending on the header's qr flag.
     */
    public String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append(header.summary());
        if (header.flags.qr == 0) {//查询报文只输出问题部分
            for (DnsQuestion q : questions) {
                sb.append(q.summary());
            }
        } else {
            // Replies print each record under its section label and skip any record whose summary
            // is empty.
            for (DnsResourceRecord q : answers) {
                String text = q.summary();
                if (!TextUtils.isEmpty(text)) {
                    sb.append("ANSWER: \n").append(DnsFormatter.indent(text, 1));
                }
            }
            for (DnsResourceRecord q : authorities) {
                String text = q.summary();
                if (!TextUtils.isEmpty(text)) {
                    sb.append("AUTH: \n").append(DnsFormatter.indent(text, 1));
                }
            }
            for (DnsResourceRecord q : additionals) {
                String text = q.summary();
                if (!TextUtils.isEmpty(text)) {
                    sb.append("ADD: \n").append(DnsFormatter.indent(text, 1));
                }
            }
        }
        return sb.toString();
    }

}
