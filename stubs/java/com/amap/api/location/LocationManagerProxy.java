/*
 * Stand-in for Autonavi's AMap location SDK (com.amap.api.location.LocationManagerProxy, old v1 API):
 * requests fixes from android.location.LocationManager ("lbs" = network, plus GPS when enabled)
 * and hands them to the listener as AMapLocation on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        removeUpdates(listener);
        listeners.put(listener, forward);
        String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        manager.requestLocationUpdates(name, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
        if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(name)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            manager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
