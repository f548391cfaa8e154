/*
 * Holds a screen until the core exists, polling every 100 ms through a Handler that reposts this
 * Runnable. Polling starts on restart, on recreation from saved state or on a back press, and it
 * stops in onStop. A first creation only opens the app settings screen when the intent extra asks
 * for it.
 */
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.linphone.utils.PermissionsUtils;

/**
 * Waits until LinphoneManager's core is available, then finishes
 */
public class LinphoneServiceLoadingActivity extends Activity implements Runnable {
    private static final String TAG = LinphoneServiceLoadingActivity.class.getSimpleName();
    private Handler handler = new Handler();
    public static final String EXTRA_START_APP_ANDROID_SETTINGS = "EXTRA_START_APP_ANDROID_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"onCreate: ");
        // A fresh launch starts no polling here; the check begins when the user comes back through
        // onRestart, such as after leaving the settings screen.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(EXTRA_START_APP_ANDROID_SETTINGS, false)) {
                startActivity(PermissionsUtils.getAppSettingsIntent(this));
            }
        } else {
            checkIfServicePrepared();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
        checkIfServicePrepared();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        handler.removeCallbacks(this);
    }

    @Override
    public void onBackPressed() {
       checkIfServicePrepared();
    }

    /**
     * Finishes if the core is available; otherwise checks again after 100 ms
     */
    public void checkIfServicePrepared() {
        Log.d(TAG, "checkIfServicePrepared: ");
        // Clearing pending callbacks first keeps at most one poll queued, even when back presses
        // and run calls overlap.
        handler.removeCallbacks(this);
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            finish();
        } else {
            handler.postDelayed(this, 100);
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "run: ");
        checkIfServicePrepared();
    }
}
