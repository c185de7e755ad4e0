package com.zalrelor.uac.android.systemaccount;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;

import org.robolectric.Robolectric;

/** Test fixture: the system account app's providers, holding a device Qiku account "kuer". */
public class QikuDevice {

	public static final String UID = "u1001";

	/** qid: the bound 360 account, or null for none; uid null: no device account. */
	public static void setUp(Context context, String uid, String qid) {
		Robolectric.buildContentProvider(SystemAccountProvider.class).create("com.qiku.uac.android.systemaccount");
		Robolectric.buildContentProvider(SystemAccountProvider.class).create("com.zalrelor.android.uac.provider.userinfo");
		if (uid == null) {
			return;
		}
		QikuSystemProvider.get(context).putRTKT(new RTKTEntity("CN", "kuer", "pw123", uid, "rt-" + uid, "qiku", "kuer", "Q1", "T1", qid));
		Bundle info = new Bundle();
		info.putString("nickname", "酷儿");
		info.putString("headimage", "http://127.0.0.1/h.png");
		QikuSystemProvider.get(context).putUserInfo(uid, info);
	}
}
