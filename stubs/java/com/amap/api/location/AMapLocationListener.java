/*
 * Stand-in for Autonavi's AMap location SDK (com.amap.api.location.AMapLocationListener, old v1 API).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
