package org.linphone;

import android.os.Handler;

/**
 * Holds the handler on which contact updates are posted.
 */
public class ContactsManager {
    private final Handler handler;

    public ContactsManager(Handler handler) {
        this.handler = handler;
    }
}
