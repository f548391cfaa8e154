/*
 * Starts in the foreground with a low-importance notification, then creates the manager, and only
 * afterwards marks itself ready, a flag LinphoneLauncherActivity polls before touching the core.
 * onDestroy clears the ready flag before dropping the manager.
 */
package org.linphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import javax.inject.Inject;

import org.linphone.api.data.ApiRepository;
import org.linphone.database.data.UserSettingsRepository;

/**
 * Keeps the SIP core alive in the foreground; the app is ready once it has been created.
 */
public class LinphoneService extends Service {
    private static final String NOTIFICATION_CHANNEL_ID = "channel_id_service";
    private static final int NOTIFICATION_ID = 1;
    private static LinphoneService instance;

    @Inject
    UserSettingsRepository userSettingsRepository;
    @Inject
    ApiRepository apiRepository;

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppClass.getAppComponent().inject(this);
        // Notification channels exist from Android 8 on, and a notification there must name one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.linphone_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .build();
        // Foreground status keeps the core's process running while no screen is open.
        startForeground(NOTIFICATION_ID, notification);
        LinphoneManager.createAndStart(this);
        // Set last, so isReady turns true only after LinphoneManager exists.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to the service; it is only started.
        return null;
    }
}
