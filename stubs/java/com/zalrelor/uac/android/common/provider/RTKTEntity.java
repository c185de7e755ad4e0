/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the device account (its refresh
 * ticket, credentials and the bound 360 account's qid and Q/T).
 */
package com.zalrelor.uac.android.common.provider;

public class RTKTEntity {

	private final String country, user, pwd, uid, rtkt, loginsource, inputaccount, q, t, qid;

	public RTKTEntity(String country, String user, String pwd, String uid, String rtkt, String loginsource,
			String inputaccount, String q, String t, String qid) {
		this.country = country;
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
		this.loginsource = loginsource;
		this.inputaccount = inputaccount;
		this.q = q;
		this.t = t;
		this.qid = qid;
	}

	public String getCountry() {
		return country;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getUID() {
		return uid;
	}

	public String getRTKT() {
		return rtkt;
	}

	public String getLoginSource() {
		return loginsource;
	}

	public String getInputAccount() {
		return inputaccount;
	}

	public String getQ() {
		return q;
	}

	public String getT() {
		return t;
	}

	public String getqid() {
		return qid;
	}

	@Override
	public String toString() {
		return "[uid:" + uid + "][user:" + user + "][loginsource:" + loginsource + "][qid:" + qid + "]";
	}
}
