/*
 * Drives the login assistant against a local IntercomServer. It covers manual login on the
 * locale's country, on a typed custom domain and on the default domain, the empty-password check,
 * and remote provisioning by scanned code or typed address, including a failed request and an
 * answer arriving after the screen is left. Each test starts the server, recreates the service and
 * opens the assistant with camera permission granted. apply() clicks apply, waits until the
 * repository holds the account's settings, and then checks that the main screen was started and
 * the assistant is finishing. assertAccount reads the first proxy config in the core.
 */
package org.linphone.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.await;
import static org.linphone.TestApp.io;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import github.nisrulz.qreader.QREader;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppClass;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.TestApp;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAddress.TransportType;
import org.linphone.database.model.UserSettingsEntity;
import org.linphone.stubs.IntercomServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssistantActivityTest {
    private final IntercomServer server = new IntercomServer();
    private AssistantActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the service; tests read its addresses from server rather than fixing
        // them.
        server.start(0, 0);
        TestApp.startCore();
        activity = Robolectric.buildActivity(AssistantActivity.class).setup().get();
        // Camera permission is granted after setup, before any test opens the scan mode.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Public and static so other tests can open an assistant section; the idle lets the section
     * replace the menu.
     */
    public static void open(AssistantActivity activity, int menuButton) {
        activity.findViewById(menuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks apply and returns the account's settings once stored; the main screen must be open. */
    private UserSettingsEntity apply(String number) throws Exception {
        activity.findViewById(R.id.assistant_apply).performClick();
        // Polls through await, each check being a database query on a worker thread, until the
        // settings for number exist; only then is the started intent read.
        await(() -> io(() -> AppClass.getAppComponent().getUserSettingsRepository().getUserSettings(number)) != null);
        assertEquals(LinphoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return io(() -> AppClass.getAppComponent().getUserSettingsRepository().getUserSettings(number));
    }

    private void assertAccount(String domain, TransportType transport) {
        LinphoneAddress address = LinphoneManager.getLc().getProxyConfigList()[0].getAddress();
        assertEquals(domain, address.getDomain());
        assertEquals(transport, address.getTransport());
    }

    @Test
    public void loginOnLocaleCountryAddsAccountStoresSettingsAndOpensMainScreen() throws Exception {
        open(activity, R.id.menu_login);
        type(R.id.assistant_username, "2001");
        type(R.id.assistant_password, "secret");
        ((RadioGroup) activity.findViewById(R.id.assistant_transports)).check(R.id.transport_tcp);

        UserSettingsEntity stored = apply("2001");
        // No country is picked, so the account lands on the us region's SIP domain with the TCP
        // transport that was checked.
        assertAccount("sip.us.vendor.example", TransportType.LinphoneTransportTcp);
        assertEquals("secret", LinphoneManager.getLc().getProxyConfigList()[0].getPassword());
        // The stored region and both servers come from the same us region.
        assertEquals("us", stored.getRegion());
        assertEquals("push.us.vendor.example", stored.getPushServer());
        assertEquals("sip.us.vendor.example", stored.getSipServer());
    }

    @Test
    public void customDomainLogsInOnTypedDomainWithItsPushServer() throws Exception {
        open(activity, R.id.menu_login);
        ((Spinner) activity.findViewById(R.id.s_countries_selector)).setSelection(0);
        // Position 0 in the country list is expected to let the typed domain be used; the idle
        // lets the screen react before the domain is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.assistant_domain, "sip.custom.example");
        type(R.id.assistant_username, "2002");
        type(R.id.assistant_password, "secret");
        ((RadioGroup) activity.findViewById(R.id.assistant_transports)).check(R.id.transport_tls);

        UserSettingsEntity stored = apply("2002");
        assertAccount("sip.custom.example", TransportType.LinphoneTransportTls);
        assertTrue(stored.isCustomDomain());
        // The stored push server is the typed domain with push. in front, while the region stays
        // us.
        assertEquals("push.sip.custom.example", stored.getPushServer());
        assertEquals("us", stored.getRegion());
    }

    @Test
    public void defaultDomainLogsInThroughDisplayLoginLinphone() throws Exception {
        open(activity, R.id.menu_login);
        ((Spinner) activity.findViewById(R.id.s_countries_selector)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Typing the default domain into the same field leads to the eu push server being stored.
        type(R.id.assistant_domain, activity.getString(R.string.default_domain));
        type(R.id.assistant_username, "2003");
        type(R.id.assistant_password, "secret");

        UserSettingsEntity stored = apply("2003");
        // No transport is checked in this test, so the account is expected on UDP.
        assertAccount(activity.getString(R.string.default_domain), TransportType.LinphoneTransportUdp);
        assertEquals(activity.getString(R.string.eu_push_server), stored.getPushServer());
    }

    @Test
    public void emptyPasswordShowsToastAndBackReturnsToMenu() {
        open(activity, R.id.menu_login);
        type(R.id.assistant_username, "2004");
        activity.findViewById(R.id.assistant_apply).performClick();
        // Apply with a username but no password must show this toast and add no account.
        assertEquals(activity.getString(R.string.first_launch_no_login_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);

        activity.onBackPressed();
        // Back from the login form shows the assistant menu again instead of closing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.assistant_menu).getVisibility());
    }

    @Test
    public void scannedProvisioningAddressLogsInAndSetsStunLater() throws Exception {
        open(activity, R.id.menu_remote_provisioning);
        activity.findViewById(R.id.qr_scan_mode).performClick();
        // Hands QREader the server's door provisioning address as the decoded code.
        QREader.decoded("http://" + server.httpAddress() + "/provisioning/door");
        shadowOf(Looper.getMainLooper()).idle();

        UserSettingsEntity stored = apply("1001");
        // The provisioned account uses the domain and TCP transport from the server's answer, and
        // its number is 1001.
        assertAccount("sip.vendor.example", TransportType.LinphoneTransportTcp);
        // The push server stored is the server's HTTPS address.
        assertEquals(server.httpsAddress(), stored.getPushServer());
        assertTrue(stored.isCustomDomain());

        SharedPreferences preferences =
                activity.getSharedPreferences("linphone_preferences", Context.MODE_PRIVATE);
        // The STUN setting is written only after apply has finished, so it is still null here and
        // has to be awaited.
        assertNull(preferences.getString("account_0_stun", null));
        await(() -> preferences.getString("account_0_stun", null) != null);
        assertEquals("stun.vendor.example", preferences.getString("account_0_stun", null));
    }

    @Test
    public void failedProvisioningRequestShowsToast() throws Exception {
        open(activity, R.id.menu_remote_provisioning);
        // A provisioning path the server does not know makes the request fail.
        type(R.id.et_assistant_remote_provisioning_url, "http://" + server.httpAddress() + "/provisioning/unknown");
        activity.findViewById(R.id.assistant_apply).performClick();
        await(() -> activity.getString(R.string.remote_provisioning_failure).equals(ShadowToast.getTextOfLatestToast()));
        // A failed request shows the failure toast and adds no account.
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
    }

    @Test
    public void provisioningAnswerArrivingAfterLeavingIsDropped() throws Exception {
        open(activity, R.id.menu_remote_provisioning);
        type(R.id.et_assistant_remote_provisioning_url, "http://" + server.httpAddress() + "/provisioning/door");
        List<Throwable> crashes = new ArrayList<>();
        // Routes RxJava errors that reach no subscriber into a list, so an answer delivered to the
        // closed screen that fails would show up here.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            activity.findViewById(R.id.assistant_apply).performClick();
            // Leaves the screen right after the request is sent, before the server can answer.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // A real one-second sleep gives the answer time to arrive on another thread; the idles
            // around it run what was posted to the main thread.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally so the handler does not carry over into other tests.
            RxJavaPlugins.reset();
        }
        // No errors and no account: the answer that came after leaving was dropped.
        assertEquals(List.of(), crashes);
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
    }
}
