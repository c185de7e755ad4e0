/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the app's custom resources
 * (string resources of the app, looked up by name; null when absent or without a Context).
 */
package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;

public class CustomResourceMgmt {

	private final Context context;

	private CustomResourceMgmt(Context context) {
		this.context = context;
	}

	public static CustomResourceMgmt get(Context context) {
		return new CustomResourceMgmt(context);
	}

	public String getString(String name) {
		if (context == null) {
			return null;
		}
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
