/*
 * Maps the numeric class and type codes found in DNS messages to enum constants with printable
 * labels, and ties each record type to a record class. Lookups scan the constants by code and
 * return null for codes that are not listed. describeCode turns that null into an "Unknown (n)"
 * string, so callers can print any code. Types 252 to 255 carry no record class.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordA;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMD;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMF;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordCName;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordSOA;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMB;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMG;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMR;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordNS;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.NullDataProbe;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordWKS;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordPTR;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordHInfo;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMInfo;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordMX;
import com.qihoo.gamecenter.sdk.support.netdiagnose.engine.lookup.dns.record.DnsRecordTXT;

public class DnsConstants {

    /**
     * Record class values; only these five codes resolve, and any other class code gives null from
     * fromCode.
     */
    public static enum DnsClass {
        emIn(1, "IN"),
        emCS(2, "CS"),
        emCH(3, "CH"),
        emHS(4, "HS"),
        emAny(255, "any class (*)");

        private int code;
        private String label;

        private DnsClass(int _c, String _l) {
            code = _c;
            label = _l;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns the constant whose code matches, or null. The codes are distinct, so at most one
         * matches: 3 gives emCH, and 254 gives null.
         */
        public static DnsClass fromCode(int code) {
            for (DnsClass s : copyValues()) {
                if (s.getCode() == code) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Gives a separate array of all constants in declaration order; fromCode walks it from the
         * start.
         */
        public static DnsClass[] copyValues() {
            return values().clone();
        }

        /**
         * Never returns null: 1 gives "IN", and 9 gives "Unknown (9)".
         */
        public static String describeCode(int code) {
            DnsClass s = fromCode(code);
            return s != null ? s.getLabel() : "Unknown (" + code + ")";
        }

    }

    /**
     * Record type values. The second constructor argument links each type to a record class, which
     * getRecordClass exposes.
     */
    public static enum DnsType {
        em1Address(1, DnsRecordA.class, "A"),
        em2NS(2, DnsRecordNS.class, "NS"),
        em3MD(3, DnsRecordMD.class, "MD"),
        em4MF(4, DnsRecordMF.class, "MF"),
        em5CName(5, DnsRecordCName.class, "CNAME"),
        em6SOA(6, DnsRecordSOA.class, "SOA"),
        em7MB(7, DnsRecordMB.class, "MB"),
        em8MG(8, DnsRecordMG.class, "MG"),
        em9MR(9, DnsRecordMR.class, "MR"),
        em10Null(10, NullDataProbe.class, "NULL"),
        em11WKS(11, DnsRecordWKS.class, "WKS"),
        em12PTR(12, DnsRecordPTR.class, "PTR"),
        em13HInfo(13, DnsRecordHInfo.class, "HINFO"),
        em14MInfo(14, DnsRecordMInfo.class, "MINFO"),
        em15MX(15, DnsRecordMX.class, "MX"),
        em16Txt(16, DnsRecordTXT.class, "TXT"),
        /**
         * Codes 252 to 255 are query types and not record types, so they have no record class.
         */
        em252(252, null, "request for a transfer of an entire zone"),
        em253(253, null, "request for mailbox-related records (MB, MG or MR)"),
        em254(254, null, "request for mail agent RRs (Obsolete - see MX)"),
        em255(255, null, "request for all records");

        private int code;
        private String label;
        /**
         * Null for the four query-only types, so callers must check it before use.
         */
        private Class recordClass;

        private DnsType(int _c, Class _cl, String _l) {
            code = _c;
            label = _l;
            recordClass = _cl;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        public Class getRecordClass() {
            return recordClass;
        }

        /**
         * Linear scan as in DnsClass: 15 gives em15MX, and 28 is not listed, so it gives null.
         */
        public static DnsType fromCode(int code) {
            for (DnsType s : copyValues()) {
                if (s.getCode() == code) {
                    return s;
                }
            }
            return null;
        }

        public static DnsType[] copyValues() {
            return values().clone();
        }

        /**
         * Used by DnsQuestion's printers: 16 gives "TXT", and 28 gives "Unknown (28)".
         */
        public static String describeCode(int code) {
            DnsType s = fromCode(code);
            return s != null ? s.getLabel() : "Unknown (" + code + ")";
        }

    }

}
