// Stand-in for the Tencent Location SDK (location device, not served by any registry): hears position fixes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** location is null unless error is TencentLocation.ERROR_OK. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
