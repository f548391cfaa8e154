/*
 * Holds one camera as a serializable record: a name, a stream url, credentials, an optional
 * preview image path and a creation time, identified by a random UUID string. Equality and hash
 * code use the id alone, so list lookups and removals match cameras by id, and the natural
 * ordering puts the most recently created first. The static getStream methods build the playable
 * url by placing the credentials right after the scheme.
 */
package org.linphone.cameras;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class CameraEntity implements Comparable<CameraEntity>, Serializable {

    private static final String TAG = CameraEntity.class.getSimpleName();

    private boolean selected = false; //set only for UI - change checkbox in the list

    private String id;
    private String name;
    private String url;
    private String login;
    private String password;

    private String previewFilePath;

    /**
     * Milliseconds since the epoch; set by the four-argument constructor and left at 0 by the
     * no-argument one.
     */
    private long created;

    public CameraEntity() {
        generateId();
    }

    public CameraEntity(String name, String url, String login, String password) {
        generateId();
        this.name = name;
        this.url = url;
        this.login = login;
        this.password = password;
        this.created = System.currentTimeMillis();
    }

    /**
     * The id is still null when either constructor calls this, so every new instance gets a random
     * UUID string. Deserialized instances keep their stored id because this class's constructor
     * does not run for a Serializable class.
     */
    private void generateId() {
        if (this.id == null) {
            this.id = UUID.randomUUID().toString();
        }
    }

    public static String getStream(String url, String login, String password) {
        // url must not be null; a null login or password counts as empty, and both credentials are
        // trimmed.
        url = url.trim();

        login = login == null ? "" : login.trim();
        password = password == null ? "" : password.trim();

        // Without any credentials the trimmed url is returned unchanged.
        if (login.isEmpty() && password.isEmpty()) {
            if (url.indexOf("http") == 0) {

            } else if (url.indexOf("rtsp") == 0) {

            }

        } else {
            // The credentials go between the scheme and the host, whatever the scheme.
            int prefixLen = url.indexOf("://") + 3;
            url = url.substring(0, prefixLen) + login + ":" + password + "@" + url.substring(prefixLen, url.length());
        }

        return url;
    }

    public static Uri getStream(CameraEntity cameraEntity) {
        String uri = getStream(cameraEntity.getUrl(), cameraEntity.getLogin(), cameraEntity.getPassword());
        // The stream uri carries the credentials, so only the plain url is logged
        Log.i(TAG, "getStream " + cameraEntity.getUrl());
        return Uri.parse(uri);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Null when no preview path is set; the adapter then clears the row image.
     */
    public File getFile() {
        return previewFilePath != null ? new File(previewFilePath) : null;
    }

    public void setFile(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public String toString() {
        return "CameraEntity{" +
                "selected=" + selected +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", login='" + login + '\'' +
                ", password='" + password + '\'' +
                ", previewFilePath='" + previewFilePath + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraEntity that = (CameraEntity) o;

        // Two cameras that both have a null id are equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int compareTo(CameraEntity another) {
        // Compares the other camera's time with this one's, which reverses the usual order so
        // sorting lists the newest first: a camera created at 200 sorts before one created at 100.
        return another.getCreated().compareTo(this.getCreated());
    }
}
