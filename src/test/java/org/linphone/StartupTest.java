/*
 * Checks how the app starts and recovers. It covers the screen the launcher opens with and without
 * an account, how a screen reacts when the service or the manager is missing, the path from the
 * missed-permissions intent to the system's app settings, and the dialog on first opening. Each
 * test uses TestApp.stopCore or startCore to put the service in the state it needs, then reads the
 * started intent or service from Robolectric's shadows instead of following it. The preferences
 * file is read directly to check the defaults the app writes.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.assistant.AssistantActivity;
import org.linphone.core.LinphoneAddress;
import org.linphone.utils.PermissionsUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences() {
        return app.getSharedPreferences("linphone_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartOpensAssistantAndAppliesDefaultsOnce() {
        // With the service stopped, launch() has to create it from the intent the launcher starts.
        TestApp.stopCore();
        Intent next = TestApp.launch();
        assertEquals(AssistantActivity.class.getName(), next.getComponent().getClassName());
        // The service reports ready once launch has created it and run its start command.
        assertTrue(LinphoneService.isReady());
        // On first start, the video preset default written is custom.
        assertEquals("custom", preferences().getString("video_preset", null));

        // The applied flag is stored, so a later start keeps what the user changed since.
        preferences().edit().putString("video_preset", "high-fps").commit();
        // startCore creates the service again; the stored flag must keep it from writing the
        // default preset a second time.
        TestApp.startCore();
        assertEquals("high-fps", preferences().getString("video_preset", null));
    }

    @Test
    public void startWithAccountOpensMainScreen() {
        TestApp.startCore();
        // With one account in the core, the launcher opens the main screen instead of the
        // assistant.
        LinphoneManager.getLc().addAccount(new LinphoneAddress("100", "sip.example", LinphoneAddress.TransportType.LinphoneTransportTcp), "secret");
        assertEquals(LinphoneActivity.class.getName(), TestApp.launch().getComponent().getClassName());
    }

    @Test
    public void screenRestartsServiceWhenNotReady() {
        TestApp.stopCore();
        // With the service stopped, the screen must finish at once and start the service again,
        // which is recorded on the application's shadow.
        CallIncomingActivity activity = Robolectric.buildActivity(CallIncomingActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenGoesThroughLauncherWhenManagerIsGone() {
        TestApp.startCore();
        // The service stays created but the manager is destroyed; the screen must then finish and
        // send the user back through the launcher.
        LinphoneManager.destroy();
        CallIncomingActivity activity = Robolectric.buildActivity(CallIncomingActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(LinphoneLauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missedPermissionsIntentOpensAppSettingsThroughLoadingScreen() {
        TestApp.startCore();
        // The intent for missed permissions opens the loading screen, which in turn starts the
        // system settings page for this package.
        Intent loading = PermissionsUtils.getSafeAppSettingIntent(app);
        ActivityController<LinphoneServiceLoadingActivity> controller = Robolectric.buildActivity(LinphoneServiceLoadingActivity.class, loading).setup();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Back from the settings, the screen waits for the core and then closes.
        LinphoneManager.destroy();
        // Brings the loading screen back to the front, as on return from settings, while no
        // manager exists.
        controller.pause().stop().restart();
        // After 300 ms of looper time without a manager the screen must still be open, so it keeps
        // waiting rather than giving up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(controller.get().isFinishing());
        LinphoneManager.createAndStart(app);
        // Once the manager is created and started, 150 ms of looper time must be enough for the
        // screen to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void setUpDialogShowsOnlyOnFirstOpening() {
        TestApp.startCore();
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        // Confirming the dialog on first opening must lead to the system app settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Clears the dialog recorded for the first activity, so that the second activity's lack of
        // one can be seen.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LinphoneActivity.class).setup();
        // A second main screen in the same test shows no dialog, so whether it was shown must be
        // kept beyond the first activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
