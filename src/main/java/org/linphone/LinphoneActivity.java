/*
 * Routes every navigation through changeCurrentFragment: tabs by their tag, side-menu items by
 * their title, accounts by their user name, and other screens through goToDialerFragment and
 * addCamera. The core listener is held from onResume to onPause and refreshes the account list on
 * each registration change. The static instance lets fragments reach this screen; it is set after
 * the readiness check and cleared only by its own onDestroy.
 */
package org.linphone;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.linphone.alarmsgallary.AlarmsFragment;
import org.linphone.cameras.CameraEditFragment;
import org.linphone.cameras.CameraFragment;
import org.linphone.cameras.CameraStreamFragment;
import org.linphone.cameras.OnvifFragment;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.photogallery.PhotosFragment;
import org.linphone.photogallery.PreviewActivity;
import org.linphone.sidemenu.SideMenuAdapter;
import org.linphone.utils.DividerItemDecoration;
import org.linphone.utils.SetUpDialog;

/**
 * The main screen: one screen at a time in the fragment container, a tab bar below it and a side
 * menu listing the core's accounts and the menu items. Screens opened from a list go on the back
 * stack; opening any other screen empties it first. The ONVIF screen is a platform fragment, shown
 * in the same container through getFragmentManager().
 */
public class LinphoneActivity extends LinphoneGenericActivity
        implements View.OnClickListener, SideMenuAdapter.Callback, LinphoneCoreListener {

    /**
     * Null until a main screen passes the readiness check in onCreate.
     */
    private static LinphoneActivity instance;

    /**
     * An EnumMap iterates in enum order. Only four screens have a tab, so selectMenu deselects all
     * of them for any other screen.
     */
    private final Map<FragmentsAvailable, View> tabs = new EnumMap<>(FragmentsAvailable.class);
    /**
     * Keyed by the shown title. The insertion order is the order of the side-menu items, and
     * onMenuItemClick looks the clicked title up here.
     */
    private final Map<String, FragmentsAvailable> menuScreens = new LinkedHashMap<>();
    private View tabBar;
    private RecyclerView sideMenu;
    private SideMenuAdapter sideMenuAdapter;

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static LinphoneActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LinphoneGenericActivity closes this screen while the service or the manager is not ready.
        if (isFinishing()) {
            return;
        }
        instance = this;
        setContentView(R.layout.main);

        tabBar = findViewById(R.id.tab_bar);
        tabs.put(FragmentsAvailable.DIALER, findViewById(R.id.tab_dialer));
        tabs.put(FragmentsAvailable.CAMERA_LIST, findViewById(R.id.tab_cameras));
        tabs.put(FragmentsAvailable.PHOTOS_LIST, findViewById(R.id.tab_photos));
        tabs.put(FragmentsAvailable.ALARMS_LIST, findViewById(R.id.tab_alarms));
        // Storing the screen as the tag lets one onClick serve all four tabs.
        for (Map.Entry<FragmentsAvailable, View> tab : tabs.entrySet()) {
            tab.getValue().setTag(tab.getKey());
            tab.getValue().setOnClickListener(this);
        }

        sideMenu = findViewById(R.id.side_menu);
        findViewById(R.id.side_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the menu; changeCurrentFragment hides it again on every
                // navigation.
                sideMenu.setVisibility(sideMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        menuScreens.put(getString(R.string.main_cameras), FragmentsAvailable.CAMERA_LIST);
        menuScreens.put(getString(R.string.main_photos), FragmentsAvailable.PHOTOS_LIST);
        menuScreens.put(getString(R.string.main_alarms), FragmentsAvailable.ALARMS_LIST);
        menuScreens.put(getString(R.string.main_onvif), FragmentsAvailable.ONVIF);
        sideMenuAdapter = new SideMenuAdapter(new ArrayList<>(menuScreens.keySet()), this);
        sideMenu.setLayoutManager(new LinearLayoutManager(this));
        sideMenu.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(this, R.drawable.side_menu_divider_accounts),
                ContextCompat.getDrawable(this, R.drawable.side_menu_divider_items)));
        sideMenu.setAdapter(sideMenuAdapter);

        // After a restart both fragment managers restore the screen that was shown.
        if (savedInstanceState == null) {
            goToDialerFragment();
        }
        // Runs on every creation that passes the readiness check, including after a restart.
        new SetUpDialog(this).showAtBoot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Added here and removed in onPause, so only a visible main screen reacts; the refresh
            // catches changes made while paused.
            lc.addListener(this);
            refreshAccounts(lc);
        }
    }

    @Override
    protected void onPause() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer main screen may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        refreshAccounts(lc);
    }

    private void refreshAccounts(LinphoneCore lc) {
        // The side menu receives the core's current proxy configs, in the core's order.
        sideMenuAdapter.setAccounts(Arrays.asList(lc.getProxyConfigList()));
    }

    @Override
    public void onBackPressed() {
        // The ONVIF screen is on no back stack, so back from it leads to the dialer.
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            goToDialerFragment();
        } else {
            super.onBackPressed();
        }
    }

    /** Tabs carry their screen as tag. */
    @Override
    public void onClick(View v) {
        changeCurrentFragment((FragmentsAvailable) v.getTag(), null);
    }

    @Override
    public void onAccountSelected(LinphoneProxyConfig account) {
        Bundle bundle = new Bundle();
        // The user name is the key AccountPreferencesFragment uses for the database and to find
        // the proxy configs to remove.
        bundle.putString(AccountPreferencesFragment.KEY_NUMBER, account.getAddress().getUserName());
        changeCurrentFragment(FragmentsAvailable.ACCOUNT_SETTINGS, bundle);
    }

    @Override
    public void onMenuItemClick(String item) {
        changeCurrentFragment(menuScreens.get(item), null);
    }

    /** Marks the tab of the shown screen; the camera editor and stream belong to the cameras tab. */
    public void selectMenu(FragmentsAvailable menuToSelect) {
        // The editor and stream screens have no tab of their own.
        if (menuToSelect == FragmentsAvailable.CAMERA_EDITOR || menuToSelect == FragmentsAvailable.CAMERA_STREAM) {
            menuToSelect = FragmentsAvailable.CAMERA_LIST;
        }
        for (Map.Entry<FragmentsAvailable, View> tab : tabs.entrySet()) {
            // Exactly one tab is selected when the screen has one; for ACCOUNT_SETTINGS or ONVIF,
            // none is.
            tab.getValue().setSelected(tab.getKey() == menuToSelect);
        }
    }

    public void hideTabBar(boolean hide) {
        tabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void goToDialerFragment() {
        // Also the target of back from ONVIF and of account deletion; it clears the back stack
        // like any tab.
        changeCurrentFragment(FragmentsAvailable.DIALER, null);
    }

    public void addCamera() {
        changeCurrentFragment(FragmentsAvailable.CAMERA_EDITOR, null);
    }

    /**
     * Shows the screen with extras as its arguments.
     */
    public void changeCurrentFragment(FragmentsAvailable newFragment, Bundle extras) {
        // Any navigation closes the side menu.
        sideMenu.setVisibility(View.GONE);
        // Both fragment managers use the same container, so a shown ONVIF screen is removed before
        // anything else goes in.
        android.app.Fragment onvif = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (onvif != null) {
            getFragmentManager().beginTransaction().remove(onvif).commit();
        }
        FragmentManager fm = getSupportFragmentManager();
        // These screens are opened from a list and go on the back stack, so back returns to that
        // list. For example, open the cameras tab, then the editor, then press back, and the
        // cameras list shows again. Any other screen clears the stack first.
        boolean fromList = newFragment == FragmentsAvailable.CAMERA_EDITOR
                || newFragment == FragmentsAvailable.CAMERA_STREAM
                || newFragment == FragmentsAvailable.ACCOUNT_SETTINGS;
        if (!fromList) {
            // Immediate, so that the fragment found below is the one the empty stack leaves.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The ONVIF screen empties the support manager's container and adds the platform fragment;
        // it is never on a back stack, which onBackPressed handles.
        if (newFragment == FragmentsAvailable.ONVIF) {
            Fragment current = fm.findFragmentById(R.id.fragmentContainer);
            if (current != null) {
                fm.beginTransaction().remove(current).commit();
            }
            getFragmentManager().beginTransaction().add(R.id.fragmentContainer, new OnvifFragment()).commit();
            // ONVIF has no tab, so this deselects them all.
            selectMenu(newFragment);
            return;
        }

        Fragment fragment;
        switch (newFragment) {
            case CAMERA_LIST:
                fragment = new CameraFragment();
                break;
            case CAMERA_EDITOR:
                fragment = CameraEditFragment.newInstance(extras);
                break;
            case CAMERA_STREAM:
                fragment = new CameraStreamFragment();
                break;
            case PHOTOS_LIST:
                fragment = new PhotosFragment();
                break;
            case ALARMS_LIST:
                fragment = new AlarmsFragment();
                break;
            case ACCOUNT_SETTINGS:
                fragment = new AccountPreferencesFragment();
                break;
            default:
                fragment = new DialerFragment();
        }
        // Most callers pass null, so most screens get no arguments; ACCOUNT_SETTINGS receives the
        // bundle built in onAccountSelected.
        fragment.setArguments(extras);
        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.fragmentContainer, fragment);
        if (fromList) {
            // The entry is named after the screen, for example CAMERA_EDITOR.
            transaction.addToBackStack(newFragment.name());
        }
        transaction.commit();
    }

    /**
     * The not yet shown delete dialog, built as the photo preview builds it.
     */
    public Dialog displayDialog(String text) {
        return PreviewActivity.displayDialog(this, text);
    }

    /**
     * Maps a registration state to a status icon; any state other than ok, in progress and failed
     * shows the disconnected icon.
     */
    public static int getStatusIconResource(LinphoneCore.RegistrationState state) {
        switch (state) {
            case RegistrationOk:
                return R.drawable.status_connected;
            case RegistrationProgress:
                return R.drawable.status_in_progress;
            case RegistrationFailed:
                return R.drawable.status_error;
            default:
                return R.drawable.status_disconnected;
        }
    }
}
