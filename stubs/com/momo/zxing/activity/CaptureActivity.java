// Stand-in for the QR scanner library module (camera scanner, not in the tree): there is no camera here,
// so the scanner closes at once with RESULT_CANCELED and no scan result.
package com.momo.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
