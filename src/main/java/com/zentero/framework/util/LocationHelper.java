/*
 * Gets one network-based position fix (GPS disabled) from the AMap SDK through a single app-wide
 * instance and hands it to a callback. requestLocation either answers at once from a recent cached
 * fix, or starts a request and posts a five-second timeout on the handler. Whichever comes first,
 * a fix in onLocationChanged or the timeout, cancels the other path, calls the pending callback
 * once and clears it. A fix also stops updates and destroys the location manager.
 */
package com.zentero.framework.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zentero.framework.FrameworkLog;

public class LocationHelper implements AMapLocationListener {
    private static final String TAG = "LocationUtil";
    private static LocationHelper instance;
    // A cached fix younger than this is handed out without a new request
    private static final long CACHE_VALIDITY_MS = 900000L;
    /**
     * Delay before the posted timeout task runs: 5000 ms, five seconds.
     */
    private static final int TIMEOUT_MS = 5000;
    private AMapLocation lastLocation;
    private LocationCallback callback;
    /**
     * Non-null while a request is waiting for its first fix or its timeout.
     */
    private Runnable timeoutTask;
    /**
     * Wall-clock time of the last fix, 0 until the first one arrives; the timeout compares it with
     * its request's start time.
     */
    private long lastFixTime;
    private LocationManagerProxy locationManager = null;
    private Handler handler = new Handler();
    private Context context;

    public static interface LocationCallback {
        public void onLocationResult(AMapLocation location, LocationHelper locationHelper);
    }

    private LocationHelper(Context ctx) {
        this.context = ctx;
    }

    public static LocationHelper getInstance(Context ctx) {
        if (instance == null) {
            // The map SDK reads its API key from the manifest meta-data com.amap.api.v2.apikey
            instance = new LocationHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    public AMapLocation getLastLocation() {
        return this.lastLocation;
    }

    public void requestLocation(LocationCallback cb) {
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
            // A request is still pending: two distinct callbacks are chained so the earlier one
            // fires first, then the new one; a null cb keeps the earlier callback.
            final LocationCallback previous = this.callback;
            if (previous != null && cb != null && previous != cb) {
                final LocationCallback next = cb;
                cb = new LocationCallback() {
                    @Override
                    public void onLocationResult(AMapLocation location, LocationHelper locationHelper) {
                        previous.onLocationResult(location, locationHelper);
                        next.onLocationResult(location, locationHelper);
                    }
                };
            } else if (cb == null) {
                cb = previous;
            }
        }
        this.callback = cb;
        final long now = System.currentTimeMillis();
        // Example: fix at time T and a request at T+600000 gives 600000 < 900000, so the cached
        // fix is returned with no SDK call; at T+900000 or later a new fix is requested.
        if (this.lastLocation != null && this.lastFixTime != 0 && now - this.lastFixTime < CACHE_VALIDITY_MS) {
            if (this.callback != null) {
                this.callback.onLocationResult(this.lastLocation, instance);
            }
            return;
        }
        if (this.locationManager == null) {
            this.locationManager = LocationManagerProxy.getInstance(this.context);
            // With GPS off, fixes come only from the "lbs" provider requested below.
            this.locationManager.setGpsEnable(false);
        }
        this.locationManager.requestLocationData("lbs", -1, 150, (AMapLocationListener) this);
        // Give up if no fix arrives in time
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                LocationHelper.this.timeoutTask = null;
                // lastFixTime < now means no fix arrived since this request began; the callback
                // then gets the older lastLocation, which may be null.
                if (LocationHelper.this.lastFixTime < now) {
                    if (LocationHelper.this.callback != null) {
                        LocationHelper.this.callback.onLocationResult(LocationHelper.this.lastLocation, LocationHelper.instance);
                        LocationHelper.this.callback = null;
                    }
                    LocationHelper.this.stopUpdates();
                }
            }
        };
        this.handler.postDelayed(this.timeoutTask, TIMEOUT_MS);
    }

    public void refreshLocation() {
        // With a request pending, null keeps its callback; otherwise the result is fetched with no
        // callback.
        requestLocation(null);
    }

    public void stopUpdates() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.locationManager.destroy();
        }
        // Nulling the manager makes the next request build a new proxy.
        this.locationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix is ignored, so the timeout still fires later.
        if (location != null) {
            FrameworkLog.log(TAG, "location = " + location.getLongitude() + "," + location.getLatitude());
            Bundle bs = location.getExtras();
            FrameworkLog.log(TAG, "cityCode = " + (bs != null ? bs.getString("citycode") : ""));
            this.lastLocation = location;
            this.lastFixTime = System.currentTimeMillis();
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.timeoutTask = null;
            }
            if (this.callback != null) {
                this.callback.onLocationResult(this.lastLocation, instance);
                this.callback = null;
            }
            // Updates stop after the first fix, so each request is single-shot.
            stopUpdates();
        }
    }
}
