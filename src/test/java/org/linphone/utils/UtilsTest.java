/*
 * Robolectric tests of three app helpers: LogsUtil's log zip and cleanup, the Cache of contact
 * panels, and PermissionsUtils' storage check and handling of permission results. The tests work
 * against the Robolectric application's files directory, shadow permission grants and shadow
 * dialogs.
 */
package org.linphone.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneContact;
import org.linphone.TestApp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logZipTakesLogsUpToTheFirstGapAndCleanRemovesIt() throws Exception {
        // Log 3 is missing, so the numbering has a gap after 2; the zip must hold only log1 and
        // log2, so collection stops at the first gap and linphone4 is left out.
        for (int i : new int[]{1, 2, 4}) {
            Files.write(new File(app.getFilesDir(), "linphone" + i + ".log").toPath(), ("log " + i).getBytes());
        }
        // A one-element array lets the callback lambda store the zip, since a lambda can capture
        // only effectively final locals.
        File[] zip = new File[1];
        LogsUtil.createLogZip(app, zipLog -> zip[0] = zipLog);
        // Waits until the callback has stored a file before the zip is opened.
        TestApp.await(() -> zip[0] != null);

        List<String> entries = new ArrayList<>();
        // Entry names are read in zip order, so the array comparison also checks that log1 comes
        // before log2.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip[0]))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        assertArrayEquals(new String[]{"log1", "log2"}, entries.toArray());

        // The folder holding the zip must be gone while linphone1.log stays.
        LogsUtil.cleanLogs(app);
        assertFalse(zip[0].getParentFile().exists());
        assertTrue(new File(app.getFilesDir(), "linphone1.log").exists());
    }

    @Test
    public void panelsAreKeptByUuid() {
        Cache cache = new Cache();
        // Updates with a, b, a: the second a must replace the first in place, leaving two panels
        // with the new object at index 0.
        cache.updatePanel(new LinphoneContact("a"));
        cache.updatePanel(new LinphoneContact("b"));
        LinphoneContact newA = new LinphoneContact("a");
        cache.updatePanel(newA);
        assertEquals(2, cache.getPanels().size());
        assertSame(newA, cache.getPanels().get(0));
        assertSame(newA, cache.refreshContact(new LinphoneContact("a")));

        // Removal matches a different object built from the same string; afterwards a is not found
        // and b moves to index 0.
        cache.removePanel(new LinphoneContact("a"));
        assertNull(cache.refreshContact(new LinphoneContact("a")));
        assertEquals("b", cache.getPanels().get(0).uuid);
    }

    @Test
    public void storagePermissionsNeedBothAndADenialShowsTheDialog() {
        // Read alone must fail the check; it passes once write is granted too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PermissionsUtils.arePermissionsStorageGranted(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionsUtils.arePermissionsStorageGranted(app));

        PermissionsUtils.handleRequestPermissionsResult(app, 1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric resets shadow dialogs between tests, so null here means the granted result
        // showed none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PermissionsUtils.handleRequestPermissionsResult(app, 1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
