/*
 * Tests QR scanning and the permission round trips of the activity a and Browser b from WebCase. A
 * scan result that is a link is loaded into the page, other text is shown in a dialog, and a scan
 * started by the page answers through a javascript callback. Each permission test replays both the
 * permission callback and the activity-result callback; the result codes are the permission codes
 * times ten, so 110 pairs with 1100, 120 with 1200 and 140 with 1400.
 */
package com.telvolio.webapp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.webapp.commons.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ScanTest extends WebCase {
    /**
     * A single 0, the value of PackageManager.PERMISSION_GRANTED, for the one permission passed
     * with it.
     */
    private static final int[] GRANTED = {0};

    @Test
    public void scanResultLoadsALinkOrShowsText() {
        shadowOf(app).grantPermissions(CAMERA);
        scan(new Intent().putExtra("data", "http://localhost:8089/index.html?scan=1"));
        assertEquals("http://localhost:8089/index.html?scan=1", loaded(b));
        scan(new Intent().putExtra("data", "Hello QR"));
        assertTrue(dialogText().contains("Hello QR"));
    }

    @Test
    public void scanStartedByThePageAnswersItsCallback() throws Exception {
        shadowOf(app).grantPermissions(CAMERA);
        js(b, "qrcoderWithCallback", "");
        Intent request = started().intent;
        shadowOf(a).receiveResult(request, RESULT_OK, new Intent()
                .putExtra("callback", request.getStringExtra("callback")).putExtra("data", "it's\nok"));
        idle(10);
        // The apostrophe and newline come back escaped as \' and \n, keeping the javascript string
        // literal intact.
        assertEquals("javascript:qrcodeCallback('it\\'s\\nok')", loaded(b));
        // The static QRCODE_TYPE is left at 1 after a scan the page started.
        assertEquals(1, Constants.QRCODE_TYPE);
    }

    @Test
    public void cameraPermissionRoundTripsStartTheScan() {
        shadowOf(app).denyPermissions(CAMERA);
        // With the camera denied, the scan URL asks for permission 110 and starts no scanner.
        assertTrue(fire(b, "http://local/qrcoder?"));
        assertEquals(110, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(started());
        shadowOf(app).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(110, new String[]{CAMERA}, GRANTED);
        idle(10);
        assertEquals(1000, started().requestCode);
        // With the permission now granted, the cancelled 1100 result also starts the scanner under
        // request 1000.
        a.onActivityResult(1100, RESULT_CANCELED, null);
        idle(10);
        assertEquals(1000, started().requestCode);
    }

    @Test
    public void phonePermissionRoundTripsGiveThePageTheDeviceId() throws Exception {
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        js(b, "getDeviceIndentify", "idCb");
        assertEquals(140, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860001");
        a.onRequestPermissionsResult(140, new String[]{READ_PHONE_STATE}, GRANTED);
        idle(10);
        assertEquals("javascript:idCb('860001')", loaded(b));
        // A new id before the second round shows that each round reads the device id afresh.
        shadowOf(phone).setDeviceId("860002");
        a.onActivityResult(1400, RESULT_CANCELED, null);
        idle(10);
        assertEquals("javascript:idCb('860002')", loaded(b));
    }

    @Test
    public void storagePermissionRoundTripsCheckForAnUpdate() throws Exception {
        File update = new File(data, "updata.json");
        // Raising v_no from 1 to 2 in data/updata.json makes the check find a newer version.
        Files.writeString(update.toPath(), Files.readString(update.toPath()).replace("\"v_no\":1", "\"v_no\":2"));
        assertEquals("", dialogText());
        // The 120 permission result alone is enough to start the check, while the 1200 result
        // below is sent only after the shadow grants the permission.
        a.onRequestPermissionsResult(120, new String[]{WRITE_EXTERNAL_STORAGE}, GRANTED);
        assertTrue(until(() -> dialogText().contains("发现最新版本")));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onActivityResult(1200, RESULT_CANCELED, null);
        assertTrue(until(() -> dialogText().contains("发现最新版本")));
    }

    private void scan(Intent result) {
        assertTrue(fire(b, "http://local/qrcoder?"));
        IntentForResult scan = started();
        // Component, request code and callback extra are joined into one string so a mismatch
        // shows all three at once.
        assertEquals(CaptureActivity.class.getName() + " 1000 qrcodeCallback", scan.intent.getComponent().getClassName()
                + " " + scan.requestCode + " " + scan.intent.getStringExtra("callback"));
        shadowOf(a).receiveResult(scan.intent, RESULT_OK, result);
        idle(10);
    }
}
