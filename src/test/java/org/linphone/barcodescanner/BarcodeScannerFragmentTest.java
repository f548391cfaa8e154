package org.linphone.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import github.nisrulz.qreader.QREader;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.linphone.TestApp;
import org.linphone.assistant.AssistantActivity;
import org.linphone.assistant.AssistantActivityTest;
import org.linphone.stubs.IntercomServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerFragmentTest {
    private static final String ACCOUNT_KEY = "BASIP-SERVER:4f2a9c";
    private final IntercomServer server = new IntercomServer();
    private AssistantActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start(0, 0);
        TestApp.startCore();
        activity = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AssistantActivityTest.open(activity, R.id.menu_qr_pairing);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void scan(String code) {
        QREader.decoded(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.txt_message)).getText().toString();
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoCodesPairDeviceAndReturnToMenu() throws Exception {
        scan(ACCOUNT_KEY + " " + server.httpsAddress());
        assertEquals(activity.getString(R.string.scan_second_qr_code), message());
        scan("device-77");

        List<String> paired = server.devices.get(ACCOUNT_KEY);
        await(() -> paired.contains("device-77")
                && activity.findViewById(R.id.assistant_menu).getVisibility() == View.VISIBLE);
        assertToast(R.string.success);
    }

    @Test
    public void checksPrefixThenRepeatWithinTwoSecondsThenAlreadyScanned() throws Exception {
        scan("device-77");
        assertToast(R.string.error_incorrect_qr_code);
        assertEquals(activity.getString(R.string.scan_first_qr_code), message());

        String first = ACCOUNT_KEY + " " + server.httpsAddress();
        scan(first);
        int shown = ShadowToast.shownToastCount();
        scan(first);
        assertEquals(shown, ShadowToast.shownToastCount());

        Thread.sleep(2100);
        scan(first);
        assertToast(R.string.error_already_scanned);
        assertEquals(activity.getString(R.string.scan_second_qr_code), message());
    }

    @Test
    public void refusedPairingShowsErrorAndStartsOver() throws Exception {
        scan("BASIP-SERVER:unknown " + server.httpsAddress());
        scan("device-77");
        await(() -> activity.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.scan_first_qr_code), message());

        scan(ACCOUNT_KEY + " " + server.httpsAddress());
        assertEquals(activity.getString(R.string.scan_second_qr_code), message());
        assertTrue(server.devices.get(ACCOUNT_KEY).isEmpty());
    }

    @Test
    public void leavingWhileTheDetectorLoadsEndsItsRetriesAndDialog() {
        activity.onBackPressed();
        BarcodeDetector.operational = false;
        try {
            AssistantActivityTest.open(activity, R.id.menu_qr_pairing);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());

            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(progress.isShowing());
        } finally {
            BarcodeDetector.operational = true;
        }
    }
}
