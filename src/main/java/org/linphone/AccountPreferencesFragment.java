/*
 * Shows and edits one account's stored settings. onCreate injects the repositories and reads the
 * number; onCreateView binds the views and starts showSettings, which reads the settings on the IO
 * pool and hands them to show on the UI thread. The first show also builds the country spinner.
 * Picking another entry runs storeCountry, whose writes end with a fresh showSettings. The field
 * country holds the entry last stored or first selected, which keeps the spinner's callbacks from
 * storing the same choice twice, and delete removes the account from the SIP core and the database
 * before returning to the dialer.
 */
package org.linphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

import org.linphone.api.data.ApiRepository;
import org.linphone.assistant.adapter.CustomArrayAdapter;
import org.linphone.assistant.model.CountryItem;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.database.model.UserSettingsEntity;
import org.linphone.utils.RXUtil;

/**
 * The stored settings of the account whose number the arguments carry under KEY_NUMBER. Choosing
 * another country stores its SIP and push servers and its short name as the region. Room refuses
 * the main thread, so settings are read and written on the IO pool and shown on the UI thread.
 */
public class AccountPreferencesFragment extends Fragment {
    /**
     * Argument key for the account's user name; LinphoneActivity.onAccountSelected fills it from
     * the proxy config address.
     */
    public static final String KEY_NUMBER = "number";

    @Inject
    UserSettingsRepository userSettingsRepository;
    @Inject
    ApiRepository apiRepository;

    private String number;
    private CountryItem country;
    private TextView numberView;
    private TextView regionView;
    private TextView sipServerView;
    private TextView pushServerView;
    private Spinner countriesSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because showSettings, storeCountry and delete all use the
        // repositories.
        AppClass.getAppComponent().inject(this);
        // The fragment needs arguments holding KEY_NUMBER; every read, write and delete below is
        // keyed by this number.
        number = getArguments().getString(KEY_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_preferences, container, false);
        numberView = view.findViewById(R.id.account_number);
        regionView = view.findViewById(R.id.account_region);
        sipServerView = view.findViewById(R.id.account_sip_server);
        pushServerView = view.findViewById(R.id.account_push_server);
        countriesSpinner = view.findViewById(R.id.account_country);
        view.findViewById(R.id.account_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        showSettings();
        return view;
    }

    private void showSettings() {
        RXUtil.IOExecutor(() -> {
            UserSettingsEntity settings = userSettingsRepository.getUserSettings(number);
            RXUtil.UIExecutor(() -> {
                show(settings);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    private void show(UserSettingsEntity settings) {
        numberView.setText(settings.getNumber());
        regionView.setText(settings.getRegion());
        sipServerView.setText(settings.getSipServer());
        pushServerView.setText(settings.getPushServer());
        // Later calls, such as the one after storeCountry, only refresh the texts and keep the
        // spinner, its entries and its listener.
        if (countriesSpinner.getAdapter() == null) {
            initCountries(settings);
        }
    }

    /**
     * Selects the stored region; a custom domain, or a region that countries.json lacks, is listed
     * first with the stored servers.
     */
    private void initCountries(UserSettingsEntity settings) {
        List<CountryItem> countries = new ArrayList<>(apiRepository.getCountries());
        String region = settings.getRegion();
        int selected = -1;
        // With a custom domain the loop never runs, so the custom entry below is inserted. Without
        // one, the last entry whose short name equals the region wins: region "FR" in [US, FR, DE]
        // selects index 1.
        for (int i = 0; i < countries.size() && !settings.isCustomDomain(); i++) {
            if (countries.get(i).getShortName().equals(region)) {
                selected = i;
            }
        }
        if (selected < 0) {
            // No match leaves -1, so an extra entry goes first, named by the custom-domain string
            // or else by the region itself and carrying the stored servers, and the selection
            // becomes 0.
            countries.add(0, new CountryItem(settings.isCustomDomain() ? getString(R.string.countries_selector_custom_domain) : region,
                    region, settings.getSipServer(), settings.getPushServer()));
            selected = 0;
        }
        countriesSpinner.setAdapter(new CustomArrayAdapter(getContext(), android.R.layout.select_dialog_item, countries));
        countriesSpinner.setSelection(selected);
        // Recorded before the listener is attached, so the first callback, which reports this same
        // entry, stores nothing.
        country = countries.get(selected);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryItem chosen = (CountryItem) parent.getItemAtPosition(position);
                // The spinner also reports the selection it starts with, which is already stored.
                if (!chosen.equals(country)) {
                    storeCountry(chosen);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void storeCountry(CountryItem country) {
        // Updated at once on the UI thread, so a repeated callback for the same entry is skipped
        // even before the writes finish.
        this.country = country;
        RXUtil.IOExecutor(() -> {
            // Any choice from the list clears the custom-domain flag. The SIP server, push server
            // and region follow, and showSettings then reads everything back so the texts show
            // what was stored.
            userSettingsRepository.setIsCustomDomain(false, number);
            apiRepository.changeRegion(number, country.getSip());
            apiRepository.changePushServer(number, country.getPush());
            userSettingsRepository.updateUserRegion(number, country.getShortName());
            showSettings();
            return Unit.INSTANCE;
        });
    }

    private void delete() {
        LinphoneCore lc = LinphoneManager.getLc();
        // Every proxy config whose user name equals the number is removed, so duplicates go too.
        for (LinphoneProxyConfig cfg : lc.getProxyConfigList()) {
            if (cfg.getAddress().getUserName().equals(number)) {
                lc.removeProxyConfig(cfg);
            }
        }
        // The database delete runs on the IO pool and is not awaited; the dialer opens right away.
        RXUtil.IOExecutor(() -> {
            userSettingsRepository.deleteUser(number);
            return Unit.INSTANCE;
        });
        LinphoneActivity.instance().goToDialerFragment();
    }
}
