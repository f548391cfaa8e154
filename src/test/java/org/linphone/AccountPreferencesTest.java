package org.linphone;

import static org.junit.Assert.assertEquals;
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
    private UserSettingsRepository repository;

    /** An account on a custom domain, whose region countries.json lacks, opened from its row. */
    @Before
    public void openAccount() throws Exception {
        TestApp.startCore();
        LinphoneManager.getLc().addAccount(new LinphoneAddress("100", "sip.custom.example", LinphoneAddress.TransportType.LinphoneTransportUdp), "secret");
        repository = AppClass.getAppComponent().getUserSettingsRepository();
        io(() -> repository.addUser(new UserSettingsEntity(null, "100", "xx", true, "push.custom.example", "sip.custom.example")));
        activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        LinphoneActivityTest.click(LinphoneActivityTest.menuRow(activity, 0));
        await(() -> "100".equals(text(R.id.account_number)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredSettingsAndStoresChosenCountry() throws Exception {
        assertEquals("xx", text(R.id.account_region));
        assertEquals("sip.custom.example", text(R.id.account_sip_server));
        assertEquals("push.custom.example", text(R.id.account_push_server));
        // A region countries.json lacks is listed first, as stored.
        Spinner countries = activity.findViewById(R.id.account_country);
        assertEquals("xx", ((CountryItem) countries.getSelectedItem()).getShortName());

        countries.setSelection(2);
        assertEquals("pl", ((CountryItem) countries.getSelectedItem()).getShortName());
        await(() -> "pl".equals(text(R.id.account_region)));
        UserSettingsEntity stored = io(() -> repository.getUserSettings("100"));
        assertEquals("pl", stored.getRegion());
        assertEquals("sip.pl.vendor.example", stored.getSipServer());
        assertEquals("push.pl.vendor.example", stored.getPushServer());
        assertEquals("sip.pl.vendor.example", text(R.id.account_sip_server));
    }

    @Test
    public void deleteRemovesAccountAndSettingsAndReturnsToDialer() throws Exception {
        LinphoneActivityTest.click(activity.findViewById(R.id.account_delete));
        assertEquals(0, LinphoneManager.getLc().getProxyConfigList().length);
        assertEquals(DialerFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
        await(() -> io(() -> repository.getUserSettings("100")) == null);
        assertNull(io(() -> repository.getUserSettings("100")));
    }
}
