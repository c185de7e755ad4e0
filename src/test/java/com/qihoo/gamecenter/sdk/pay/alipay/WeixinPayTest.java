package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.calnolor.heepay.ui.activity.WelcomeActivity;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.paytype.QiHooPayHelper;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest extends PayTestBase {

	private String pay() throws Exception {
		new WeixinPay().requestPay(activity, QiHooPayHelper.buildPayUrl(activity, payIntent("MOBILE_WEIXIN", "1200"), false), listener);
		return await(results.size() + 1);
	}

	/** iapppay's paid answer: transdata signed (MD5withRSA) with the key of pair. */
	private static String signed(KeyPair pair, String transdata) throws Exception {
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initSign(pair.getPrivate());
		signature.update(transdata.getBytes("UTF-8"));
		return "transdata=" + URLEncoder.encode(transdata, "UTF-8") + "&sign="
				+ URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8") + "&signtype=RSA";
	}

	@Test
	public void weixinChannels() throws Exception {
		// IPAY_WEIXIN: cancelled, then a paid answer signed by the platform
		assertEquals("FAILURE ", pay());
		KeyPair platform = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		RSAHelper.setPlatformKey(Base64.encodeToString(platform.getPublic().getEncoded(), Base64.NO_WRAP));
		IAppPay.setNextResult(0, signed(platform, "{\"transid\":\"W700002\",\"result\":0}"), "支付成功");
		assertEquals("SUCCESS 700002", pay());
		RSAHelper.setPlatformKey(null);
		assertEquals(1200, pay.orders.get("700002").amount);

		pay.weixinChannel = "HEEPAY_WEIXIN";
		assertEquals("ONGOING 700003", pay());
		ShadowActivity.IntentForResult heepay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WelcomeActivity.class.getName(), heepay.intent.getComponent().getClassName());
		assertEquals(262144, heepay.requestCode);
		assertEquals("W700003", heepay.intent.getStringExtra("tid"));
		assertEquals(0, heepay.intent.getIntExtra("aid", -1));
		assertEquals("700003", heepay.intent.getStringExtra("bn"));

		pay.weixinChannel = "HEEPAY_WEIXIN_WAP";
		assertEquals("ONGOING 700004", pay());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(263, page.getIntExtra("function_code", 0));
		assertEquals(server.url() + "/pay/weixin_wap?order_id=700004", page.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
		assertTrue(PrefsHelper.getBoolean(activity, "weixin_wap_pay"));
	}

	@Test
	public void badSignatureFailsAndPendingIsOngoing() throws Exception {
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		RSAHelper.setPlatformKey(Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		IAppPay.setNextResult(0, signed(other, "{\"transid\":\"W700001\"}"), "支付成功");
		assertEquals("FAILURE ", pay());
		IAppPay.setNextResult(4, null, "支付中");
		assertEquals("ONGOING 700002", pay());
		RSAHelper.setPlatformKey(null);
	}
}
