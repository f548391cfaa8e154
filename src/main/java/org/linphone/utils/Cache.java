/*
 * Keeps an in-memory store of contacts (panels) matched by uuid, a list of camera entities, and a
 * flag that records whether the preset call preferences have been applied. CacheUtils turns a
 * Cache into JSON with Gson and back, so these private fields, the flag included, are what
 * survives between runs. Panels are added or replaced by uuid, not by object identity.
 */
package org.linphone.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneContact;
import org.linphone.LinphonePreferences;
import org.linphone.cameras.CameraEntity;

public class Cache {
    public static final String TAG = Cache.class.getSimpleName();

    private ArrayList<LinphoneContact> panels = new ArrayList<>();
    private List<CameraEntity> cameras = new ArrayList<>();
    /**
     * Becomes true after the first successful setPreDefaultSettings call. Because it is persisted
     * with the rest of the cache, the presets are applied once per stored cache rather than once
     * per launch.
     */
    private boolean setDefautlSettings = false;

    /**
     * Removes the first entry equal to cameraEntity (by CameraEntity.equals) and then appends, so
     * an updated camera always ends up last in the list. An entity with no equal entry is simply
     * appended.
     */
    public void update(CameraEntity cameraEntity) {
        cameras.remove(cameraEntity);
        cameras.add(cameraEntity);
    }

    public List<CameraEntity> getCameras() {
        return cameras;
    }

    public void setCameras(List<CameraEntity> cameras) {
        this.cameras = cameras;
    }

    /**
     * Returns the stored contact whose uuid equals the given one, or null if none matches. Every
     * stored contact must have a non-null uuid, or the comparison throws.
     */
    public LinphoneContact refreshContact(LinphoneContact linphoneContact) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).uuid.equals(linphoneContact.uuid)) {
                return panels.get(i);
            }
        }

        return null;
    }

    /**
     * Replaces the contact with the same uuid in place, keeping its position, or appends it if no
     * uuid matches.
     */
    public void updatePanel(LinphoneContact linphoneContact) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).uuid.equals(linphoneContact.uuid)) {
                panels.set(i, linphoneContact);
                return;
            }
        }

        panels.add(linphoneContact);
    }

    /**
     * Removes only the first contact with a matching uuid and does nothing when none matches.
     */
    public void removePanel(LinphoneContact linphoneContact) {
        for (int i = 0; i < panels.size(); i++) {
            if (panels.get(i).uuid.equals(linphoneContact.uuid)) {
                panels.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the live list, so callers that change it change the cache itself.
     */
    public ArrayList<LinphoneContact> getPanels() {
        return panels;
    }

    @Override
    public String toString() {
        return "Cache{" +
                "\n panels=" + panels +
                "\n cameras=" + cameras +
                "\n setDefaultSettings=" + setDefautlSettings +
                "\n}";
    }

    /**
     * Writes the preset video, network and call preferences only while the flag is false, then
     * sets it. It returns true only on that first run. CacheUtils.getCache treats true as the
     * signal to save the cache.
     */
    public boolean setPreDefaultSettings() {
        if (!setDefautlSettings) {
            LinphonePreferences lpp = LinphonePreferences.instance();

            lpp.setVideoPreset("custom");
            lpp.setBandwidthLimit(2500);

            lpp.setPreferredVideoFps(15);
            lpp.setPreferredVideoSize("qvga");

            // video stun & turn config
            lpp.setTurnEnabled(true);
            lpp.setInitiateVideoCall(true);
            lpp.setStunServer("stun.l.google.com:19302");
            lpp.enableVideo(true);
            lpp.setAutomaticallyAcceptVideoRequests(true);

            //default settings
            lpp.setDefaultDisplayName("Example Intercom Android");
            lpp.setDefaultUsername("");
            Log.d(TAG, "setPreDefaultSettings: setting default values");
            lpp.setUnlockDTFM1("#");
            lpp.setIncTimeout(10);
            lpp.setInCallTimeout(1000);
            lpp.setPushNotificationEnabled(false);

            setDefautlSettings = true;
            return true;
        }
        return false;
    }

}
