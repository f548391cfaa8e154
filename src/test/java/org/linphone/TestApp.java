package org.linphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;

/**
 * Does the host's part that Android does for the app under Robolectric: creating the service that
 * the app starts.
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Creates LinphoneService, as Android does once the launcher has started it, so that the core
     * is ready.
     */
    public static LinphoneService startCore() {
        stopCore();
        return Robolectric.buildService(LinphoneService.class).create().get();
    }

    /**
     * Ends a service left running by an earlier test, as Android would when the app stops.
     */
    public static void stopCore() {
        Robolectric.buildService(LinphoneService.class).create().destroy();
    }

    /**
     * Opens LinphoneLauncherActivity, creates the service that it starts and returns the intent of
     * the screen it opens next.
     */
    public static Intent launch() {
        LinphoneLauncherActivity launcher = Robolectric.buildActivity(LinphoneLauncherActivity.class).setup().get();
        Intent service = shadowOf(launcher).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(LinphoneService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Room refuses queries on the main thread, which is the test's thread here. */
    public static <T> T io(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Lets the main looper run until what a background thread hands to it has been handled. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
