package org.linphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.linphone.cameras.CameraScreens.open;
import static org.linphone.cameras.CameraScreens.saved;
import static org.linphone.cameras.CameraScreens.store;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    private static CameraEntity camera(String name, long created) {
        CameraEntity camera = new CameraEntity(name, "rtsp://10.0.0.1/live", "", "");
        camera.setCreated(created);
        return camera;
    }

    @Test
    public void gridFromCacheNewestFirstThenSelectAllAndDeleteThroughDialog() {
        store(camera("Gate", 1), camera("Yard", 2));
        LinphoneActivity activity = open(FragmentsAvailable.CAMERA_LIST, null);
        RecyclerView grid = activity.findViewById(R.id.photo_list);
        View screen = (View) grid.getParent();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Yard", ((TextView) grid.getChildAt(0).findViewById(R.id.datetime)).getText().toString());

        screen.findViewById(R.id.edit).performClick();
        screen.findViewById(R.id.select_all).performClick();
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();

        assertTrue(saved().isEmpty());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bar).getVisibility());
        screen.findViewById(R.id.newCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.et_usual_name)).getText().toString());
    }

    @Test
    public void inEditModeATapTogglesSelectionOutsideItOpensTheStream() {
        store(camera("Gate", 1));
        LinphoneActivity activity = open(FragmentsAvailable.CAMERA_LIST, null);
        RecyclerView grid = activity.findViewById(R.id.photo_list);
        View screen = (View) grid.getParent();
        View delete = screen.findViewById(R.id.delete);

        screen.findViewById(R.id.edit).performClick();
        grid.getChildAt(0).performClick();
        assertTrue(delete.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        assertFalse(delete.isEnabled());

        screen.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.stream_video));
    }
}
