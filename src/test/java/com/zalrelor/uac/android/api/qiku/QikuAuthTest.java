package com.zalrelor.uac.android.api.qiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.provider.QikuSystemProvider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.systemaccount.QikuDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QikuAuthTest {

	private final List<Object> results = new ArrayList<Object>();

	private final OnResultListener listener = new OnResultListener() {
		@Override
		public void onCancel() {
			results.add("cancel");
		}

		@Override
		public void onError(ErrInfo err) {
			results.add(err.getError());
		}

		@Override
		public void onResult(Bundle result) {
			results.add(result);
		}
	};

	@Test
	public void systemProviderKeepsTheAccountRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QikuDevice.setUp(activity, QikuDevice.UID, "3601001");
		RTKTEntity entity = QikuSystemProvider.get(activity).getRTKT();
		assertEquals("kuer pw123 u1001 rt-u1001 3601001 Q1 T1", entity.getUser() + " " + entity.getPwd() + " " + entity.getUID()
				+ " " + entity.getRTKT() + " " + entity.getqid() + " " + entity.getQ() + " " + entity.getT());
		assertEquals("酷儿", QikuSystemProvider.get(activity).getUserInfo(QikuDevice.UID).getString("nickname"));
		assertNull(QikuSystemProvider.get(activity).getUserInfo("nobody"));
		// the password is kept encoded in the system account app
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.qiku.uac.android.systemaccount"), null, null, null, null);
		cursor.moveToFirst();
		assertNotEquals("pw123", cursor.getString(cursor.getColumnIndex("pwd")));
		cursor.close();
	}

	@Test
	public void loginAndLogoutThroughTheAccountSdk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QikuDevice.setUp(activity, QikuDevice.UID, "3601001");
		QikuAuth auth = new QikuAuth(activity, new TKTResolver(activity));
		Bundle bundle = new Bundle();
		bundle.putString("appId", "app1");
		bundle.putString("responseType", "token");
		auth.login(activity, bundle, new ResultFutureHandler(null, listener));
		Bundle token = (Bundle) results.get(0);
		Bundle check = new Bundle();
		check.putString("authenticateType", "accessToken");
		check.putString("accessToken", token.getString("accessToken"));
		check.putString("openId", token.getString("openId"));
		QikuAccount account = QikuAccount.get(activity, "app1");
		account.authenticate(activity, check, null, listener);
		assertTrue(results.get(1) instanceof Bundle);

		auth.logout(activity, bundle, new ResultFutureHandler(null, listener));
		account.authenticate(activity, check, null, listener);
		assertEquals(1035, results.get(3));
	}
}
