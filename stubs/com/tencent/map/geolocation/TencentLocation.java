// Stand-in for the Tencent Location SDK (location device, not served by any registry): one position fix.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    /** The error code that goes with a good fix. */
    public static final int ERROR_OK = 0;

    private final Location location;

    public TencentLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
