/*
 * Tests the lock list and the screens it opens, under Robolectric. It covers adding a lock through
 * AddLockActivity and seeing it as a row, each menu and long-press route, the QR screen's image,
 * and how a staff account reads its host's tree. Routes are checked by the component and extras of
 * the next started intent, which getNextStartedActivity removes from the queue as it reads it.
 * Database writes are followed by idle() so listeners update the list before rows are read. The
 * staff test keeps old adapters to check that a list stops following a tree once its source
 * changes or the screen is destroyed.
 */
package com.quarefen.androidvkeyhost.Lock;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.map;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.SearchFilterBle;
import com.quarefen.androidvkeyhost.Setting.SettingActivity;
import com.quarefen.androidvkeyhost.User.UserListMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LockListTest {

    /**
     * Clicks a menu item and names the screen it started, or returns null when the click started
     * nothing, as when the lock quota refuses.
     */
    private static String started(LocklistMainActivity list, int menuItem) {
        shadowOf(list).clickMenuItem(menuItem);
        Intent next = shadowOf(list).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void newAccountAddsOneLockWithinItsQuotaAndOpensItsKeyScreen() {
        String uid = Fixture.host();
        // The new host has no locks yet, so the first add is within its quota.
        LocklistMainActivity list = Robolectric.buildActivity(LocklistMainActivity.class).setup().get();
        idle();

        shadowOf(list).clickMenuItem(R.id.action_addlock);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddLockActivity.class.getName(), next.getComponent().getClassName());
        // The host uid travels as final_path, so AddLockActivity writes under that tree.
        assertEquals(uid, next.getStringExtra("final_path"));

        AddLockActivity adder = Robolectric.buildActivity(AddLockActivity.class, next).setup().get();
        ((EditText) adder.findViewById(R.id.locknameText)).setText("Room 7");
        ((EditText) adder.findViewById(R.id.mastercodeText)).setText("654321");
        ((EditText) adder.findViewById(R.id.lockidText)).setText("42");
        adder.findViewById(R.id.saveBtn).performClick();
        // A valid save finishes the adder; idle() lets the write and the list's update land.
        assertTrue(adder.isFinishing());
        idle();

        Map<?, ?> locks = (Map<?, ?>) value(uid + "/Locks");
        assertEquals(1, locks.size());
        String key = (String) locks.keySet().iterator().next();
        Map<?, ?> lock = (Map<?, ?>) locks.get(key);
        assertEquals("Room 7", lock.get("lockname"));
        assertEquals("654321", lock.get("mastercode"));
        assertEquals("42", lock.get("lockid"));
        // Each lock stores its own push key in id, the same key the row later sends as lock_id.
        assertEquals(key, lock.get("id"));

        RecyclerView rows = list.findViewById(R.id.lock_list);
        // Fixture.row gives the laid-out view at position 0 of the RecyclerView.
        android.view.View row = Fixture.row(rows, 0);
        assertEquals("Room 7", ((TextView) row.findViewById(R.id.locknameText)).getText().toString());
        row.performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(LockFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(key, next.getStringExtra("lock_id"));
        assertEquals(uid, next.getStringExtra("final_path"));

        // the quota of sign-up is one lock
        assertNull(started(list, R.id.action_addlock));
        // With one lock already stored, the add item starts nothing and a toast names the limit.
        assertEquals("Lock limit reached: 1 lock(s).", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAndLongPressReachEachScreenWithFinalPath() {
        String uid = Fixture.host();
        // One lock gives the list a row to long-press.
        Fixture.lock(uid, null, null);
        LocklistMainActivity list = Robolectric.buildActivity(LocklistMainActivity.class).setup().get();
        idle();
        // Each menu item starts its own screen, and every call removes the intent it reads.
        assertEquals(UserListMainActivity.class.getName(), started(list, R.id.action_users));
        assertEquals(Vkeylogs.class.getName(), started(list, R.id.action_keylog));
        assertEquals(SettingActivity.class.getName(), started(list, R.id.action_settings));
        assertEquals(SearchFilterBle.class.getName(), started(list, R.id.action_blescan));

        Fixture.row(list.findViewById(R.id.lock_list), 0).performLongClick();
        // Item 1 of the long-press list opens IRsettingActivity, which also gets the host uid as
        // final_path.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(IRsettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("final_path"));
    }

    @Test
    public void staffWorkInTheirHostsTree() {
        String hostUid = Fixture.host();
        Fixture.lock(hostUid, null, null);
        // A second Fixture.host() call leaves a different account current; its position node then
        // names the first host's uid as its path.
        Fixture.host();
        ref(Fixture.mailKey() + "/position").updateChildren(map("positionname", "Staff", "path", hostUid));
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<LocklistMainActivity> screen = Robolectric.buildActivity(LocklistMainActivity.class).setup();
        LocklistMainActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.lock_list);
        Fixture.row(rows, 0).performClick();
        // The staff's row opens with the host's uid as final_path, because the list reads the
        // host's Locks.
        assertEquals(hostUid, shadowOf(list).getNextStartedActivity().getStringExtra("final_path"));
        // The adapter bound to the host's tree is kept to check later that it stops following that
        // tree.
        RecyclerView.Adapter<?> hostRows = rows.getAdapter();

        // a position unlinked from its host holds the string "null": the list is the staff's own
        ref(Fixture.mailKey() + "/position").updateChildren(map("path", "null"));
        // After idle() the screen has switched trees, so the users item passes the staff's own
        // uid.
        idle();
        shadowOf(list).clickMenuItem(R.id.action_users);
        String ownUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(ownUid, shadowOf(list).getNextStartedActivity().getStringExtra("final_path"));

        // the host's rows no longer follow the host's tree, and a closed list follows none
        Fixture.lock(hostUid, null, null);
        // The kept host adapter still counts one row after the host gains a second lock.
        assertEquals(1, hostRows.getItemCount());
        RecyclerView.Adapter<?> ownRows = rows.getAdapter();
        // Destroying the screen must also stop the current adapter: a lock added to the own tree
        // leaves it at zero rows.
        screen.pause().stop().destroy();
        Fixture.lock(ownUid, null, null);
        assertEquals(0, ownRows.getItemCount());
    }

    @Test
    public void addLockWithoutMasterCodeSavesNothing() {
        String uid = Fixture.host();
        Intent intent = new Intent().putExtra("final_path", uid);
        // The master code field is left empty.
        AddLockActivity adder = Robolectric.buildActivity(AddLockActivity.class, intent).setup().get();
        ((EditText) adder.findViewById(R.id.locknameText)).setText("Room 7");
        ((EditText) adder.findViewById(R.id.lockidText)).setText("42");
        adder.findViewById(R.id.saveBtn).performClick();
        assertEquals("Enter master code!", ShadowToast.getTextOfLatestToast());
        // No Locks node is written.
        assertNull(value(uid + "/Locks"));
    }

    @Test
    public void qrScreenShowsACodeThatDecodesToTheKey() throws Exception {
        // The key string, lock name and start and end texts arrive as extras; only the name and
        // the image are checked.
        Intent intent = new Intent().putExtra("Lockname", "Room 1").putExtra("CellKey", ",quarefenQUJD+/=strtail")
                .putExtra("Startdate", "2026  12-17  12:00").putExtra("Enddate", "2026  12-18  12:00");
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get();
        assertEquals("Room 1", ((TextView) qr.findViewById(R.id.locknameText)).getText().toString());
        // The drawable must be a BitmapDrawable; its ARGB pixels feed ZXing, which binarizes them
        // and decodes the QR code.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The decoded text must equal CellKey exactly; if no code is found, decode throws and the
        // test fails.
        assertEquals(",quarefenQUJD+/=strtail", new QRCodeReader().decode(image).getText());
    }
}
