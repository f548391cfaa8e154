/*
 * Runs the account login form. It collects user name, password and transport, plus either a
 * country, whose SIP and push servers come from a bundled JSON asset, or a custom domain typed by
 * the user. onCreateView binds the views and disables apply, and onViewCreated fills the country
 * spinner. The spinner's listener sets the shared fields region, sipServer, pushServer and
 * isCustomDomain, which onClick then reads, checks and hands to AssistantActivity. onTextChanged
 * enables apply only while all three text fields hold text.
 */
package org.linphone.assistant;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.AppClass;
import org.linphone.R;
import org.linphone.api.ApiService;
import org.linphone.assistant.adapter.CustomArrayAdapter;
import org.linphone.assistant.model.CountryItem;
import org.linphone.core.LinphoneAddress;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.utils.ToastHelper;

import timber.log.Timber;

public class LoginFragment extends Fragment implements View.OnClickListener, TextWatcher {
	private EditText login, password, domain;
	private RadioGroup transports;
	private Button apply;
	private Spinner countriesSpinner;
	private TextView domainLabel;
	private Toast toastMessage;
	private Context context;
	private String sipServer;
	private String pushServer;
	private boolean isCustomDomain;
	private String region;
	@Inject
	UserSettingsRepository userSettingsRepository;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppClass.getAppComponent().inject(this);
		// Fragment.getContext exists from API 23; older releases fall back to the host activity's
		// base context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			context = getContext();
		} else {
			context = getActivity().getBaseContext();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assistant_login, container, false);

		login = view.findViewById(R.id.assistant_username);
		login.addTextChangedListener(this);

		password = view.findViewById(R.id.assistant_password);
		password.addTextChangedListener(this);

		domain = view.findViewById(R.id.assistant_domain);
		// The domain starts filled with the default SIP host, so only a user name and a password
		// must be typed before apply is enabled.
		domain.setText(ApiService.ENDPOINT_SIP);
		domain.addTextChangedListener(this);

		transports = view.findViewById(R.id.assistant_transports);
		apply = view.findViewById(R.id.assistant_apply);
		countriesSpinner = view.findViewById(R.id.s_countries_selector);
		domainLabel = view.findViewById(R.id.tv_domain_label);
		apply.setEnabled(false);
		apply.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initCountriesData();
	}

	private void initCountriesData() {
		List<CountryItem> spinnerArray = new ArrayList<>(getCountriesData());
		// Index 0 is the custom-domain entry, with an empty short name, SIP and push, so spinner
		// positions are country-list indexes plus one; hence the +1 below. With the list [at, de]
		// and locale DE, the match is index 1 and the spinner selects position 2.
		spinnerArray.add(0, new CountryItem(getString(R.string.countries_selector_custom_domain), "", "", ""));
		CustomArrayAdapter adapter = new CustomArrayAdapter(context, android.R.layout.select_dialog_item, spinnerArray);
		countriesSpinner.setAdapter(adapter);
		countriesSpinner.setSelection(getCurrentLocalePosition() + 1);
		countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CountryItem countryItem = (CountryItem) parent.getItemAtPosition(position);
				// The custom entry gives an empty region, which onClick treats as the sign to
				// build the servers from the domain text. The pushServer set here uses the domain
				// text as it is at selection time, and sipServer is left unchanged until onClick.
				region = countryItem.getShortName();
				if (position == 0) {
					setCustomDomainVisibility(View.VISIBLE);
					pushServer = String.format("push.%s", domain.getText());
					isCustomDomain = true;
				} else {
					setCustomDomainVisibility(View.GONE);
					sipServer = countryItem.getSip();
					pushServer = countryItem.getPush();
					isCustomDomain = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Returns the index of the first country whose short name starts with the lower-cased locale
	 * country, or 0 when none matches. It rereads and parses the asset on each call. An empty
	 * locale country matches the first entry, because every string starts with the empty string.
	 */
	private int getCurrentLocalePosition() {
		Timber.v("Current locale %s", getCodeCountry());
		int i = 0;
		for (CountryItem countryItem : getCountriesData()) {
			if (countryItem.getShortName().startsWith(getCodeCountry().toLowerCase())) {
				return i;
			}
			i++;
		}
		return 0;
	}

	private String getCodeCountry() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getResources().getConfiguration().getLocales().get(0).getCountry();
		} else {
			return getResources().getConfiguration().locale.getCountry();
		}
	}

	private List<CountryItem> getCountriesData() {
		ArrayList<CountryItem> arrayList = new ArrayList<>();
		try {
			// Lines are joined without separators, which JSON parsing tolerates. On IOException
			// the empty list is returned.
			InputStream is = context.getAssets().open("countries/countries.json");
			StringBuilder sb = new StringBuilder();
			String line;
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return getCountryDatFromJSON(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	private void setCustomDomainVisibility(int visibility) {
		domainLabel.setVisibility(visibility);
		domain.setVisibility(visibility);
	}

	private ArrayList<CountryItem> getCountryDatFromJSON(String data) {
		ArrayList<CountryItem> arrayList = new ArrayList<>();
		// Every element must carry name, short_name, sip and push strings. At the first
		// JSONException parsing stops, and the countries read so far are returned.
		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				arrayList.add(new CountryItem(
						jObject.getString("name"),
						jObject.getString("short_name"),
						jObject.getString("sip"),
						jObject.getString("push")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.assistant_apply) {
			LinphoneAddress.TransportType transport;
			// An empty region means the custom-domain entry. The domain text becomes the SIP
			// server, the push host gets a push. prefix, so domain d yields push.d, and region
			// falls back to the locale country.
			if (region.isEmpty()) {
				sipServer = domain.getText().toString();
				region = getCodeCountry().toLowerCase();
				pushServer = String.format("push.%s", domain.getText());
			}
			if (login.getText() == null || login.length() == 0 || password.getText() == null
					|| password.length() == 0 || sipServer.isEmpty() || domain.length() == 0) {
				toastMessage = Toast.makeText(context,
						getString(R.string.first_launch_no_login_password), Toast.LENGTH_LONG);
				ToastHelper.showToast(toastMessage);
				return;
			}
			// Any choice other than the UDP or TCP button, including no checked button, selects
			// TLS.
			if (transports.getCheckedRadioButtonId() == R.id.transport_udp) {
				transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
			} else if (transports.getCheckedRadioButtonId() == R.id.transport_tcp) {
				transport = LinphoneAddress.TransportType.LinphoneTransportTcp;
			} else {
				transport = LinphoneAddress.TransportType.LinphoneTransportTls;
			}
			// A domain equal to the default_domain string takes the short path with credentials
			// only. Any other domain sends the server, transport, region and push host to
			// genericLogIn.
			if (domain.getText().toString().compareTo(getString(R.string.default_domain)) == 0) {
				AssistantActivity.instance().displayLoginLinphone(login.getText().toString(),
						password.getText().toString());
			} else {
				AssistantActivity.instance().genericLogIn(login.getText().toString(),
						password.getText().toString(), null, sipServer, transport, isCustomDomain, region, pushServer);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit of the three fields, since this fragment is their watcher; onClick
		// still rechecks the fields before logging in.
		apply.setEnabled(!login.getText().toString().isEmpty()
				&& !password.getText().toString().isEmpty()
				&& !domain.getText().toString().isEmpty());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void afterTextChanged(Editable s) { }
}
