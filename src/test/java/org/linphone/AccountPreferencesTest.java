/*
 * Checks the account preferences screen against a stored settings row under Robolectric. Setup
 * starts the core, adds the account to it, writes a matching settings row through io, launches
 * LinphoneActivity, opens the account from the menu and waits in await until the screen shows the
 * number. One test reads the displayed settings and then picks a country, which must rewrite the
 * row with that country's servers. The other deletes the account and expects the core, the stored
 * row and the screen all to return to an empty state.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.linphone.TestApp.await;
import static org.linphone.TestApp.io;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.assistant.model.CountryItem;
import org.linphone.core.LinphoneAddress;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.database.model.UserSettingsEntity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPreferencesTest {
    private LinphoneActivity activity;
    /**
     * The app component's shared repository, the same one the screen under test reads and writes.
     */
    private UserSettingsRepository repository;

    /**
     * An account on a custom domain as the assistant's login stores it (the phone's country, here
     * the United States, as its region), opened from its row.
     */
    @Before
    public void openAccount() throws Exception {
        // The core must be running before getLc can take the account.
        TestApp.startCore();
        LinphoneManager.getLc().addAccount(new LinphoneAddress("100", "sip.custom.example", LinphoneAddress.TransportType.LinphoneTransportUdp), "secret");
        repository = AppClass.getAppComponent().getUserSettingsRepository();
        // The values follow genericLogIn's order: region "us", custom domain true, the push server
        // and then the SIP server.
        io(() -> repository.addUser(new UserSettingsEntity(null, "100", "us", true, "push.custom.example", "sip.custom.example")));
        activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        LinphoneActivityTest.click(LinphoneActivityTest.menuRow(activity, 0));
        // The screen fills its fields after it opens, so the test waits for the number before any
        // check.
        await(() -> "100".equals(text(R.id.account_number)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredSettingsAndStoresChosenCountry() throws Exception {
        assertEquals("us", text(R.id.account_region));
        assertEquals("sip.custom.example", text(R.id.account_sip_server));
        assertEquals("push.custom.example", text(R.id.account_push_server));
        // The custom domain is listed first, with the stored servers, and selected.
        Spinner countries = activity.findViewById(R.id.account_country);
        CountryItem custom = (CountryItem) countries.getSelectedItem();
        // Position 0 is the custom entry, selected because the stored row is marked as a custom
        // domain.
        assertEquals(0, countries.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.countries_selector_custom_domain), custom.getName());
        assertEquals("sip.custom.example", custom.getSip());

        // Position 5 holds the United States in the list this test runs with.
        countries.setSelection(5);
        assertEquals("United States", ((CountryItem) countries.getSelectedItem()).getName());
        // The SIP field changes only after the choice is handled, so the test waits for it before
        // reading the row.
        await(() -> "sip.us.vendor.example".equals(text(R.id.account_sip_server)));
        UserSettingsEntity stored = io(() -> repository.getUserSettings("100"));
        assertEquals("us", stored.getRegion());
        assertEquals("sip.us.vendor.example", stored.getSipServer());
        assertEquals("push.us.vendor.example", stored.getPushServer());
        // Picking a listed country clears the custom flag.
        assertFalse(stored.isCustomDomain());
    }

    @Test
    public void deleteRemovesAccountAndSettingsAndReturnsToDialer() throws Exception {
        LinphoneActivityTest.click(activity.findViewById(R.id.account_delete));
        // The core holds no proxy configuration once the account is deleted.
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
        assertEquals(DialerFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
        // The row is deleted in the background, so the test waits until it is gone before
        // asserting it.
        await(() -> io(() -> repository.getUserSettings("100")) == null);
        assertNull(io(() -> repository.getUserSettings("100")));
    }
}
