/*
 * Lazily creates one settings object. Its setters store each value under a fixed key in a private
 * preferences file, which is opened through the application context on every call.
 */
package org.linphone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in shared preferences so that they persist across restarts.
 */
public class LinphonePreferences {
    private static final String PREFERENCES_NAME = "linphone_preferences";
    private static LinphonePreferences instance;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Depends on AppClass having set its context, so a call before Application.onCreate throws
        // on the null context.
        return AppClass.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void set(String key, Object value) {
        // Every value is stored as a string: setBandwidthLimit(512) stores "512",
        // setTurnEnabled(true) stores "true", and a null argument becomes "null", so values must
        // be read back with getString. apply writes in the background, so a value is readable at
        // once but may not be on disk yet.
        preferences().edit().putString(key, String.valueOf(value)).apply();
    }

    public String getPhotoDirectory() {
        // Falls back to "Photos" when nothing was stored.
        return preferences().getString("photo_directory", "Photos");
    }

    public void setAccountStunServer(int n, String stun) {
        set("account_" + n + "_stun", stun);
    }

    public void setVideoPreset(String preset) {
        set("video_preset", preset);
    }

    public void setBandwidthLimit(int bandwidth) {
        set("bandwidth_limit", bandwidth);
    }

    public void setPreferredVideoFps(int fps) {
        set("preferred_video_fps", fps);
    }

    public void setPreferredVideoSize(String size) {
        set("preferred_video_size", size);
    }

    public void setTurnEnabled(boolean enabled) {
        set("turn_enabled", enabled);
    }

    public void setInitiateVideoCall(boolean initiate) {
        set("initiate_video_call", initiate);
    }

    public void setStunServer(String stun) {
        set("stun_server", stun);
    }

    public void enableVideo(boolean enable) {
        set("video_enabled", enable);
    }

    public void setAutomaticallyAcceptVideoRequests(boolean accept) {
        set("auto_accept_video", accept);
    }

    public void setDefaultDisplayName(String displayName) {
        set("default_display_name", displayName);
    }

    public void setDefaultUsername(String username) {
        set("default_username", username);
    }

    public void setUnlockDTFM1(String dtmf) {
        set("unlock_dtmf_1", dtmf);
    }

    public void setIncTimeout(int timeout) {
        set("incoming_call_timeout", timeout);
    }

    public void setInCallTimeout(int timeout) {
        set("in_call_timeout", timeout);
    }

    public void setPushNotificationEnabled(boolean enable) {
        set("push_notification_enabled", enable);
    }
}
