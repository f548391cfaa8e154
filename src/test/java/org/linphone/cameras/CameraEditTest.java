package org.linphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.linphone.cameras.CameraScreens.open;
import static org.linphone.cameras.CameraScreens.saved;
import static org.linphone.cameras.CameraScreens.store;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {
    private LinphoneActivity activity;

    private TextView field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void addsCameraPreviewingCredentialsAndTakingTheChosenProtocol() {
        activity = open(FragmentsAvailable.CAMERA_EDITOR, null);
        field(R.id.et_usual_name).setText("Gate");
        field(R.id.et_usual_url).setText("10.0.0.5/live");
        assertEquals("rtsp://10.0.0.5/live", field(R.id.tv_usual_preview).getText().toString());
        field(R.id.et_usual_login).setText("user");
        field(R.id.et_usual_password).setText("pass");
        assertEquals("rtsp://user:pass@10.0.0.5/live", field(R.id.tv_usual_preview).getText().toString());

        field(R.id.tv_usual_protocol).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.http));
        assertEquals("http://user:pass@10.0.0.5/live", field(R.id.tv_usual_preview).getText().toString());
        field(R.id.btn_usual_ok).performClick();

        CameraEntity added = saved().get(0);
        assertEquals("Gate", added.getName());
        assertEquals("http://10.0.0.5/live", added.getUrl());
        assertEquals("user", added.getLogin());
    }

    @Test
    public void editOfAnExistingCameraReplacesIt() {
        CameraEntity gate = new CameraEntity("Gate", "https://cam.example/live", "", "");
        store(new CameraEntity("Yard", "rtsp://10.0.0.2", "", ""), gate);
        activity = open(FragmentsAvailable.CAMERA_EDITOR, gate);
        assertEquals(activity.getString(R.string.save_changes), field(R.id.btn_usual_ok).getText().toString());

        field(R.id.et_usual_name).setText("Front gate");
        field(R.id.btn_usual_ok).performClick();

        CameraEntity edited = saved().get(1);
        assertEquals(gate, edited);
        assertEquals("Front gate", edited.getName());
        assertEquals("https://cam.example/live", edited.getUrl());
    }

    @Test
    public void emptyNameThenEmptyAddressAreRefusedWithToasts() {
        activity = open(FragmentsAvailable.CAMERA_EDITOR, null);
        field(R.id.btn_usual_ok).performClick();
        assertEquals(activity.getString(R.string.toast_name_is_invalid), ShadowToast.getTextOfLatestToast());
        field(R.id.et_usual_name).setText("Gate");
        field(R.id.btn_usual_ok).performClick();
        assertEquals(activity.getString(R.string.toast_hoast_is_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(saved().isEmpty());
    }
}
