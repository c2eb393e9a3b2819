// Stand-in for the Tencent Location SDK (location device, not served by any registry): hands the request on
// to android.location.LocationManager and reports each of its fixes with ERROR_OK.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves position requests from one shared instance through the platform's LocationManager,
 * mapping each listener to a platform listener so removeUpdates can cancel it; unlike the Tencent
 * SDK, which checks the app's key and locates through its own service, no key is checked and only
 * platform providers are used.
 */
public class TencentLocationManager {
    /** Error codes, also returned by requestLocationUpdates (0 = started). */
    private static final int ERROR_NO_PROVIDER = 1, ERROR_PERMISSION = 2;

    private static TencentLocationManager instance;

    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Fixes come on the main thread; a last known fix is reported at once. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            listener.onLocationChanged(null, ERROR_NO_PROVIDER, "no location provider enabled");
            return ERROR_NO_PROVIDER;
        }
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new TencentLocation(location), TencentLocation.ERROR_OK, "OK");
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
            listeners.put(listener, platformListener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                platformListener.onLocationChanged(last);
            }
            return 0;
        } catch (SecurityException e) {
            listener.onLocationChanged(null, ERROR_PERMISSION, "no location permission");
            return ERROR_PERMISSION;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }
}
