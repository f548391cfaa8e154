package org.linphone.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.io;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppClass;
import org.linphone.api.data.ApiRepository;
import org.linphone.api.model.PushAndDomain;
import org.linphone.database.model.UserSettingsEntity;
import org.linphone.stubs.IntercomServer;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntercomApiTest {
    private final IntercomServer server = new IntercomServer();
    private ApiRepository api;

    @Before
    public void setUp() throws Exception {
        server.start(0, 0);
        api = AppClass.getAppComponent().getApiRepository();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenIsUpdatedAndDisabledOnStoredPushServerWithOrWithoutScheme() throws Exception {
        io(() -> AppClass.getAppComponent().getUserSettingsRepository().addUser(
                new UserSettingsEntity(null, "1001", "de", false, server.httpsAddress(), "sip.de.vendor.example")));

        assertEquals(200, (int) io(() -> api.registerPush("1001", "token-1", "android", "sandbox").execute().code()));
        assertEquals("token-1", server.tokens.get("1001"));

        io(() -> {
            api.changePushServer("1001", "http://" + server.httpAddress());
            return null;
        });
        assertEquals(200, (int) io(() -> api.unregisterPush("1001", "token-1", "android", "sandbox").blockingGet().code()));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void liveAndConfirmReachTheIntercom() throws Exception {
        assertTrue(io(() -> api.notifyAlive(server.httpsAddress(), "1001").execute().isSuccessful()));
        assertTrue(io(() -> api.confirmCall(server.httpsAddress(), "call-5").execute().isSuccessful()));
        assertTrue(server.alive.contains("1001"));
        assertTrue(server.confirmed.contains("call-5"));
    }

    @Test
    public void countrySettingsComeOverHttps() {
        PushAndDomain settings = api.requestPushAndProxyByRegion(server.httpsAddress(), "ua").blockingGet();
        assertEquals("sip.ua.vendor.example", settings.getDomain());
        assertEquals(server.httpsAddress(), settings.getPush());
    }
}
