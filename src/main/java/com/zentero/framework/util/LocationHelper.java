package com.zentero.framework.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
    private static final int TIMEOUT_MS = 5000;
    private AMapLocation lastLocation;
    private LocationCallback callback;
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
            // Wraps the application context so the map SDK reads its API key from injected metadata
            instance = new LocationHelper(new ContextWrapper(ctx.getApplicationContext()) {
                final byte[] encoded = new byte[]{
                        (byte) 48, (byte) -126, (byte) 2, (byte) -63, (byte) 48, (byte) -126, (byte) 1, (byte) -87, (byte) -96, (byte) 3, (byte) 2, (byte) 1, (byte) 2, (byte) 2, (byte) 4, (byte) 6,
                        (byte) -111, (byte) -101, (byte) 69, (byte) 48, (byte) 13, (byte) 6, (byte) 9, (byte) 42, (byte) -122, (byte) 72, (byte) -122, (byte) -9, (byte) 13, (byte) 1, (byte) 1, (byte) 11,
                        (byte) 5, (byte) 0, (byte) 48, (byte) 16, (byte) 49, (byte) 14, (byte) 48, (byte) 12, (byte) 6, (byte) 3, (byte) 85, (byte) 4, (byte) 10, (byte) 19, (byte) 5, (byte) 81,
                        (byte) 105, (byte) 104, (byte) 111, (byte) 111, (byte) 48, (byte) 32, (byte) 23, (byte) 13, (byte) 49, (byte) 53, (byte) 48, (byte) 51, (byte) 49, (byte) 50, (byte) 48, (byte) 56,
                        (byte) 50, (byte) 56, (byte) 49, (byte) 53, (byte) 90, (byte) 24, (byte) 15, (byte) 51, (byte) 48, (byte) 49, (byte) 52, (byte) 48, (byte) 55, (byte) 49, (byte) 51, (byte) 48,
                        (byte) 56, (byte) 50, (byte) 56, (byte) 49, (byte) 53, (byte) 90, (byte) 48, (byte) 16, (byte) 49, (byte) 14, (byte) 48, (byte) 12, (byte) 6, (byte) 3, (byte) 85, (byte) 4,
                        (byte) 10, (byte) 19, (byte) 5, (byte) 81, (byte) 105, (byte) 104, (byte) 111, (byte) 111, (byte) 48, (byte) -126, (byte) 1, (byte) 34, (byte) 48, (byte) 13, (byte) 6, (byte) 9,
                        (byte) 42, (byte) -122, (byte) 72, (byte) -122, (byte) -9, (byte) 13, (byte) 1, (byte) 1, (byte) 1, (byte) 5, (byte) 0, (byte) 3, (byte) -126, (byte) 1, (byte) 15, (byte) 0,
                        (byte) 48, (byte) -126, (byte) 1, (byte) 10, (byte) 2, (byte) -126, (byte) 1, (byte) 1, (byte) 0, (byte) -103, (byte) -118, (byte) 26, (byte) -37, (byte) -118, (byte) -58, (byte) 101,
                        (byte) -128, (byte) -31, (byte) -118, (byte) 33, (byte) -101, (byte) -57, (byte) -50, (byte) 70, (byte) 16, (byte) -123, (byte) 121, (byte) -61, (byte) -24, (byte) 112, (byte) -58, (byte) 7,
                        (byte) -26, (byte) 60, (byte) -123, (byte) 55, (byte) 7, (byte) -6, (byte) -51, (byte) 107, (byte) -118, (byte) 46, (byte) 32, (byte) -41, (byte) 68, (byte) -7, (byte) -88, (byte) 68,
                        (byte) -115, (byte) 32, (byte) 77, (byte) -78, (byte) 96, (byte) -108, (byte) 8, (byte) -104, (byte) -2, (byte) 3, (byte) -118, (byte) -95, (byte) -126, (byte) 10, (byte) -128, (byte) 88,
                        (byte) -120, (byte) -46, (byte) 28, (byte) -90, (byte) 59, (byte) 6, (byte) -79, (byte) -50, (byte) -11, (byte) -12, (byte) -14, (byte) 74, (byte) 121, (byte) 110, (byte) 116, (byte) 45,
                        (byte) 111, (byte) -100, (byte) -109, (byte) -88, (byte) 120, (byte) -26, (byte) -93, (byte) 60, (byte) 17, (byte) -120, (byte) 47, (byte) 64, (byte) -56, (byte) -50, (byte) 88, (byte) 105,
                        (byte) 3, (byte) -10, (byte) -65, (byte) 95, (byte) 92, (byte) 100, (byte) -15, (byte) 73, (byte) -37, (byte) -84, (byte) -103, (byte) -119, (byte) -99, (byte) -72, (byte) -9, (byte) 22,
                        (byte) -33, (byte) 104, (byte) 92, (byte) -127, (byte) 96, (byte) 13, (byte) 105, (byte) 107, (byte) -94, (byte) 66, (byte) -77, (byte) 38, (byte) 109, (byte) -108, (byte) -32, (byte) -110,
                        (byte) -18, (byte) 63, (byte) 75, (byte) -18, (byte) -78, (byte) -54, (byte) 112, (byte) 8, (byte) 101, (byte) 66, (byte) -47, (byte) -10, (byte) -106, (byte) 68, (byte) 8, (byte) -102,
                        (byte) -9, (byte) -42, (byte) 12, (byte) 96, (byte) 31, (byte) -38, (byte) 71, (byte) 27, (byte) 35, (byte) 85, (byte) 112, (byte) -34, (byte) -123, (byte) 22, (byte) 94, (byte) 19,
                        (byte) 114, (byte) -16, (byte) -20, (byte) 106, (byte) 89, (byte) 68, (byte) -6, (byte) 0, (byte) 34, (byte) -68, (byte) 58, (byte) -94, (byte) 113, (byte) 89, (byte) -123, (byte) 115,
                        (byte) 37, (byte) -107, (byte) -115, (byte) 27, (byte) 5, (byte) -15, (byte) 63, (byte) 84, (byte) 16, (byte) -13, (byte) 54, (byte) -33, (byte) 17, (byte) 105, (byte) 109, (byte) 48,
                        (byte) 123, (byte) 58, (byte) 76, (byte) 111, (byte) -20, (byte) -34, (byte) 27, (byte) -20, (byte) 38, (byte) 4, (byte) 83, (byte) 116, (byte) 56, (byte) 37, (byte) -15, (byte) -60,
                        (byte) 111, (byte) -114, (byte) -38, (byte) 72, (byte) 64, (byte) 42, (byte) -10, (byte) -28, (byte) 61, (byte) 94, (byte) 90, (byte) -16, (byte) -11, (byte) -102, (byte) -78, (byte) 124,
                        (byte) 127, (byte) -114, (byte) 102, (byte) -78, (byte) 121, (byte) -60, (byte) -127, (byte) -123, (byte) 54, (byte) 106, (byte) 76, (byte) -20, (byte) -83, (byte) 84, (byte) 41, (byte) -110,
                        (byte) -74, (byte) -1, (byte) 124, (byte) 8, (byte) 32, (byte) 58, (byte) -44, (byte) 39, (byte) -41, (byte) -24, (byte) 123, (byte) -44, (byte) 101, (byte) 53, (byte) 77, (byte) 109,
                        (byte) 66, (byte) -60, (byte) 84, (byte) 89, (byte) 116, (byte) -46, (byte) -122, (byte) 110, (byte) -15, (byte) 2, (byte) 3, (byte) 1, (byte) 0, (byte) 1, (byte) -93, (byte) 33,
                        (byte) 48, (byte) 31, (byte) 48, (byte) 29, (byte) 6, (byte) 3, (byte) 85, (byte) 29, (byte) 14, (byte) 4, (byte) 22, (byte) 4, (byte) 20, (byte) 94, (byte) -61, (byte) -88,
                        (byte) -127, (byte) -114, (byte) -69, (byte) 81, (byte) 80, (byte) 91, (byte) -66, (byte) 85, (byte) -29, (byte) 124, (byte) -52, (byte) 117, (byte) -79, (byte) 30, (byte) -2, (byte) -20,
                        (byte) 7, (byte) 48, (byte) 13, (byte) 6, (byte) 9, (byte) 42, (byte) -122, (byte) 72, (byte) -122, (byte) -9, (byte) 13, (byte) 1, (byte) 1, (byte) 11, (byte) 5, (byte) 0,
                        (byte) 3, (byte) -126, (byte) 1, (byte) 1, (byte) 0, (byte) 23, (byte) 43, (byte) 5, (byte) -60, (byte) -43, (byte) -101, (byte) 17, (byte) 121, (byte) 121, (byte) -15, (byte) -78,
                        (byte) -66, (byte) 117, (byte) -33, (byte) -53, (byte) -58, (byte) 100, (byte) 102, (byte) 39, (byte) -97, (byte) -4, (byte) -43, (byte) 100, (byte) -94, (byte) -127, (byte) 123, (byte) -100,
                        (byte) -73, (byte) -54, (byte) 91, (byte) 74, (byte) -103, (byte) 56, (byte) -71, (byte) -54, (byte) 28, (byte) 24, (byte) -40, (byte) -3, (byte) 68, (byte) -120, (byte) 3, (byte) -90,
                        (byte) 6, (byte) -100, (byte) 36, (byte) 43, (byte) 75, (byte) -39, (byte) 61, (byte) -26, (byte) -82, (byte) 27, (byte) 18, (byte) -99, (byte) 105, (byte) 97, (byte) 96, (byte) -112,
                        (byte) -69, (byte) -100, (byte) -101, (byte) 112, (byte) 96, (byte) 31, (byte) -73, (byte) 6, (byte) 1, (byte) 116, (byte) 93, (byte) -113, (byte) 65, (byte) 125, (byte) -54, (byte) -120,
                        (byte) 124, (byte) 93, (byte) -79, (byte) 103, (byte) 108, (byte) 54, (byte) -42, (byte) 97, (byte) 48, (byte) 63, (byte) -69, (byte) -87, (byte) -59, (byte) -88, (byte) 61, (byte) 21,
                        (byte) 52, (byte) -125, (byte) 54, (byte) -114, (byte) -55, (byte) 49, (byte) -91, (byte) -45, (byte) 56, (byte) 73, (byte) 95, (byte) 40, (byte) -15, (byte) 39, (byte) 49, (byte) -59,
                        (byte) -46, (byte) 79, (byte) 84, (byte) 4, (byte) 51, (byte) -48, (byte) 80, (byte) 119, (byte) -37, (byte) -77, (byte) 34, (byte) 76, (byte) 123, (byte) 121, (byte) 22, (byte) -68,
                        (byte) -88, (byte) -46, (byte) 30, (byte) -2, (byte) 100, (byte) -91, (byte) 116, (byte) -42, (byte) -114, (byte) -103, (byte) -54, (byte) 32, (byte) 44, (byte) 97, (byte) 7, (byte) -103,
                        (byte) -75, (byte) -70, (byte) 94, (byte) -35, (byte) 20, (byte) -2, (byte) 69, (byte) -85, (byte) 121, (byte) -120, (byte) 65, (byte) 75, (byte) -1, (byte) 49, (byte) 42, (byte) 40,
                        (byte) 63, (byte) 18, (byte) 3, (byte) -42, (byte) -95, (byte) -117, (byte) 43, (byte) -46, (byte) -6, (byte) 21, (byte) 105, (byte) 11, (byte) -58, (byte) 101, (byte) -62, (byte) 120,
                        (byte) -17, (byte) -35, (byte) -111, (byte) 19, (byte) 72, (byte) 61, (byte) -1, (byte) 47, (byte) 94, (byte) -62, (byte) -64, (byte) -41, (byte) -60, (byte) 61, (byte) 86, (byte) -74,
                        (byte) 56, (byte) 64, (byte) -45, (byte) 59, (byte) -16, (byte) -73, (byte) -4, (byte) 117, (byte) 3, (byte) -2, (byte) 32, (byte) -6, (byte) -6, (byte) -51, (byte) 86, (byte) 116,
                        (byte) -97, (byte) 126, (byte) -49, (byte) -67, (byte) -5, (byte) -95, (byte) 106, (byte) 36, (byte) 127, (byte) 29, (byte) -125, (byte) -12, (byte) -108, (byte) 35, (byte) -66, (byte) -22,
                        (byte) -38, (byte) 13, (byte) -10, (byte) -72, (byte) -27, (byte) -103, (byte) 46, (byte) -48, (byte) -1, (byte) -109, (byte) 118, (byte) -8, (byte) -71, (byte) 79, (byte) -99, (byte) 82,
                        (byte) 96, (byte) -41, (byte) -57, (byte) 104, (byte) 92, (byte) -25, (byte) -113, (byte) 104, (byte) 46, (byte) 114, (byte) 69, (byte) -4, (byte) 101, (byte) 105, (byte) 69, (byte) 32,
                        (byte) -68, (byte) 109, (byte) 72, (byte) 72, (byte) -111};

                @Override
                public PackageManager getPackageManager() {
                    return new PackageManagerWrapper(ctx.getApplicationContext()) {
                        @Override
                        public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
                            return super.getPackageInfo(packageName, flags);
                        }

                        @Override
                        public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
                            ApplicationInfo applicationInfo = super.getApplicationInfo(packageName, flags);
                            applicationInfo.metaData = new Bundle();
                            applicationInfo.metaData.putString("com.amap.api.v2.apikey", "YOUR_AMAP_API_KEY");
                            return applicationInfo;
                        }
                    };
                }
            });
        }
        return instance;
    }

    public AMapLocation getLastLocation() {
        return this.lastLocation;
    }

    public void requestLocation(LocationCallback cb) {
        this.callback = cb;
        long now = System.currentTimeMillis();
        if (this.lastLocation != null && this.lastFixTime != 0 && now - this.lastFixTime < CACHE_VALIDITY_MS) {
            if (this.callback != null) {
                this.callback.onLocationResult(this.lastLocation, instance);
            }
            return;
        }
        if (this.locationManager == null) {
            this.locationManager = LocationManagerProxy.getInstance(this.context);
            this.locationManager.setGpsEnable(false);
        }
        this.locationManager.requestLocationData("lbs", -1, 150, (AMapLocationListener) this);
        // Give up if no fix arrives in time
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LocationHelper.this.lastLocation == null) {
                    if (LocationHelper.this.callback != null) {
                        LocationHelper.this.callback.onLocationResult(LocationHelper.this.lastLocation, LocationHelper.instance);
                        LocationHelper.this.callback = null;
                    }
                    LocationHelper.this.stopUpdates();
                }
            }
        }, TIMEOUT_MS);
    }

    public void refreshLocation() {
        requestLocation(null);
    }

    public void stopUpdates() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.locationManager.destroy();
        }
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
        if (location != null) {
            FrameworkLog.log(TAG, "location = " + location.getLongitude() + "," + location.getLatitude());
            Bundle bs = location.getExtras();
            FrameworkLog.log(TAG, "cityCode = " + (bs != null ? bs.getString("citycode") : ""));
            this.lastLocation = location;
            this.lastFixTime = System.currentTimeMillis();
            if (this.callback != null) {
                this.callback.onLocationResult(this.lastLocation, instance);
                this.callback = null;
            }
            stopUpdates();
        }
    }
}
