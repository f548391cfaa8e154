/*
 * Shows one camera's live stream on a TextureView and ties a MediaPlayer to that view's surface:
 * the player is created when the surface becomes available and released when it is destroyed. The
 * camera comes from the fragment arguments and is then replaced by the stored copy from the cache,
 * which is also written back into the arguments. The edit button passes a copy of those arguments
 * to the editor. The snapshot button hands the frame on screen to BitmapSaverTask and shows the
 * saved file name only if the fragment is still attached.
 */
package org.linphone.cameras;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.task.BitmapSaverTask;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;

/**
 * Plays one camera's stream, opens the camera in the editor and saves snapshots to the photo
 * folder.
 */
public class CameraStreamFragment extends Fragment
        implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private static final String TAG = CameraStreamFragment.class.getSimpleName();

    /**
     * Starts as the argument copy and is replaced by the cached entry when the cache holds an
     * equal camera.
     */
    private CameraEntity cameraEntity;
    private TextureView textureView;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_stream, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraEntity = (CameraEntity) getArguments().getSerializable("bundle_key_camera_entity");
        // The camera as stored, so that it shows what the editor saved since these arguments.
        new CacheUtils(getActivity()).getCache(new CacheUtils.Event() {
            @Override
            public boolean save(Cache cache) {
                // indexOf matches through CameraEntity's equals, so the lookup finds the stored
                // camera even when the argument copy is stale.
                int index = cache.getCameras().indexOf(cameraEntity);
                if (index != -1) {
                    cameraEntity = cache.getCameras().get(index);
                    // Writing the fresher camera back into the arguments means the editor's bundle
                    // copy carries it too.
                    getArguments().putSerializable("bundle_key_camera_entity", cameraEntity);
                }
                return false;
            }
        });

        ((TextView) view.findViewById(R.id.tv_stream_name)).setText(cameraEntity.getName());
        textureView = view.findViewById(R.id.stream_video);
        textureView.setSurfaceTextureListener(this);
        view.findViewById(R.id.btn_stream_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_stream_snapshot).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // selectMenu is skipped when the main activity does not exist, for example when this
        // fragment is hosted elsewhere.
        if (LinphoneActivity.isInstanciated()) {
            LinphoneActivity.instance().selectMenu(FragmentsAvailable.CAMERA_STREAM);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stream_edit:
                // A new Bundle copy lets the editor change its arguments without touching this
                // fragment's.
                LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CAMERA_EDITOR, new Bundle(getArguments()));
                break;

            case R.id.btn_stream_snapshot:
                new BitmapSaverTask(cameraEntity.getName(), new BitmapSaverTask.Event() {
                    @Override
                    public void onFinished(String filename) {
                        // The save can finish after the fragment has left its activity;
                        // getActivity is null then and the toast is skipped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.camera_snapshot_saved, filename), Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute(textureView.getBitmap());
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new player is made for each surface, since the previous one was released with its
        // surface.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(new Surface(surface));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync returns at once, so playback starts only here, once the stream is
                // ready.
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "stream error " + what + "/" + extra);
                // Returning true marks the error as handled, so the player does not go on to
                // report completion.
                return true;
            }
        });
        try {
            // The stream address comes from CameraEntity.getStream.
            mediaPlayer.setDataSource(getActivity(), CameraEntity.getStream(cameraEntity));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed setDataSource or prepare leaves the player unstarted; it is still released
            // with the surface.
            Log.e(TAG, "stream not playable", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releasing here stops the player from rendering into a dead surface, and returning true
        // lets the TextureView free the SurfaceTexture itself.
        mediaPlayer.release();
        mediaPlayer = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
