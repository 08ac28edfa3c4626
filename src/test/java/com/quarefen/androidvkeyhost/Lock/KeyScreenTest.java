/*
 * Drives LockFunctionActivity under Robolectric against database trees built by Fixture. It checks
 * that the Make button shows a sixteen-digit code and that each route in the send dialog
 * (clipboard, SMS chooser, in-app key write, QR screen, mail) carries that code or the app key
 * written with it. Each test first stores a host uid in the shared uid field, because open reads
 * it into the final_path extra. Screens are read only after idle() drains pending work, and both
 * time-zone tests restore the saved default zone in finally. The time window is recovered by
 * inverting the SecurityArray tables, and the mail payload is opened with EDkey's AES key and IV.
 */
package com.quarefen.androidvkeyhost.Lock;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.map;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.EDkey;
import com.quarefen.androidvkeyhost.Setting.SecurityArray;
import com.quarefen.androidvkeyhost.User.SelectUserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class KeyScreenTest {

    /**
     * Stored account nodes use this address with its dots removed, so assertions compare against
     * USER_MAIL.replace(".", "") rather than the address itself.
     */
    private static final String USER_MAIL = "guest.one@mail.test";

    /**
     * Host uid of the running test; each test sets it from Fixture.host() before calling open,
     * otherwise final_path would carry null.
     */
    private String uid;

    private LockFunctionActivity open(String lockKey) {
        // lock_id is the lock's push key under uid/Locks and final_path is that host uid; the
        // screen is built from these two extras alone.
        Intent intent = new Intent().putExtra("lock_id", lockKey).putExtra("final_path", uid);
        // setup() runs create, start and resume; idle() then lets the database callbacks fill the
        // date, user and lock fields before any test reads them.
        LockFunctionActivity screen = Robolectric.buildActivity(LockFunctionActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Taps Make and returns the send dialog it opens. */
    private static Dialog make(LockFunctionActivity screen) {
        screen.findViewById(R.id.KEYcreate).performClick();
        // getLatestDialog returns whichever dialog opened last, so this is the send dialog only
        // when the lock has a user; without one it is the date-and-user dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(LockFunctionActivity screen) {
        // KeyText holds the code with its spaced separators, or the empty string before any code
        // is made.
        return ((TextView) screen.findViewById(R.id.KeyText)).getText().toString();
    }

    @Test
    public void makesACodeAndSendsItByClipboardSmsAppAndQr() {
        uid = Fixture.host();
        LockFunctionActivity screen = open(Fixture.lock(uid, "Gina Guest", USER_MAIL));
        Dialog send = make(screen);
        String code = shown(screen);
        // Four digit groups joined by space-dash-space; the code is also the failure message, so a
        // mismatch shows what appeared.
        assertTrue(code, code.matches("\\d{4} - \\d{4} - \\d{4} - \\d{4}"));

        send.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the code on the clipboard exactly as shown, separators included.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send.findViewById(R.id.smsButton).performClick();
        // SMS goes through a chooser, so the SMS intent itself is the chooser's EXTRA_INTENT;
        // reading it also removes it from the queue, leaving the queue clear for the QR check.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sms.getData().toString().startsWith("sms:0912345678?body="));
        // The body holds the code with spaces stripped but dashes kept: 1234 - 5678 - 9012 - 3456
        // becomes 1234-5678-9012-3456.
        assertTrue(sms.getData().toString().contains(code.replace(" ", "")));

        send.findViewById(R.id.appButton).performClick();
        // The app button writes to the database; idle() lets those writes land before they are
        // read back.
        idle();
        Map<?, ?> sent = (Map<?, ?>) value(uid + "/keys_send");
        Map<?, ?> userKeys = (Map<?, ?>) value(USER_MAIL.replace(".", "") + "/Keys");
        assertEquals(1, sent.size());
        // One push key is shared by the host's keys_send record and the user's Keys record, so
        // both maps hold the same single key.
        assertEquals(sent.keySet(), userKeys.keySet());
        Map<?, ?> entry = (Map<?, ?>) sent.values().iterator().next();
        assertEquals("Gina Guest", entry.get("username"));
        assertEquals(USER_MAIL.replace(".", ""), entry.get("useraccount"));
        String appKey = (String) entry.get("key");
        // Both records store the same key field, which is not the shown code, and the QR screen
        // receives that key.
        assertEquals(appKey, ((Map<?, ?>) userKeys.values().iterator().next()).get("key"));

        send.findViewById(R.id.qrcodeButton).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrcodeActivity.class.getName(), qr.getComponent().getClassName());
        // CellKey carries the stored app key and Lockname the lock's name.
        assertEquals(appKey, qr.getStringExtra("CellKey"));
        assertEquals("Room 1", qr.getStringExtra("Lockname"));
    }

    @Test
    public void withoutAUserMakeAsksForTheDatesAndTheUser() {
        uid = Fixture.host();
        // Null name and mail give a lock with no user.
        LockFunctionActivity screen = open(Fixture.lock(uid, null, null));
        Dialog shownDialog = make(screen);
        // An okButton marks the date-and-user dialog rather than the send dialog; no code is shown
        // and no keys_send node exists.
        assertNotNull(shownDialog.findViewById(R.id.okButton));
        assertEquals("", shown(screen));
        assertEquals(null, value(uid + "/keys_send"));
    }

    @Test
    public void aFreshLockGetsItsUserPickedThenMakesACode() {
        uid = Fixture.host();
        // One user in the host's list gives the picker a row 0 to tap; the lock itself starts with
        // no user.
        Fixture.user(uid, "Paul Picked", "paul@mail.test", "Guest");
        String lockKey = Fixture.lock(uid, null, null);
        LockFunctionActivity screen = open(lockKey);

        screen.findViewById(R.id.lockuserText).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the exact intent the screen started, so it receives the same
        // extras.
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, pick).setup().get();
        Fixture.row(picker.findViewById(R.id.user_list), 0).performClick();
        // Choosing a row finishes the picker; idle() then lets its write to the lock node land.
        assertTrue(picker.isFinishing());
        idle();

        // The lock node now copies the picked user's name, phone and mail, and the screen's user
        // text follows it, so Make goes straight to a code.
        Map<?, ?> lock = (Map<?, ?>) value(uid + "/Locks/" + lockKey);
        assertEquals("Paul Picked", lock.get("username"));
        assertEquals("0900", lock.get("userphone"));
        assertEquals("paul@mail.test", lock.get("usermail"));
        assertEquals("Paul Picked", ((TextView) screen.findViewById(R.id.lockuserText)).getText().toString());
        make(screen);
        assertTrue(shown(screen).matches("\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
    }

    @Test
    public void aMasterCodeAndLockIdWhoseChecksumFallsBelowZeroStillMakeACode() {
        uid = Fixture.host();
        String lock = Fixture.lock(uid, "Gina Guest", USER_MAIL);
        // These values are written before open so the screen reads them; the code must still come
        // out as four groups of four digits.
        ref(uid + "/Locks/" + lock).updateChildren(map("mastercode", "100000", "lockid", "0009"));
        LockFunctionActivity screen = open(lock);
        make(screen);
        assertTrue(shown(screen), shown(screen).matches("\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bothKeyScreensStartOnTheLocalDayWhereItIsNotTheUtcDay() {
        // The default zone is global to the JVM, so it is saved here and restored in finally.
        TimeZone saved = TimeZone.getDefault();
        // Epoch milliseconds modulo one day give the current UTC time of day. At 15:00 UTC msOfDay
        // is 54,000,000, so offset is 86,400,000 - 54,000,000 + 3,600,000 = 36,000,000 (UTC+10)
        // and local time is 01:00 the next day. At 03:00 UTC offset is -14,400,000 (UTC-4) and
        // local time is 23:00 the previous day.
        long msOfDay = System.currentTimeMillis() % 86400000L;
        // an hour past local midnight ahead of UTC, or an hour before it behind UTC
        long offset = msOfDay >= 43200000L ? 86400000L - msOfDay + 3600000L : -(msOfDay + 3600000L);
        // The offset lies between one and thirteen hours either way, well within int range; a
        // SimpleTimeZone with only a raw offset has no daylight saving.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
        try {
            uid = Fixture.host();
            String lock = Fixture.lock(uid, "Gina Guest", USER_MAIL);
            Calendar day = Calendar.getInstance();
            // today and tomorrow are formatted in the new default zone, so the local date differs
            // from the UTC date, and both screens must show these values in their start and end
            // fields.
            String today = new SimpleDateFormat("MM-dd").format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
            String tomorrow = new SimpleDateFormat("MM-dd").format(day.getTime());

            LockFunctionActivity screen = open(lock);
            assertEquals(today, text(screen, R.id.StartDateText));
            assertEquals(tomorrow, text(screen, R.id.EndDateText));
            // SettingCardActivity takes the same two extras and must follow the same local-day
            // rule.
            SettingCardActivity card = Robolectric.buildActivity(SettingCardActivity.class,
                    new Intent().putExtra("lock_id", lock).putExtra("final_path", uid)).setup().get();
            assertEquals(today, text(card, R.id.StartDateText));
            assertEquals(tomorrow, text(card, R.id.EndDateText));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private static void pickDate(LockFunctionActivity screen, int textId, int year, int month, int day) {
        // DatePicker months are zero-based, so callers pass 0 for January; the datetimeset button
        // confirms the picked date.
        screen.findViewById(textId).performClick();
        // The tap opens an alert dialog holding the date picker, fetched as the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month, day);
        dialog.findViewById(R.id.datetimeset).performClick();
    }

    /** Undoes Array2[Array1[x]] on each pair of six digits. */
    private static int halfHours(String six) {
        int[] a = SecurityArray.Array1(), b = SecurityArray.Array2();
        // undo inverts the composed lookup b[a[x]]; it starts at -1 so any value the composition
        // never hits stays negative and fails the check below. a needs 100 entries that index b,
        // and b's values must lie in 0..99, or the lookups throw.
        int[] undo = new int[100];
        java.util.Arrays.fill(undo, -1);
        for (int x = 0; x < 100; x++) {
            undo[b[a[x]]] = x;
        }
        for (int v : undo) {
            assertTrue("the tables are permutations of 0..99", v >= 0);
        }
        int result = 0;
        // Reads three two-digit pairs and builds a base-100 number: pairs that invert to 1, 23 and
        // 45 give 12345.
        for (int i = 0; i < 6; i += 2) {
            result = result * 100 + undo[Integer.parseInt(six.substring(i, i + 2))];
        }
        return result;
    }

    @Test
    public void theCodeCarriesTheChosenTimeWindow() {
        TimeZone saved = TimeZone.getDefault();
        // A fixed default zone keeps the picked dates and spinner hours independent of the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            uid = Fixture.host();
            LockFunctionActivity screen = open(Fixture.lock(uid, "Gina Guest", USER_MAIL));
            pickDate(screen, R.id.StartDateText, 2026, 0, 15);
            pickDate(screen, R.id.EndDateText, 2026, 0, 17);
            ((Spinner) screen.findViewById(R.id.StartSpinnerTime)).setSelection(9);
            ((Spinner) screen.findViewById(R.id.EndSpinnerTime)).setSelection(15);
            // Spinner positions 9 and 15 stand for the hours 9 and 15 that the expected
            // ZonedDateTime values use.
            make(screen);

            String[] n = shown(screen).split(" - ");
            // Reorders the sixteen digits so the first six carry the start and the next six the
            // end. From 1234 - 5678 - 9012 - 3456 it takes 234, 5 and 78, giving 234578; then 90,
            // 2 and 345, giving 902345; then the leftover digits 6, 1, 6, 1.
            String key = n[0].substring(1) + n[1].charAt(0) + n[1].substring(2) + n[2].substring(0, 2)
                    + n[2].charAt(3) + n[3].substring(0, 3)
                    + n[3].charAt(3) + n[2].charAt(2) + n[1].charAt(1) + n[0].charAt(0);
            // the dates are the lock's days, midnight in UTC+8
            long start = ZonedDateTime.of(2026, 1, 15, 9, 0, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
            long end = ZonedDateTime.of(2026, 1, 17, 15, 0, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
            // Both sides count whole half-hours of 1800 seconds from the fixed base second
            // 1420070400, and integer division drops any remainder; key digits 0-5 hold the start
            // and digits 6-11 the end.
            assertEquals((start - 1420070400) / 1800, halfHours(key.substring(0, 6)));
            assertEquals((end - 1420070400) / 1800, halfHours(key.substring(6, 12)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Runs the main looper until the mail's answer shows: a new dialog, or a toast. */
    private static void waitForTheMailer(Dialog before) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds, because the mail goes out
        // off the main thread and real time must pass before idle() can run its callback. It stops
        // as soon as a new dialog replaces before or any toast exists.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void mailPostsTheUsersAddressAndTheAppKeyToTheMailer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first send gets an empty JSON object with status 200,
        // the second gets a 500.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The mailer posts to the URL in this system property; finally clears it and shuts the
        // server down.
        System.setProperty("mailer.url", server.url("/api/sender/send").toString());
        try {
            uid = Fixture.host();
            LockFunctionActivity screen = open(Fixture.lock(uid, "Gina Guest", USER_MAIL));
            Dialog send = make(screen);
            // The payload carries the code with its separators removed.
            String code = shown(screen).replace(" - ", "");
            send.findViewById(R.id.mailButton).performClick();

            // Waits up to ten seconds for the request the click sent off the main thread.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/api/sender/send", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals(USER_MAIL, body.getString("to"));
            JSONObject data = body.getJSONObject("data");
            assertEquals("Gina Guest", data.getString("name"));
            assertEquals("Room 1", data.getString("lockname"));
            String kinfo = data.getString("kinfo");
            // kinfo is Base64 ciphertext between a fixed prefix and suffix, which are cut off by
            // their lengths before decoding.
            assertTrue(kinfo.startsWith(",quarefen") && kinfo.endsWith("strtail"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES in CBC mode with PKCS5 padding, keyed by EDkey.Key() and EDkey.IV() as UTF-8
            // bytes, opens the payload; with a wrong key the padding check usually throws.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EDkey.Key().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(EDkey.IV().getBytes(StandardCharsets.UTF_8)));
            String payload = new String(cipher.doFinal(Base64.getDecoder().decode(
                    kinfo.substring(",quarefen".length(), kinfo.length() - "strtail".length()))), StandardCharsets.UTF_8);
            // The plaintext must begin with ,key plus the code, then ,mpad plus a1b2c3, the value
            // SettingTest reads from the host's set_mc_text.
            assertTrue(payload, payload.startsWith(",key" + code + ",mpada1b2c3,"));
            waitForTheMailer(send);
            // Success replaces the send dialog with one holding okButton.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));

            // the mailer refuses: no success, a failure
            send = make(screen);
            // A new send dialog, answered by the second queued response, the 500.
            send.findViewById(R.id.mailButton).performClick();
            server.takeRequest(10, TimeUnit.SECONDS);
            waitForTheMailer(send);
            assertEquals("FAIL!\nThe mail was not sent.", ShadowToast.getTextOfLatestToast());
            // After a refusal no new dialog opens, so the send dialog is still the latest.
            assertSame(send, ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("mailer.url");
            server.shutdown();
        }
    }
}
