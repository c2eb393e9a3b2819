/*
 * Exercises the page's getLocation bridge call under different permission states. A simulated GPS
 * fix reaches the page as a javascript callback carrying latitude and longitude as strings. A
 * denial leads to a permission request with code 130. A refused rationale leads through a dialog
 * to the app details settings, opened for result 1300, whose return also answers the page.
 */
package com.telvolio.webapp;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class LocationTest extends WebCase {

    @Test
    public void pageGetsItsLocation() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        js(b, "getLocation", "locCb");
        // The coordinates are strings inside JSON, passed quoted to locCb.
        assertEquals("javascript:locCb('{\"Latitude\":\"30.5\",\"Longitude\":\"114.25\"}')", fix(30.5, 114.25));
    }

    @Test
    public void permissionRoundTripsGiveTheLocation() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        js(b, "getLocation", "locCb");
        js(b, "getLocation", "locCb");
        assertEquals(130, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Result 0 is PERMISSION_GRANTED, so the pending call proceeds and the next fix reaches
        // the page; 1 appears as "1.0", a double's text.
        a.onRequestPermissionsResult(130, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(fix(1, 2).contains("\"Latitude\":\"1.0\""));
        // Loading a blank page replaces the last loaded URL, so the check below only passes if the
        // settings return code 1300 produces a new callback.
        page(a).getBrowser().loadUrl("about:blank");
        a.onActivityResult(1300, 0, null);
        idle(10);
        assertTrue(loaded(b).startsWith("javascript:locCb("));
    }

    @Test
    public void deniedOnceAsksAgainAndNeverAgainLeadsToSettings() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        SPUtils.put(app, "permission_location_ley", "1");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // With the stored flag set and rationale allowed, the call requests again with code 130
        // and shows a dialog with no text.
        js(b, "getLocation", "locCb");
        assertEquals(130, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("", dialogText());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        // Once rationale is refused, the next call shows the settings dialog instead.
        js(b, "getLocation", "locCb");
        assertTrue(dialogText().contains("需要您开启定位权限!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        IntentForResult settings = started();
        assertEquals(1300, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
    }

    /**
     * Enables the GPS provider, pushes one fix with the given coordinates, lets it be delivered,
     * and returns the last URL loaded into the browser.
     */
    private String fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).simulateLocation(location);
        idle(10);
        return loaded(b);
    }
}
