/*
 * Redirects startup until the app is ready. If the service is not ready, the activity finishes and
 * starts LinphoneService with its own launch intent. Otherwise, if the manager is absent, it
 * relaunches through the launcher activity. Each resume refreshes the missed-permissions
 * notification.
 */
package org.linphone;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.linphone.utils.PermissionsUtils;

/**
 * Restarts LinphoneService if it is not ready, or goes back through the launcher activity if
 * LinphoneManager is not instantiated
 */
public class LinphoneGenericActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LinphoneService.isReady()) {
            finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(getIntent().setClass(this, LinphoneService.class));
            } else {
                startService(getIntent().setClass(this, LinphoneService.class));
            }
            // Returning here keeps the manager check from also firing, so only one redirect is
            // started.
            return;
        }
        if (!LinphoneManager.isInstanciated()) {
            finish();
            startActivity(getIntent().setClass(this, LinphoneLauncherActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionsUtils.showHideNotificationMissedPermissions(this);
    }
}
