/*
 * Robolectric tests of the key-log screen Vkeylogs. Records written under a host's keys_send are
 * listed for today, filtered by a picked date range, and deleted from both the host's log and the
 * client's Keys copy. A second test checks that an empty log dismisses its loading dialog and that
 * a destroyed screen no longer reacts to database changes.
 */
package com.quarefen.androidvkeyhost.Lock;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.map;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class KeyLogTest {

    /**
     * A mail key that already has no dots, the form mail-keyed nodes use.
     */
    private static final String CLIENT = "gina@mailtest";

    /**
     * Each sent key is written twice under the same key: the full record in the host's keys_send
     * and a short copy under the client's Keys, both of which delete must remove. Dates are stored
     * as text in yyyy-MM-dd HH:mm.
     */
    private static void sent(String uid, String key, Calendar when, String user) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when.getTime());
        ref(uid + "/keys_send/" + key).setValue(map("date", date, "key", ",quarefenX", "keyid", "lock1",
                "lockname", "Room 1", "useraccount", CLIENT, "username", user));
        ref(CLIENT + "/Keys/" + key).setValue(map("key", ",quarefenX", "lockname", "Room 1"));
    }

    /**
     * Clicking a date text opens the picker; the latest AlertDialog is taken as that picker, its
     * date is set, and datetimeset is pressed.
     */
    private static void pick(Vkeylogs screen, int textId, Calendar day) {
        screen.findViewById(textId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.datetimeset).performClick();
    }

    @Test
    public void logListsTodaySearchesADateRangeAndDeletesBothCopies() {
        String uid = Fixture.host();
        Calendar today = Calendar.getInstance();
        // Both records are stamped 10:00 on their day, with lastWeek seven days before today.
        today.set(Calendar.HOUR_OF_DAY, 10);
        Calendar lastWeek = (Calendar) today.clone();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        sent(uid, "-today", today, "Today Guest");
        sent(uid, "-lastweek", lastWeek, "Old Guest");

        Vkeylogs screen = Robolectric.buildActivity(Vkeylogs.class, new Intent().putExtra("final_path", uid)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.lock_list);
        android.view.View row = Fixture.row(rows, 0);
        // The opening list shows only today's record.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Today Guest", ((TextView) row.findViewById(R.id.usernameText)).getText().toString());

        // A one-day range on lastWeek must include that day's record and leave out today's.
        pick(screen, R.id.StartDateText, lastWeek);
        pick(screen, R.id.EndDateText, lastWeek);
        screen.findViewById(R.id.search_btn).performClick();
        row = Fixture.row(rows, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Old Guest", ((TextView) row.findViewById(R.id.usernameText)).getText().toString());

        // A long press opens the row's dialog. Deleting from it removes both copies, keeps today's
        // record, and empties the filtered list.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletevkeyBtn).performClick();
        idle();
        assertNull(value(uid + "/keys_send/-lastweek"));
        assertNull(value(CLIENT + "/Keys/-lastweek"));
        assertNotNull(value(uid + "/keys_send/-today"));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyLogClosesItsLoadingDialogAndAClosedLogStopsListening() {
        String uid = Fixture.host();
        ActivityController<Vkeylogs> screen = Robolectric.buildActivity(Vkeylogs.class, new Intent().putExtra("final_path", uid)).setup();
        idle();
        // With no records, the loading dialog has already been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RecyclerView rows = screen.get().findViewById(R.id.lock_list);
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        // After destroy, a write under the host's tree must not rebuild the list, so the adapter
        // stays the same object.
        screen.pause().stop().destroy();
        ref(uid + "/Lockquantity/quantity").setValue("2");
        idle();
        assertSame(shown, rows.getAdapter());
    }
}
