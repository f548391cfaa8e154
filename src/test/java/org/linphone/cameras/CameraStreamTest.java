package org.linphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.await;
import static org.linphone.cameras.CameraScreens.open;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraStreamTest {
    private final CameraEntity gate = new CameraEntity("Gate", "rtsp://10.0.0.5/live", "user", "pass");

    @Test
    public void snapshotSavesTheFrameInThePhotoFolderAndEditOpensTheCamera() throws Exception {
        LinphoneActivity activity = open(FragmentsAvailable.CAMERA_STREAM, gate);
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.tv_stream_name)).getText().toString());
        // What a device's renderer does once the video view is drawn.
        TextureView video = activity.findViewById(R.id.stream_video);
        video.setSurfaceTexture(new SurfaceTexture(0));
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(video.getSurfaceTexture(), 320, 240);
        activity.findViewById(R.id.btn_stream_snapshot).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        File[] files = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                LinphonePreferences.instance().getPhotoDirectory()).listFiles();
        assertTrue(files.length == 1 && files[0].getName().endsWith("_Gate") && files[0].length() > 0);
        assertEquals(activity.getString(R.string.camera_snapshot_saved, files[0].getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_stream_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.et_usual_name)).getText().toString());
    }
}
