/*
 * Drives the main screen's navigation under Robolectric: the bottom tabs, the side menu and its
 * account rows, the back stack, and the dialer's call button. Before each test the service is
 * recreated and one UDP account is added to the core before the activity is built, so the side
 * menu starts with that account's row. Clicks go through click(), which idles the main looper so
 * that fragment changes and posted work finish before the next assertion. shown() looks in both
 * fragment managers because the ONVIF screen is held by the framework manager while the other
 * screens live in the support manager.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.alarmsgallary.AlarmsFragment;
import org.linphone.assistant.AssistantActivityTest;
import org.linphone.cameras.CameraEditFragment;
import org.linphone.cameras.CameraFragment;
import org.linphone.cameras.OnvifFragment;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.photogallery.PhotosFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinphoneActivityTest {
    private LinphoneActivity activity;

    @Before
    public void open() {
        TestApp.startCore();
        // The account must exist before the activity is built; it fills row 0 of the side menu,
        // which shifts the menu items to positions 1 to 4.
        LinphoneManager.getLc().addAccount(new LinphoneAddress("100", "sip.example", LinphoneAddress.TransportType.LinphoneTransportUdp), "secret");
        activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
    }

    /**
     * Fragment changes are committed asynchronously, so the main looper is drained after every
     * click.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the side menu and returns its row at position. */
    static View menuRow(LinphoneActivity activity, int position) {
        click(activity.findViewById(R.id.side_menu_button));
        // getChildAt only sees rows already laid out, so this relies on the menu having been
        // opened and idled by the click above.
        return ((RecyclerView) activity.findViewById(R.id.side_menu)).getChildAt(position);
    }

    private Object shown() {
        // The framework manager is checked first, because the ONVIF screen lives there; otherwise
        // the support manager's fragment in the same container is returned.
        Object onvif = activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        return onvif != null ? onvif : activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void assertShown(Class<?> screen, int markedTab) {
        assertEquals(screen, shown().getClass());
        // Each tab must be selected exactly when it equals markedTab; passing 0, as for the ONVIF
        // screen, requires all four to be unselected.
        for (int tab : new int[]{R.id.tab_dialer, R.id.tab_cameras, R.id.tab_photos, R.id.tab_alarms}) {
            assertEquals(tab == markedTab, activity.findViewById(tab).isSelected());
        }
    }

    @Test
    public void tabsAndMenuItemsOpenTheirScreensAndMarkThem() throws Exception {
        assertShown(DialerFragment.class, R.id.tab_dialer);
        click(activity.findViewById(R.id.tab_cameras));
        assertShown(CameraFragment.class, R.id.tab_cameras);
        click(activity.findViewById(R.id.tab_photos));
        assertShown(PhotosFragment.class, R.id.tab_photos);
        click(activity.findViewById(R.id.tab_alarms));
        assertShown(AlarmsFragment.class, R.id.tab_alarms);
        click(activity.findViewById(R.id.tab_dialer));
        assertShown(DialerFragment.class, R.id.tab_dialer);

        // Row 0 is the account; the menu items follow.
        click(menuRow(activity, 1));
        assertShown(CameraFragment.class, R.id.tab_cameras);
        // Choosing a menu item also hides the side menu.
        assertEquals(View.GONE, activity.findViewById(R.id.side_menu).getVisibility());
        click(menuRow(activity, 2));
        assertShown(PhotosFragment.class, R.id.tab_photos);
        click(menuRow(activity, 3));
        assertShown(AlarmsFragment.class, R.id.tab_alarms);
        // Position 4 must be the ONVIF item, a plain TextView whose label is checked before it is
        // clicked.
        TextView onvifItem = (TextView) menuRow(activity, 4);
        assertEquals("ONVIF", onvifItem.getText().toString());
        click(onvifItem);
        // The screen's scan reports to it when done, so it has to end while the screen is shown.
        TestApp.await(() -> activity.getString(R.string.onvif_no_cameras).equals(ShadowToast.getTextOfLatestToast()));
        // markedTab 0: no tab may be marked while the ONVIF screen is shown.
        assertShown(OnvifFragment.class, 0);
        // While ONVIF is shown, the support manager must hold nothing in the container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));

        // Back from ONVIF returns to the dialer with its tab marked, and leaves the activity open
        // instead of finishing it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(DialerFragment.class, R.id.tab_dialer);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editorOpenedFromListGoesOnBackStackThatTabsEmpty() {
        click(activity.findViewById(R.id.tab_cameras));
        // newCamera exists only on the camera list, so the cameras tab is opened first.
        click(activity.findViewById(R.id.newCamera));
        assertShown(CameraEditFragment.class, R.id.tab_cameras);
        // The editor was added to the back stack, so back returns to the list rather than leaving
        // the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(CameraFragment.class, R.id.tab_cameras);

        click(activity.findViewById(R.id.newCamera));
        // Switching tabs while the editor is open must empty the back stack, which the count of
        // zero checks.
        click(activity.findViewById(R.id.tab_photos));
        assertShown(PhotosFragment.class, R.id.tab_photos);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void accountRowsShowAddressAndStateAndFollowTheCore() {
        View row = menuRow(activity, 0);
        assertEquals("sip:100@sip.example", ((TextView) row.findViewById(R.id.account_address)).getText().toString());
        ImageView status = row.findViewById(R.id.account_status);
        // getCreatedFromResId gives the resource the status icon was loaded from, so this checks
        // that the connected icon is used.
        assertEquals(R.drawable.status_connected, shadowOf(status.getDrawable()).getCreatedFromResId());

        // Only the core is changed here; the menu must follow it so that row 0 becomes the first
        // menu item, labelled Cameras.
        LinphoneManager.getLc().removeProxyConfig(LinphoneManager.getLc().getProxyConfigList()[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cameras", ((TextView) ((RecyclerView) activity.findViewById(R.id.side_menu)).getChildAt(0)).getText().toString());
    }

    @Test
    public void dialerCallsTypedAddress() {
        ((TextView) activity.findViewById(R.id.dialer_address)).setText("sip:door@panel.example");
        click(activity.findViewById(R.id.dialer_call));
        LinphoneCall call = LinphoneManager.getLc().getCalls()[0];
        // The new call's remote URI must equal the typed text, and the call is still in its
        // initial OutgoingInit state when checked.
        assertEquals("sip:door@panel.example", call.getRemoteAddress().asStringUriOnly());
        assertEquals(LinphoneCall.State.OutgoingInit, call.getState());
    }
}
