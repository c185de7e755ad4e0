/*
 * Stand-in for the 360 statistics SDK (QHStatDo): keeps the events it is given in memory, in order.
 */
package com.qihoo.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QHStatDo {

	/** Each recorded event: its id and its extra values (may be null). */
	public static final List<Object[]> events = new ArrayList<Object[]>();

	public static synchronized void event(String id, Map<String, String> ext) {
		events.add(new Object[] { id, ext });
	}

	public static void event(Context context, String id, Map<String, String> ext) {
		event(id, ext);
	}
}
