package org.linphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.linphone.assistant.AssistantActivity;

/**
 * Starts LinphoneService, waits until it is ready, then opens the assistant when no account is
 * set up and the main screen otherwise.
 */
public class LinphoneLauncherActivity extends Activity implements Runnable {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
        run();
    }

    @Override
    public void run() {
        if (!LinphoneService.isReady()) {
            handler.postDelayed(this, 30);
            return;
        }
        boolean hasAccount = LinphoneManager.getLc().getProxyConfigList().length > 0;
        startActivity(new Intent(this, hasAccount ? LinphoneActivity.class : AssistantActivity.class));
        finish();
    }
}
