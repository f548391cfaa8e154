package org.linphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.await;
import static org.linphone.cameras.CameraScreens.open;
import static org.linphone.cameras.CameraScreens.store;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CameraStreamTest {
    private final CameraEntity gate = new CameraEntity("Gate", "rtsp://10.0.0.5/live", "user", "pass");

    @Test
    public void snapshotSavesTheFrameInThePhotoFolderAndEditOpensTheCamera() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        store(gate);
        LinphoneActivity activity = open(FragmentsAvailable.CAMERA_STREAM, gate);
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.tv_stream_name)).getText().toString());
        play(activity);
        assertEquals(DataSource.toDataSource("rtsp://user:pass@10.0.0.5/live"), played.get(0));
        activity.findViewById(R.id.btn_stream_snapshot).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        File[] files = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                LinphonePreferences.instance().getPhotoDirectory()).listFiles();
        assertTrue(files.length == 1 && files[0].getName().endsWith("_Gate") && !files[0].getName().contains(":")
                && files[0].length() > 0);
        assertEquals(activity.getString(R.string.camera_snapshot_saved, files[0].getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_stream_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gate", ((TextView) activity.findViewById(R.id.et_usual_name)).getText().toString());

        ((TextView) activity.findViewById(R.id.et_usual_name)).setText("Gate East");
        ((TextView) activity.findViewById(R.id.et_usual_url)).setText("10.0.0.6/h265");
        ((TextView) activity.findViewById(R.id.et_usual_login)).setText("user2");
        activity.findViewById(R.id.btn_usual_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gate East", ((TextView) activity.findViewById(R.id.tv_stream_name)).getText().toString());
        play(activity);
        assertEquals(DataSource.toDataSource("rtsp://user2:pass@10.0.0.6/h265"), played.get(1));
    }

    /** What a device's renderer does once the video view is drawn. */
    private static void play(LinphoneActivity activity) {
        TextureView video = activity.findViewById(R.id.stream_video);
        video.setSurfaceTexture(new SurfaceTexture(0));
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(video.getSurfaceTexture(), 320, 240);
    }
}
