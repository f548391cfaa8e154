/*
 * Each onResume finds the ringing call in the core, registers for core events, and fills in the
 * name, the number and either the video area or the avatar; if no call is ringing, the screen
 * closes. Accept and decline act on that call and close the screen, and callState closes it when
 * that call ends. The listener is held only from onResume to onPause.
 */
package org.linphone;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * Shows the incoming call with accept and decline; closes when the call ends.
 */
public class CallIncomingActivity extends LinphoneGenericActivity implements LinphoneCoreListener, View.OnClickListener {
    TextView name;
    TextView number;
    ImageView contactPicture;
    ImageView accept;
    ImageView decline;
    FrameLayout videoLayout;
    TextureView videoView;
    RelativeLayout avatarLayout;

    private Unbinder unbinder;
    private LinphoneCall call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_incoming);
        // Fills the view fields from the layout, so it must follow setContentView; onDestroy
        // releases the binding.
        unbinder = new CallIncomingActivity_ViewBinding(this);
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        lc.addListener(this);
        // Reset so that a call found on an earlier resume is not reused; with several ringing
        // calls, the last one in the list is shown.
        call = null;
        for (LinphoneCall c : lc.getCalls()) {
            if (c.getState() == LinphoneCall.State.IncomingReceived) {
                call = c;
            }
        }
        if (call == null) {
            finish();
            return;
        }
        name.setText(call.getRemoteAddress().getDisplayName());
        number.setText(call.getRemoteAddress().asStringUriOnly());
        // The video area and the avatar are shown one at a time, chosen by whether the call has
        // video.
        videoLayout.setVisibility(call.hasVideo() ? View.VISIBLE : View.GONE);
        avatarLayout.setVisibility(call.hasVideo() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only accept and decline have this listener, so any view other than accept declines.
        if (v == accept) {
            LinphoneManager.getLc().acceptCall(call);
        } else {
            LinphoneManager.getLc().terminateCall(call);
        }
        finish();
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // Compares references, so only the shown call ending closes the screen; state changes of
        // other calls are ignored.
        if (call == this.call && state == LinphoneCall.State.End) {
            finish();
        }
    }
}
