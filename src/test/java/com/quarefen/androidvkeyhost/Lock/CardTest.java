/*
 * Robolectric tests that drive the king/queen card, IR card and key screens with mock NFC tags,
 * each delivered as a new intent, and check the resulting toasts, log entries and generated codes.
 * Each test creates its own host and lock through Fixture. Tests idle the main looper after steps
 * so database callbacks and posted work run before the checks. The last test calls the static tech
 * check directly.
 */
package com.quarefen.androidvkeyhost.Lock;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.map;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.widget.TextView;

import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Tech numbers passed to Tag.createMockTag as the tag's tech list, with one extras bundle per
     * entry.
     */
    private static final int NFC_A = 1, NDEF = 6, NDEF_FORMATABLE = 7, MIFARE_ULTRALIGHT = 9;
    /**
     * The mock tag's id, passed both inside the tag and as the EXTRA_ID extra.
     */
    private static final byte[] TAG_ID = {0x04, 0x1A, (byte) 0xB2, 0x3C};

    /** A mock tag; an Ndef tech holds maxSize bytes. */
    private static Intent tagIntent(int maxSize, int... techs) {
        // Extras line up with techs by index. A tech other than NfcA or Ndef gets an empty bundle,
        // and maxSize is used only for an Ndef entry.
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            if (techs[i] == NFC_A) {
                extras[i].putShort("sak", (short) 0);
                extras[i].putByteArray("atqa", new byte[]{0x44, 0x00});
            } else if (techs[i] == NDEF) {
                extras[i].putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
                extras[i].putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
                extras[i].putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            }
        }
        Tag tag = Tag.createMockTag(TAG_ID, techs, extras, 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, TAG_ID);
    }

    private static <T extends Activity> void touch(ActivityController<T> screen, Intent tag) {
        // newIntent hands the tag to the already running screen through its onNewIntent; idling
        // afterwards lets the resulting toast post.
        screen.newIntent(tag);
        idle();
    }

    @Test
    public void kingCardMakesTheCodeAndWaitsForATag() {
        String uid = Fixture.host();
        Intent intent = new Intent().putExtra("lock_id", Fixture.lock(uid, null, null)).putExtra("final_path", uid);
        ActivityController<SettingCardActivity> screen = Robolectric.buildActivity(SettingCardActivity.class, intent).setup();
        idle();
        // KEYcreate fills KeyText with sixteen digits in four groups of four and opens the dialog
        // that waits for a tag.
        screen.get().findViewById(R.id.KEYcreate).performClick();
        String code = ((TextView) screen.get().findViewById(R.id.KeyText)).getText().toString();
        assertTrue(code, code.matches("\\d{4} - \\d{4} - \\d{4} - \\d{4}"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A tag with NfcA alone is rejected as unsupported. The capacity-40 tag passes the tech
        // check and fails with a toast that reports the capacity set in its Ndef extras.
        touch(screen, tagIntent(0, NFC_A));
        assertEquals("This tag type is not supported", ShadowToast.getTextOfLatestToast());
        touch(screen, tagIntent(40, NFC_A, NDEF, MIFARE_ULTRALIGHT));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("FAIL!"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Tag capacity is 40 bytes"));
    }

    @Test
    public void irCardMakesTheSettingCodeAndWaitsForATag() {
        String uid = Fixture.host();
        Intent intent = new Intent().putExtra("key_id", Fixture.lock(uid, null, null)).putExtra("final_path", uid);
        ActivityController<IRsettingActivity> screen = Robolectric.buildActivity(IRsettingActivity.class, intent).setup();
        idle();
        IRsettingActivity ir = screen.get();
        // The lock name comes from the database, looked up by the lock key sent as key_id.
        assertEquals("Room 1", ((TextView) ir.findViewById(R.id.locknameText)).getText().toString());
        // P2PHead is a ten-digit string, and GroupKey begins with it.
        assertTrue(ir.P2PHead, ir.P2PHead.matches("\\d{10}"));
        assertTrue(ir.GroupKey.startsWith(ir.P2PHead));

        ir.findViewById(R.id.irbtn).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Ultralight without an Ndef or NdefFormatable tech is rejected, in line with
        // supportedTechs below.
        touch(screen, tagIntent(0, NFC_A, MIFARE_ULTRALIGHT));
        assertEquals("This tag type is not supported", ShadowToast.getTextOfLatestToast());
        touch(screen, tagIntent(48, NFC_A, NDEF, MIFARE_ULTRALIGHT));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FAIL!"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Tag capacity is 48 bytes"));
    }

    @Test
    public void irCardDataTakesTheKeysThatArriveAfterTheLock() {
        String uid = Fixture.host();
        String lock = Fixture.lock(uid, null, null);
        Intent intent = new Intent().putExtra("key_id", lock).putExtra("final_path", uid);
        // The account node holding the keys is removed before the screen opens, so at the first
        // tap the data is absent and the screen answers with the loading toast.
        ref(uid + "/host_user_account").removeValue();
        ActivityController<IRsettingActivity> early = Robolectric.buildActivity(IRsettingActivity.class, intent).setup();
        idle();
        touch(early, tagIntent(48, NFC_A, NDEF, MIFARE_ULTRALIGHT));
        assertEquals("Data Loading ...", ShadowToast.getTextOfLatestToast());

        // keys long enough that a card without them would be blocks shorter
        ref(uid + "/host_user_account").setValue(map("msd", "a1b2c3", "kingkey", "k123456789012345678901234567890k",
                "queenkey", "q123456789012345678901234567890q"));
        // The keys are written only after the early screen exists, so this tests whether its
        // listener picks them up.
        idle();
        touch(early, tagIntent(48, NFC_A, NDEF, MIFARE_ULTRALIGHT));
        String earlyCard = ShadowToast.getTextOfLatestToast();
        ActivityController<IRsettingActivity> late = Robolectric.buildActivity(IRsettingActivity.class, intent).setup();
        idle();
        touch(late, tagIntent(48, NFC_A, NDEF, MIFARE_ULTRALIGHT));
        // The early and the freshly opened screen give the same FAIL toast, so the early screen's
        // card matches one built from data present at start.
        assertTrue(earlyCard, earlyCard.startsWith("FAIL!"));
        assertEquals(ShadowToast.getTextOfLatestToast(), earlyCard);
    }

    @Test
    public void aBlankTagGoesToFormattingOnTheKeyAndIrScreens() {
        String uid = Fixture.host();
        // Unlike the other tests, this lock is given a user through Fixture.lock.
        String lock = Fixture.lock(uid, "Gina Guest", "gina@mail.test");
        ActivityController<LockFunctionActivity> key = Robolectric.buildActivity(LockFunctionActivity.class,
                new Intent().putExtra("lock_id", lock).putExtra("final_path", uid)).setup();
        idle();
        key.get().findViewById(R.id.KEYcreate).performClick();
        // The key dialog's NFC button is pressed before the tag is delivered.
        ShadowDialog.getLatestDialog().findViewById(R.id.nfcButton).performClick();
        touch(key, tagIntent(0, NFC_A, NDEF_FORMATABLE, MIFARE_ULTRALIGHT));
        // A tag with NdefFormatable instead of Ndef takes the formatting path, counted by entries
        // under the formatTag log tag.
        assertEquals(1, ShadowLog.getLogsForTag("formatTag").size());

        ActivityController<IRsettingActivity> ir = Robolectric.buildActivity(IRsettingActivity.class,
                new Intent().putExtra("key_id", lock).putExtra("final_path", uid)).setup();
        idle();
        ir.get().findViewById(R.id.irbtn).performClick();
        touch(ir, tagIntent(0, NFC_A, NDEF_FORMATABLE, MIFARE_ULTRALIGHT));
        // ShadowLog keeps entries for the whole test, so the IR screen's format adds a second
        // entry instead of starting again at 1.
        assertEquals(2, ShadowLog.getLogsForTag("formatTag").size());
    }

    @Test
    public void supportedTechsNeedsUltralightNfcAAndNdef() {
        String ul = "android.nfc.tech.MifareUltralight", a = "android.nfc.tech.NfcA";
        // The check passes only when NfcA and MifareUltralight are both listed together with Ndef
        // or NdefFormatable. Dropping either of the first two, or offering MifareClassic instead
        // of an Ndef tech, fails it.
        assertTrue(LockFunctionActivity.supportedTechs(new String[]{a, ul, "android.nfc.tech.Ndef"}));
        assertTrue(LockFunctionActivity.supportedTechs(new String[]{a, ul, "android.nfc.tech.NdefFormatable"}));
        assertFalse(LockFunctionActivity.supportedTechs(new String[]{a, "android.nfc.tech.Ndef"}));
        assertFalse(LockFunctionActivity.supportedTechs(new String[]{ul, "android.nfc.tech.Ndef"}));
        assertFalse(LockFunctionActivity.supportedTechs(new String[]{a, ul, "android.nfc.tech.MifareClassic"}));
    }
}
