package com.zalrelor.uac.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class L10NStringTest {

	@Test
	public void eachKeyKeepsItsTextAndUnknownKeysAnswerNull() {
		assertEquals("包含非法字符", L10NString.getString("umgr_rcode_contains_invalid_character"));
		assertEquals("cookie换取token失败", L10NString.getString("umgr_rcode_cookie_to_token_error"));
		assertEquals("当前帐号 kuer", L10NString.getString("uac_logout_prompty_body", "kuer"));
		assertNull(L10NString.getString("no_such_key", "kuer"));
	}
}
