package org.linphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.linphone.TestApp.await;
import static org.linphone.cameras.CameraScreens.open;
import static org.linphone.cameras.CameraScreens.saved;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.stubs.OnvifCameraServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnvifSearchTest {
    private final OnvifCameraServer camera = new OnvifCameraServer("127.0.0.1", "admin", "secret");
    private View screen;

    @Before
    public void startCamera() throws Exception {
        camera.start(0, 0);
        System.setProperty("onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    private static final int[] EDITOR = {R.id.onvif_rvCamerasIp, R.id.et_onvif_address, R.id.et_onvif_login,
            R.id.et_onvif_password, R.id.et_onvif_name, R.id.iv_onvif_search};
    private static final int[] SCREEN = {R.id.rvCamerasIp, R.id.address, R.id.login, R.id.password, R.id.name, R.id.search};

    private TextView field(int id) {
        return screen.findViewById(id);
    }

    /** Picks the discovered device, fills in the credentials and a name, and searches it. */
    private RecyclerView search(int[] ids, String password) throws Exception {
        RecyclerView rows = screen.findViewById(ids[0]);
        await(() -> rows.getAdapter().getItemCount() == 1);
        rows.getChildAt(0).performClick();
        assertEquals("127.0.0.1:" + camera.getHttpPort(), field(ids[1]).getText().toString());
        field(ids[2]).setText("admin");
        field(ids[3]).setText(password);
        field(ids[4]).setText("Porch");
        field(ids[5]).performClick();
        return rows;
    }

    private void pickFirstStreamAndConfirm(RecyclerView rows) throws Exception {
        await(() -> rows.getAdapter() instanceof StreamCameraAdapter && rows.getAdapter().getItemCount() == 2);
        assertEquals("mainStream  H264 1920x1080", ((TextView) rows.getChildAt(0)).getText().toString());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        rows.getChildAt(0).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Porch", saved().get(0).getName());
        assertEquals("rtsp://127.0.0.1:554/profile_main", saved().get(0).getUrl());
    }

    @Test
    public void editorFindsTheDeviceListsItsStreamsAndSavesThePickedOne() throws Exception {
        screen = open(FragmentsAvailable.CAMERA_EDITOR, null).findViewById(R.id.vs_camera_edit);
        field(R.id.iv_usual_onvif).performClick();
        pickFirstStreamAndConfirm(search(EDITOR, "secret"));
    }

    @Test
    public void editorSearchingAgainListsTheDeviceOnce() throws Exception {
        screen = open(FragmentsAvailable.CAMERA_EDITOR, null).findViewById(R.id.vs_camera_edit);
        field(R.id.iv_usual_onvif).performClick();
        RecyclerView rows = screen.findViewById(R.id.onvif_rvCamerasIp);
        await(() -> rows.getAdapter().getItemCount() == 1);
        int[] lists = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                lists[0]++;
            }
        });

        field(R.id.iv_onvif_back).performClick();
        field(R.id.iv_usual_onvif).performClick();
        await(() -> lists[0] == 1);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheOnvifScreenBeforeAnEmptyScanEndsShowsNothing() throws Exception {
        System.setProperty("onvif.discovery.port", "9");
        LinphoneActivity activity = open(FragmentsAvailable.ONVIF, null);
        activity.changeCurrentFragment(FragmentsAvailable.CAMERA_LIST, null);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void onvifScreenFromTheSideMenuSavesThePickedStream() throws Exception {
        screen = open(FragmentsAvailable.ONVIF, null).getWindow().getDecorView();
        pickFirstStreamAndConfirm(search(SCREEN, "secret"));
    }

    @Test
    public void onvifActivityRefusesAWrongPasswordThenReturnsTheSavedCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(OnvifActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        search(SCREEN, "wrong");
        await(() -> activity.getString(R.string.pref_error_streams_not_found).equals(ShadowToast.getTextOfLatestToast()));

        field(R.id.password).setText("secret");
        field(R.id.search).performClick();
        pickFirstStreamAndConfirm(screen.findViewById(R.id.rvCamerasIp));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved().get(0), shadowOf(activity).getResultIntent().getSerializableExtra("camera"));
    }

    @Test
    public void editorOpensTheOnvifScreenAndThenTheStreamOfItsCamera() {
        LinphoneActivity activity = open(FragmentsAvailable.CAMERA_EDITOR, null);
        activity.findViewById(R.id.btn_onvif_activity).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OnvifActivity.class.getName(), started.getComponent().getClassName());

        CameraEntity porch = new CameraEntity("Porch", "rtsp://cam/1", "", "");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("camera", porch));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Porch", ((TextView) activity.findViewById(R.id.tv_stream_name)).getText().toString());
    }
}
