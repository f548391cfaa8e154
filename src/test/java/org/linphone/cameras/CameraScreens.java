package org.linphone.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.TestApp;
import org.linphone.utils.CacheUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the camera tests share: the main screen showing one of them, and the camera cache. */
final class CameraScreens {
    static LinphoneActivity open(FragmentsAvailable screen, CameraEntity camera) {
        TestApp.startCore();
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_camera_entity", camera);
        activity.changeCurrentFragment(screen, bundle);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void store(CameraEntity... cameras) {
        new CacheUtils(RuntimeEnvironment.getApplication()).getCache(cache -> {
            cache.getCameras().addAll(Arrays.asList(cameras));
            return true;
        });
    }

    static List<CameraEntity> saved() {
        List<CameraEntity> cameras = new ArrayList<>();
        new CacheUtils(RuntimeEnvironment.getApplication()).getCache(cache -> {
            cameras.addAll(cache.getCameras());
            return false;
        });
        return cameras;
    }
}
