/*
 * Robolectric tests of the photo gallery. Each test writes small PNG files into the app's photo
 * folder, opens the list screen through LinphoneActivity and drives it with clicks and dialog
 * buttons. setUp must run first: it starts the core, grants storage reading and creates the folder
 * that photo() writes into. openGallery() and shown() idle the main looper so that queued fragment
 * and adapter work is finished before the tests assert. The first test checks newest-first order
 * and deletion in edit mode; the second follows a tap into PreviewActivity, its share chooser and
 * its delete.
 */
package org.linphone.photogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.LinphonePreferences;
import org.linphone.R;
import org.linphone.TestApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {
    /**
     * Robolectric's application; shadowOf(app) records the activities it starts, which the second
     * test reads back in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() {
        TestApp.startCore();
        // The permission is granted on the shadow before any activity is built, so any check for
        // it sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                LinphonePreferences.instance().getPhotoDirectory());
        // mkdirs also creates the photo folder itself. The first test expects exactly three names,
        // so this subfolder is not listed as a photo.
        new File(folder, "subfolder").mkdirs();
    }

    /**
     * Writes a real 8x8 PNG so the file decodes as an image, then sets its modification time in
     * milliseconds.
     */
    private File photo(String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after try-with-resources has closed the stream, so no later write can
        // change it.
        file.setLastModified(modified);
        return file;
    }

    private RecyclerView openGallery() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fragment is switched.
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        activity.changeCurrentFragment(FragmentsAvailable.PHOTOS_LIST, null);
        // Idling runs the pending fragment work, so photo_list can be found in the next step.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.photo_list);
    }

    /**
     * Reads names from the adapter's data rather than from the laid-out children, so it gives the
     * full order even for rows not on screen.
     */
    private static List<String> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (PhotoEntity photo : ((PhotoAdapter) list.getAdapter()).getPhotos()) {
            names.add(photo.getFileName());
        }
        return names;
    }

    @Test
    public void listsFolderNewestFirstAndDeletesSelectionThroughDialog() throws Exception {
        // The files are written as old, new, mid, so only their times (1e9, 3e9, 2e9 ms) can give
        // the expected order new, mid, old.
        photo("old.png", 1_000_000_000L);
        File newest = photo("new.png", 3_000_000_000L);
        photo("mid.png", 2_000_000_000L);
        RecyclerView list = openGallery();
        assertEquals(Arrays.asList("new.png", "mid.png", "old.png"), shown(list));
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image);
        // Waits until the first row, new.png, shows its thumbnail before edit mode is entered.
        TestApp.await(() -> thumbnail.getDrawable() != null);

        // The edit and delete buttons are found through the list's parent view, not through the
        // list.
        View screen = (View) list.getParent();
        screen.findViewById(R.id.edit).performClick();
        // In edit mode, a click on the first row selects new.png; the enabled delete button shows
        // that the selection took.
        list.getChildAt(0).performClick();
        assertTrue(screen.findViewById(R.id.delete).isEnabled());
        screen.findViewById(R.id.delete).performClick();
        // Nothing is removed until the dialog's own delete button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();

        // Only new.png was selected, so it alone is gone, and the reloaded list keeps the
        // remaining order.
        assertFalse(newest.exists());
        assertEquals(Arrays.asList("mid.png", "old.png"), shown(list));
    }

    @Test
    public void tapOpensPreviewThatSharesAndClosesAfterConfirmedDelete() throws IOException {
        File file = photo("door.png", 1_000_000_000L);
        // Outside edit mode, a tap starts an activity. Its intent is taken from the shadow and
        // used to build PreviewActivity.
        openGallery().getChildAt(0).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // For this file, txt_datetime shows the file name.
        assertEquals("door.png", ((TextView) preview.findViewById(R.id.txt_datetime)).getText().toString());

        preview.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser. Its EXTRA_INTENT wraps the send intent, whose EXTRA_STREAM
        // holds the shared content URI.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.basip.fileprovider", uri.getAuthority());
        // Querying through the content resolver shows that the provider serves this file; its SIZE
        // column equals the bytes that photo() wrote.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        preview.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        assertFalse(file.exists());
        // The preview closes itself once the delete is confirmed.
        assertTrue(preview.isFinishing());
    }
}
