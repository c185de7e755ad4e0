/*
 * Stand-in for Autonavi's AMap location SDK (com.amap.api.location.AMapLocation, old v1 API):
 * a fix taken from android.location.LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
