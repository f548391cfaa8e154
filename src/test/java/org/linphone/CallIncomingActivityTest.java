/*
 * Checks the incoming-call screen end to end under Robolectric. A call received by the core makes
 * the app start CallIncomingActivity, and ring() builds that activity from the started intent.
 * Each test then drives the call through accept, decline or a hang-up from the core, and checks
 * both the call's state and that the screen finishes. The boolean passed to receiveCall decides
 * whether the avatar or the video area is shown.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallIncomingActivityTest {
    /**
     * Read from LinphoneManager only after the service has been created, and set again before
     * every test.
     */
    private LinphoneCore lc;

    @Before
    public void startCore() {
        // Creates the service anew so the test has a core that can receive a call; the core is
        // fetched after this.
        TestApp.startCore();
        lc = LinphoneManager.getLc();
    }

    /** The core's incoming call opens the screen; the host creates the activity it asked for. */
    private CallIncomingActivity ring(LinphoneCall call) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the application's shadow and the activity is built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallIncomingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views and their click listeners exist
        // before the test touches them.
        return Robolectric.buildActivity(CallIncomingActivity.class, intent).setup().get();
    }

    @Test
    public void incomingCallShowsCallerAndAcceptAnswers() {
        // With false, the screen is expected to show the avatar and hide the video area; the next
        // test passes true for the opposite.
        LinphoneCall call = lc.receiveCall("sip:door@panel.example", false);
        CallIncomingActivity activity = ring(call);
        // The name shown is the user part of the caller's URI, while the number field shows the
        // whole URI.
        assertEquals("door", activity.name.getText().toString());
        assertEquals("sip:door@panel.example", activity.number.getText().toString());
        assertEquals(View.VISIBLE, activity.avatarLayout.getVisibility());
        assertEquals(View.GONE, activity.videoLayout.getVisibility());

        // No looper idle follows the click, so connecting the call and finishing the screen must
        // both happen within it.
        activity.accept.performClick();
        assertEquals(LinphoneCall.State.Connected, call.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineEndsTheCall() {
        LinphoneCall call = lc.receiveCall("sip:door@panel.example", true);
        CallIncomingActivity activity = ring(call);
        assertEquals(View.VISIBLE, activity.videoLayout.getVisibility());
        assertEquals(View.GONE, activity.avatarLayout.getVisibility());

        activity.decline.performClick();
        // Declining must end the call and also remove it from the core, leaving zero calls.
        assertEquals(LinphoneCall.State.End, call.getState());
        assertEquals(0, lc.getCalls().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenClosesWhenCallerHangsUp() {
        LinphoneCall call = lc.receiveCall("sip:door@panel.example", false);
        CallIncomingActivity activity = ring(call);
        // The hang-up comes from the core, not from the screen, yet the screen must still close,
        // so the activity follows the call's state.
        lc.terminateCall(call);
        assertTrue(activity.isFinishing());
    }
}
