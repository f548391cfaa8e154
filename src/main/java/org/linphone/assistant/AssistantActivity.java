/*
 * Runs the account assistant in one activity that hides its menu view while a single fragment
 * fills the container. The fragment field records which screen is shown, and display and
 * displayMenu keep it in step with the menu's visibility. The static instance() hands out the most
 * recently created activity so that code outside it can call the public login methods. A login
 * writes the account to the core, queues its settings on the IO executor, opens the main screen
 * and closes the assistant.
 */
package org.linphone.assistant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;

import kotlin.Unit;

import org.linphone.AppClass;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.R;
import org.linphone.api.data.ApiRepository;
import org.linphone.barcodescanner.BarcodeScannerFragment;
import org.linphone.core.LinphoneAddress;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.database.model.UserSettingsEntity;
import org.linphone.utils.RXUtil;

/**
 * The account assistant: a menu opening login, remote provisioning and QR pairing, each shown in
 * the fragment container. Back from a screen returns to the menu.
 */
public class AssistantActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate; instance() returns null until an activity has been created.
     */
    private static AssistantActivity instance;

    /**
     * Both injected fields are filled by the inject call in onCreate and are valid only after it.
     */
    @Inject
    ApiRepository apiRepository;
    @Inject
    UserSettingsRepository userSettingsRepository;

    private View menu;
    /**
     * The screen now in the container, or null while the menu shows; onBackPressed relies on this
     * to choose between returning to the menu and leaving.
     */
    private Fragment fragment;

    public static AssistantActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before anything else so the repositories are set before any click can
        // reach a login method.
        AppClass.getAppComponent().inject(this);
        instance = this;
        setContentView(R.layout.assistant);
        menu = findViewById(R.id.assistant_menu);
        findViewById(R.id.menu_login).setOnClickListener(this);
        findViewById(R.id.menu_remote_provisioning).setOnClickListener(this);
        findViewById(R.id.menu_qr_pairing).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_login) {
            display(new LoginFragment());
        } else if (id == R.id.menu_remote_provisioning) {
            display(new RemoteProvisioningFragment());
        } else {
            display(BarcodeScannerFragment.newInstance());
        }
    }

    private void display(Fragment screen) {
        fragment = screen;
        menu.setVisibility(View.GONE);
        // replace drops whatever fragment was in the container, so at most one screen is ever
        // attached.
        getFragmentManager().beginTransaction().replace(R.id.assistant_fragment_container, fragment).commit();
    }

    public void displayMenu() {
        if (fragment != null) {
            // The fragment is removed before the field is cleared; clearing first would leave it
            // attached with nothing to remove it later.
            getFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        }
        menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            displayMenu();
        } else {
            super.onBackPressed();
        }
    }

    public void displayLoginLinphone(String username, String password) {
        // Uses the default domain over UDP with no prefix and no custom domain, and takes the
        // region from the phone's country in lower case, for example "US" becomes "us", together
        // with the EU push server.
        genericLogIn(username, password, null, getString(R.string.default_domain),
                LinphoneAddress.TransportType.LinphoneTransportUdp, false,
                getResources().getConfiguration().locale.getCountry().toLowerCase(),
                getString(R.string.eu_push_server));
    }

    /**
     * Adds the account to the core, stores its settings off the main thread (Room refuses the
     * main thread) and opens the main screen.
     */
    public void genericLogIn(String username, String password, String prefix, String domain,
                             LinphoneAddress.TransportType transport, boolean isCustomDomain,
                             String region, String pushServer) {
        // The core gets the account right away, on the calling thread, while the settings row is
        // only written later on the IO executor.
        LinphoneManager.getLc().addAccount(new LinphoneAddress(username, domain, transport), password);
        // The domain is stored as the account's SIP server, the same value the account address
        // uses.
        UserSettingsEntity settings = new UserSettingsEntity(null, username, region, isCustomDomain, pushServer, domain);
        RXUtil.IOExecutor(() -> {
            userSettingsRepository.addUser(settings);
            // The executor takes a Kotlin function, so the Java lambda has to return Unit.
            return Unit.INSTANCE;
        });
        startActivity(new Intent(this, LinphoneActivity.class));
        // Finishing takes the assistant off the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
