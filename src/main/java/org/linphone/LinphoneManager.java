/*
 * Holds a single manager, created by LinphoneService through createAndStart and dropped by
 * destroy. Callers reach the core through getLc, which throws while no manager exists, or through
 * getLcIfManagerNotDestroyedOrNull, which returns null instead. The manager is the core's listener
 * and opens the incoming-call screen when a call rings.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.utils.Cache;
import org.linphone.utils.CacheUtils;

/**
 * Owns the SIP core while LinphoneService runs, and opens the incoming-call screen when the core
 * reports a call.
 */
public class LinphoneManager implements LinphoneCoreListener {
    private static LinphoneManager instance;

    private final Context context;
    private final LinphoneCore lc;

    private LinphoneManager(Context context) {
        this.context = context;
        // The manager passes itself, so the core reports calls to callState.
        lc = new LinphoneCore(this);
        new CacheUtils(context).getCache(new CacheUtils.Event() {
            @Override
            public boolean save(Cache cache) {
                // A true return means the preset was applied now, so CacheUtils persists the flag.
                return cache.setPreDefaultSettings();
            }
        });
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        // Later calls return the existing manager and ignore their context.
        if (instance == null) {
            instance = new LinphoneManager(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        // Only drops the reference; getLc and getInstance throw afterwards.
        instance = null;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LinphoneManager not instantiated yet");
        }
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.lc;
    }

    public void newOutgoingCall(String address) {
        lc.invite(address);
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.IncomingReceived) {
            // The context is the service, and Android requires a new task to start an activity
            // from a context that is not an activity.
            context.startActivity(new Intent(context, CallIncomingActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
