package com.qihoo.gamecenter.sdk.pay.paytype;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTypeUtilsTest extends PayTestBase {

	private static final String KEY = "com.qihoo.gamecenter.sdk.pay.types_v105";

	private List<String> codes() {
		List<String> codes = new ArrayList<String>();
		for (Object type : PayTypeUtils.loadPayTypes(activity, payIntent(null, "600"))) {
			codes.add(((PayType) type).getBankCode() + ":" + ((PayType) type).getRate());
		}
		return codes;
	}

	/** Runs an update and waits (bounded) until the stored types change. */
	private void update() throws Exception {
		String before = PrefsHelper.getString(activity, KEY);
		PayTypeUtils.updatePayType(activity, payIntent(null, "600"), StatParams.buildUiParams("1"));
		for (int i = 0; i < 50 && String.valueOf(before).equals(String.valueOf(PrefsHelper.getString(activity, KEY))); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void defaultsThenServerTypesOfKnownCodes() throws Exception {
		assertEquals("[BANK_QUICKPAY:1.0, zfb:1.0, MOBILE_WEIXIN:1.0, MOBILE_CARD:1.0, JCARD:1.0, 360bi:1.0]", codes().toString());
		pay.payTypes.remove(0);
		pay.payTypes.get(0).remove("rate");
		pay.payTypes.get(1).put("rate", 0.9);
		pay.payTypes.add(new JSONObject().put("bank_code", "UNKNOWN_PAY").put("name", "新方式").put("rate", 1));
		pay.lastModified = 42;
		update();
		assertEquals("[zfb:1.0, MOBILE_WEIXIN:0.9, 360bi:1.0]", codes().toString());
		assertEquals(42, PayTypeCache.getLastModified(activity));
		assertEquals("10#50#100#", PrefsHelper.getString(activity, "qihubinums"));
	}

	@Test
	public void unchangedOrRefusedListsKeepTheStoredTypes() throws Exception {
		update();
		assertEquals("[BANK_QUICKPAY:1.0, zfb:1.0, MOBILE_WEIXIN:1.0, 360bi:1.0]", codes().toString());
		// same last_modified: nothing new to store
		pay.payTypes.remove(0);
		update();
		assertEquals(4, codes().size());
		// a refused (badly signed) call stores nothing either
		pay.apps.clear();
		pay.lastModified = 2;
		update();
		assertEquals(4, codes().size());
	}
}
