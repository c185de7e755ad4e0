/*
 * Stand-in for the 360 alliance SDK's AssistData: the assist data the group.assistv2 query answers.
 */
package com.qihoo.alliance;

import org.json.JSONObject;

public class AssistData {

	/** The "data" object of the reply, as received. */
	public final JSONObject json;

	public AssistData(JSONObject json) {
		this.json = json;
	}
}
