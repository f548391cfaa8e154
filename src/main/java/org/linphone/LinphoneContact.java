package org.linphone;

/**
 * A door panel stored by Cache; the uuid identifies it.
 */
public class LinphoneContact {
    public String uuid;

    public LinphoneContact(String uuid) {
        this.uuid = uuid;
    }
}
