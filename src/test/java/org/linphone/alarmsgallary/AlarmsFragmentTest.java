/*
 * Tests the alarm list screen against its SQLite table and the EventBus. openAlarms writes rows
 * straight into the AlarmEntity table with raw SQL, then opens the main screen and switches it to
 * the alarm list. stored() reads the table back through DBUtils, and shown() reads the adapter's
 * items after idling the looper. The tests check newest-first order, where arriving alarms are
 * placed, the edit button on an empty list, and the two ways to delete, edit mode and swipe, both
 * confirmed in a dialog.
 */
package org.linphone.alarmsgallary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.github.andreyrage.leftdb.queries.SelectQuery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.FragmentsAvailable;
import org.linphone.LinphoneActivity;
import org.linphone.R;
import org.linphone.TestApp;
import org.linphone.events.OnAlarmEvent;
import org.linphone.storage.DBUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the alarms as their source would, then opens the alarm list. */
    private RecyclerView openAlarms(long... dates) {
        TestApp.startCore();
        stored(); // opens the app's database, which creates the table
        // Opens a second connection to the app's database file and closes it before the screen
        // loads, so the screen reads the committed rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bassintercom.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        for (long date : dates) {
            // Each row's id is A followed by its date, so ids stay unique as long as the dates do;
            // type is fixed at 1 and zone at Zone.
            db.execSQL("INSERT INTO AlarmEntity (date, id, type, zone) VALUES (?, ?, 1, 'Zone')",
                    new Object[]{date, "A" + date});
        }
        db.close();
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        // Switches straight to the alarm list without a tab click; the idle lets the fragment load
        // its rows.
        activity.changeCurrentFragment(FragmentsAvailable.ALARMS_LIST, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list_alarm);
    }

    private static List<Long> dates(List<AlarmEntity> alarms) {
        List<Long> dates = new ArrayList<>();
        for (AlarmEntity alarm : alarms) {
            dates.add(alarm.getDate());
        }
        return dates;
    }

    private static List<Long> stored() {
        // Reads the table newest first, the same order the list is expected to show.
        return dates(DBUtils.getInstance().select(SelectQuery.builder().entity(AlarmEntity.class).orderBy("date desc").build()));
    }

    private static List<AlarmEntity> shown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that any pending load or change has reached the adapter before its items
        // are read.
        return ((AlarmAdapter) list.getAdapter()).getItems();
    }

    private static void confirm() {
        // The positive button is the one that confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsStoredNewestFirstAndPlacesArrivingAlarmsByDate() {
        RecyclerView list = openAlarms(10_000L, 30_000L, 20_000L);
        // Inserted as 10, 30 and 20 thousand but shown as 30, 20 and 10 thousand, so the list
        // sorts by date descending, not by insertion order.
        assertEquals(Arrays.asList(30_000L, 20_000L, 10_000L), dates(shown(list)));

        // Posted alarms are placed by date: 25 000 lands between 30 000 and 20 000, and 5 000 goes
        // to the end.
        EventBus.getDefault().post(new OnAlarmEvent(new AlarmEntity(25_000L, "B", "Zone", 2)));
        EventBus.getDefault().post(new OnAlarmEvent(new AlarmEntity(5_000L, "C", "Zone", 2)));
        EventBus.getDefault().post(new OnAlarmEvent(new AlarmEntity(20_000L, "D", "Zone", 2)));
        assertEquals(Arrays.asList(30_000L, 25_000L, 20_000L, 10_000L, 5_000L), dates(shown(list)));
        // On a tie, the arriving alarm D at 20 000 must sit before the stored alarm at 20 000, so
        // it ends up at index 2.
        assertEquals("D", shown(list).get(2).getId());
    }

    @Test
    public void emptyListDisablesEdit() {
        RecyclerView list = openAlarms();
        // The edit button lives in the list's parent view and must be disabled when no alarm is
        // stored.
        assertFalse(((View) list.getParent()).findViewById(R.id.edit).isEnabled());
    }

    @Test
    public void deletesSelectedRowsFromTableAfterConfirmation() {
        RecyclerView list = openAlarms(10_000L, 20_000L, 30_000L);
        View screen = (View) list.getParent();
        // In edit mode, a click on a row's container selects the row.
        screen.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows 0 and 2 are 30 000 and 10 000, so only 20 000 should remain in both the table and
        // the list.
        list.getChildAt(0).findViewById(R.id.container).performClick();
        list.getChildAt(2).findViewById(R.id.container).performClick();
        // With rows selected, delete must be enabled.
        assertTrue(screen.findViewById(R.id.delete).isEnabled());
        screen.findViewById(R.id.delete).performClick();
        confirm();

        assertEquals(Arrays.asList(20_000L), stored());
        assertEquals(Arrays.asList(20_000L), dates(shown(list)));
    }

    @Test
    public void swipeRevealsDeleteButtonThatDeletesItsAlarmAfterConfirmation() {
        RecyclerView list = openAlarms(10_000L, 20_000L);
        SwipeRevealLayout row = (SwipeRevealLayout) list.getChildAt(0);
        View button = row.findViewById(R.id.btn_delete);
        // Released three quarters of the way, the row opens the rest by itself.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action,
                    action == MotionEvent.ACTION_DOWN ? 300 : 300 - button.getWidth() * 3 / 4, 10, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of looper time lets the row finish opening by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(row.isOpened());
        // Opened means the row's container has slid left by the full button width, within one
        // pixel.
        assertEquals(-button.getWidth(), row.findViewById(R.id.container).getTranslationX(), 1f);

        button.performClick();
        confirm();
        // Row 0 held 20 000, the newest, so deleting it leaves only 10 000.
        assertEquals(Arrays.asList(10_000L), stored());
        assertEquals(Arrays.asList(10_000L), dates(shown(list)));
    }
}
