package com.zentero.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	@Test
	public void answersNullAfterTimeoutThenTheFixThenTheCachedFix() {
		Application app = RuntimeEnvironment.getApplication();
		final List<AMapLocation> results = new ArrayList<AMapLocation>();
		LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {
			public void onLocationResult(AMapLocation location, LocationHelper helper) {
				results.add(location);
			}
		};
		LocationHelper helper = LocationHelper.getInstance(app);

		helper.requestLocation(callback);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, results.size());
		assertNull(results.get(0));

		helper.requestLocation(callback);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, results.size());
		assertEquals(116.4, results.get(1).getLongitude(), 1e-9);

		// a fix younger than 15 minutes is answered at once
		helper.requestLocation(callback);
		assertSame(results.get(1), results.get(2));
	}
}
