package com.qihoo.gamecenter.sdk.suspend.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuspendConfigTest {

	@Test
	public void modulesAndBenefitsAreKeptApart() {
		SuspendConfig config = SuspendConfig.parse("{\"module\":[{\"key\":\"gift\",\"value\":\"礼包\"},"
				+ "{\"key\":\"bbs\",\"function_code\":2057}],\"benefit\":[{\"id\":\"b1\",\"title\":\"首充礼\",\"super\":\"1\"}]}",
				null, "com.game");
		assertEquals(2, config.getModules().size());
		SuspendModule gift = (SuspendModule) config.getModules().get(0);
		assertEquals("礼包", gift.getValue());
		assertEquals(2049, gift.getFunctionCode());
		assertEquals("com.game", gift.getPackName());
		assertEquals(2057, ((SuspendModule) config.getModules().get(1)).getFunctionCode());
		SuspendBenefit benefit = (SuspendBenefit) config.getBenefits().get(0);
		assertEquals("首充礼", benefit.getTitle());
		assertEquals(true, benefit.isSuper());
	}
}
