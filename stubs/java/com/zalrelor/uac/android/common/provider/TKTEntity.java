/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): a signed-in account's ticket.
 */
package com.zalrelor.uac.android.common.provider;

public class TKTEntity {

	private final String uid, tkt, inputaccount, loginsource;

	public TKTEntity(String country, String uid, String tkt, String username, String loginsource, String inputaccount,
			String q, String t, String qid) {
		this.uid = uid;
		this.tkt = tkt;
		this.loginsource = loginsource;
		this.inputaccount = inputaccount;
	}

	public String getUID() {
		return uid;
	}

	public String getTKT() {
		return tkt;
	}

	public String getInputAccount() {
		return inputaccount;
	}

	public String getLoginSource() {
		return loginsource;
	}
}
