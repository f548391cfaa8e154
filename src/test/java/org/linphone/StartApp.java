/*
 * Walks one path through the app by passing each started intent on by hand. The launcher's intent
 * builds the assistant, the assistant's apply click yields the main screen's intent, and a call
 * received by the core yields the incoming-call screen's intent. Each save() first idles the main
 * looper and then draws the window's decor view into a bitmap, so pending layout and fragment work
 * appear in the picture.
 */
package org.linphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.assistant.AssistantActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here. It does the host's part (the Application, the
 * service that the app starts, the activities it opens) from LinphoneLauncherActivity: logs in
 * through the assistant, opens each tab of the main screen and receives a door call, saving a PNG
 * of each screen reached under target/screens/. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Stops any service left by an earlier run; as StartupTest checks, a launch from this
        // state leads to the assistant.
        TestApp.stopCore();
        Intent next = TestApp.launch();
        AssistantActivity assistant = Robolectric.buildActivity(AssistantActivity.class, next).setup().get();
        save(assistant, "1-assistant");

        assistant.findViewById(R.id.menu_login).performClick();
        // Idles so that the login form replaces the menu before its fields are looked up.
        idle();
        ((EditText) assistant.findViewById(R.id.assistant_username)).setText("100");
        ((EditText) assistant.findViewById(R.id.assistant_password)).setText("secret");
        save(assistant, "2-login");
        assistant.findViewById(R.id.assistant_apply).performClick();

        // The apply click must have started the main screen; its intent is recorded on the
        // assistant's shadow.
        Intent main = shadowOf(assistant).getNextStartedActivity();
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class, main).setup().get();
        save(activity, "3-dialer");
        int[] tabs = {R.id.tab_cameras, R.id.tab_photos, R.id.tab_alarms};
        String[] names = {"4-cameras", "5-photos", "6-alarms"};
        // tabs and names are parallel arrays: each index pairs a tab with the file name of its
        // picture, so both must keep the same length and order.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            save(activity, names[i]);
        }
        activity.findViewById(R.id.side_menu_button).performClick();
        save(activity, "7-side-menu");

        LinphoneManager.getLc().receiveCall("sip:door@panel.example", false);
        // The incoming-call screen is started from the application, so its intent is read from the
        // application's shadow.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        save(Robolectric.buildActivity(CallIncomingActivity.class, call).setup().get(), "8-incoming-call");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, String name) throws IOException {
        idle();
        View view = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which depends on the idle above; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; it is false when the folder already exists, and a real
        // failure shows when the stream is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name + ".png"));
    }
}
