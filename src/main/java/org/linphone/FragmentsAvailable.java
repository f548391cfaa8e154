package org.linphone;

/**
 * The screens LinphoneActivity shows in its fragment container.
 */
public enum FragmentsAvailable {
    DIALER,
    CAMERA_LIST,
    CAMERA_EDITOR,
    CAMERA_STREAM,
    PHOTOS_LIST,
    ALARMS_LIST,
    ACCOUNT_SETTINGS,
    ONVIF
}
