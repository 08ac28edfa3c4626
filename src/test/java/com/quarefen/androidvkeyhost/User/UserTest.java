/*
 * Exercises the user screens under Robolectric: the list that filters and deletes, the add screen,
 * the picker that gives a lock a user, and the edit screen. Each test makes a fresh host with
 * Fixture.host(), passes its key to the screen in the intent, and acts through clicks, spinner
 * picks and typed text. It then checks the stored tree with value and the shown rows through the
 * adapter, and each such check follows an idle() call. Several tests also close or stop a screen,
 * change data and check the screen no longer reacts.
 */
package com.quarefen.androidvkeyhost.User;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.map;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Reads the text of one view in a row; an id that is not in the row gives null and then a
     * NullPointerException, and one that is not a TextView gives a ClassCastException, so the test
     * fails either way.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void userListFiltersByTypeSearchesByNameAndDeletesOnLongPress() {
        String uid = Fixture.host();
        Fixture.user(uid, "Gina Guest", "gina@mail.test", "Guest");
        // Only the Staff user's key is kept, since that is the record the long press deletes at
        // the end.
        String staff = Fixture.user(uid, "Stan Staff", "stan@mail.test", "Staff");
        Fixture.user(uid, "Mark Manager", "mark@mail.test", "Manager");
        UserListMainActivity list = Robolectric.buildActivity(UserListMainActivity.class,
                new Intent().putExtra("final_path", uid)).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.lock_list);
        Fixture.row(rows, 2); // rows wrap their content, so all three show on one screen
        // All three users are listed before any filter, so each later count of one comes from a
        // filter, not from missing data.
        assertEquals(3, rows.getAdapter().getItemCount());

        ((Spinner) list.findViewById(R.id.UserTypespinner)).setSelection(2);
        // Position 2 of the type spinner, applied by the type button, leaves only the Staff row;
        // position 2 also gives Staff when adding a user further down.
        list.findViewById(R.id.searchbtn).performClick();
        android.view.View row = Fixture.row(rows, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Stan Staff", text(row, R.id.usernameText));
        assertEquals("Staff", text(row, R.id.typetext));

        ((EditText) list.findViewById(R.id.search_field)).setText("Mar");
        // The name search has its own button; "Mar" matches only Mark Manager, and had the Staff
        // filter stayed on no row would match, so the search starts again from all three users.
        list.findViewById(R.id.search_btn).performClick();
        row = Fixture.row(rows, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("mark@mail.test", text(row, R.id.usermailText));

        ((EditText) list.findViewById(R.id.search_field)).setText("");
        ((Spinner) list.findViewById(R.id.UserTypespinner)).setSelection(2);
        // The search text is cleared and the Staff filter applied again so that row 0 is Stan
        // before the long press.
        list.findViewById(R.id.searchbtn).performClick();
        Fixture.row(rows, 0).performLongClick();
        // The long press opens a dialog whose delete button removes the pressed row's record.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteuserBtn).performClick();
        idle();
        // Stan's record is gone, the other two users remain, and the filtered list, which held
        // only Stan, is now empty.
        assertNull(value(uid + "/Users/" + staff));
        assertEquals(2, ((Map<?, ?>) value(uid + "/Users")).size());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void userListWaitsForItsLookupsAndStopsListeningWhenClosed() {
        String uid = Fixture.host();
        Intent intent = new Intent().putExtra("final_path", uid);
        // create() alone leaves the screen before start and before its data has come; the two
        // clicks pass only if both buttons cope with that.
        UserListMainActivity early = Robolectric.buildActivity(UserListMainActivity.class, intent).create().get();
        early.findViewById(R.id.searchbtn).performClick();
        early.findViewById(R.id.search_btn).performClick();

        ActivityController<UserListMainActivity> list = Robolectric.buildActivity(UserListMainActivity.class, intent).setup();
        idle();
        RecyclerView rows = list.get().findViewById(R.id.lock_list);
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        // Had the closed screen still been listening, the write after destroy could put a new
        // adapter in place; assertSame checks the one shown before closing is still there.
        list.pause().stop().destroy();
        ref(Fixture.mailKey() + "/position/position_code").setValue("zz00");
        idle();
        assertSame(shown, rows.getAdapter());
    }

    /**
     * Fills and saves the add form with a fixed phone; type is the spinner index, where 0 gives
     * Guest and 2 gives Staff in the tests below. isFinishing shows the form accepted the input
     * and closed itself.
     */
    private static void addUser(Intent intent, String name, String mail, int type) {
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.usernameText)).setText(name);
        ((EditText) add.findViewById(R.id.userphone)).setText("0911");
        ((EditText) add.findViewById(R.id.usermailText)).setText(mail);
        ((Spinner) add.findViewById(R.id.UserTypespinner)).setSelection(type);
        add.findViewById(R.id.saveBtn).performClick();
        assertTrue(add.isFinishing());
        idle();
    }

    @Test
    public void addedGuestLandsUnderUsersAndStaffGetLinkedToTheHost() {
        String uid = Fixture.host();
        Intent intent = new Intent().putExtra("final_path", uid);
        addUser(intent, "Gina Guest", "gina.g@mail.test", 0);
        Map<?, ?> users = (Map<?, ?>) value(uid + "/Users");
        // The host starts with no users, so the only value under Users is the new guest.
        Map<?, ?> guest = (Map<?, ?>) users.values().iterator().next();
        assertEquals("Gina Guest", guest.get("username"));
        assertEquals("gina.g@mail.test", guest.get("usermail"));
        assertEquals("Guest", guest.get("relation"));
        assertNull(value("gina.g@mail.test".replace(".", "") + "/position"));

        addUser(intent, "Stan Staff", "stan.s@mail.test", 2);
        assertEquals(2, ((Map<?, ?>) value(uid + "/Users")).size());
        // A Staff user adds a second Users entry and also a position node under its mail key that
        // points back at the host's uid.
        Map<?, ?> position = (Map<?, ?>) value("stan.s@mail.test".replace(".", "") + "/position");
        assertEquals(uid, position.get("path"));
        assertEquals("Staff", position.get("positionname"));
    }

    @Test
    public void pickerAddUserOpensTheAddScreenForTheSameTree() {
        String uid = Fixture.host();
        // The picker takes the lock's key as lock_id and the host's root as final_path.
        Intent intent = new Intent().putExtra("lock_id", Fixture.lock(uid, null, null)).putExtra("final_path", uid);
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
        shadowOf(picker).clickMenuItem(R.id.action_adduser);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), next.getComponent().getClassName());
        // The intent the menu item started is reused as is, so the new user being found under this
        // host shows it carried the same final_path.
        addUser(next, "Paul New", "paul.n@mail.test", 0);
        Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) value(uid + "/Users")).values().iterator().next();
        assertEquals("Paul New", user.get("username"));
    }

    @Test
    public void aStoppedPickerStopsListeningAndListsAgainOnItsNextStart() {
        String uid = Fixture.host();
        Fixture.user(uid, "Gina Guest", "gina@mail.test", "Guest");
        Intent intent = new Intent().putExtra("lock_id", Fixture.lock(uid, null, null)).putExtra("final_path", uid);
        ActivityController<SelectUserActivity> picker = Robolectric.buildActivity(SelectUserActivity.class, intent).setup();
        idle();
        RecyclerView rows = picker.get().findViewById(R.id.user_list);
        RecyclerView.Adapter<?> first = rows.getAdapter();
        assertEquals(1, first.getItemCount());
        // After stop, a user added later must not reach the adapter made at the first start, which
        // still counts one.
        picker.pause().stop();
        Fixture.user(uid, "Paul Added", "paul.a@mail.test", "Guest");
        idle();
        assertEquals(1, first.getItemCount());
        // The adapter is read again from the view because the started screen may have set a new
        // one; it now lists both users.
        picker.restart().start().resume();
        idle();
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void staffPickTheHostsUserForTheHostsLock() {
        String hostUid = Fixture.host();
        Fixture.user(hostUid, "Paul Picked", "paul.p@mail.test", "Guest");
        String lockKey = Fixture.lock(hostUid, null, null);
        // A second host is made after the lock, and its uid is dropped; the intent still names the
        // first host, so the pick must use the path passed in.
        Fixture.host();
        Intent intent = new Intent().putExtra("lock_id", lockKey).putExtra("final_path", hostUid);
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
        // Row 0 is the only user, and tapping it writes that user's name into the lock's username
        // field.
        Fixture.row(picker.findViewById(R.id.user_list), 0).performClick();
        idle();
        assertEquals("Paul Picked", value(hostUid + "/Locks/" + lockKey + "/username"));
    }

    @Test
    public void editingAManagerAddedWithoutAnAccountAsksForTheCode() {
        String uid = Fixture.host();
        String key = Fixture.user(uid, "Mark Manager", "mark.m@mail.test", "Manager");
        ref("markm@mailtest/position").setValue(map("positionname", "Manager", "path", uid));
        // The editor's own position name, the user's key and the host's root as
        // final_position_path.
        Intent intent = new Intent().putExtra("final_position_name", "Admin").putExtra("key_id", key).putExtra("final_position_path", uid);
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
        idle();
        ImageView check = edit.findViewById(R.id.p_code_image);
        // The code mark starts as new_in_icon10, and in the test below turns to new_in_icon9 once
        // the code is entered and saved.
        assertEquals(R.drawable.new_in_icon10, shadowOf(check.getDrawable()).getCreatedFromResId());
        edit.findViewById(R.id.editusertypebtn).performClick();
        // For this user the type button opens a dialog with a code field.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit_codeText) != null);
    }

    @Test
    public void editUserSavesNameAndPhoneAndTakesTheMailNodesPositionCode() {
        String uid = Fixture.host();
        String key = Fixture.user(uid, "Stan Staff", "stan.e@mail.test", "Staff");
        // The mail node holds code m123, the one typed into the dialog below.
        ref("stane@mailtest/position").setValue(map("position_code", "m123", "positionname", "Staff", "path", uid));
        Intent intent = new Intent().putExtra("final_position_name", "Admin").putExtra("key_id", key).putExtra("final_position_path", uid);
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
        idle();
        ImageView check = edit.findViewById(R.id.p_code_image);
        assertEquals(R.drawable.new_in_icon10, shadowOf(check.getDrawable()).getCreatedFromResId());

        edit.findViewById(R.id.p_code_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_codeText)).setText("m123");
        dialog.findViewById(R.id.okButton).performClick();
        idle();
        // Confirming the code copies it into the user's own record and switches the mark.
        assertEquals("m123", value(uid + "/Users/" + key + "/position_code"));
        assertEquals(R.drawable.new_in_icon9, shadowOf(check.getDrawable()).getCreatedFromResId());

        ((EditText) edit.findViewById(R.id.usernameText)).setText("Stan Renamed");
        ((EditText) edit.findViewById(R.id.userphoneText)).setText("0977");
        edit.findViewById(R.id.saveBtn).performClick();
        idle();
        Map<?, ?> user = (Map<?, ?>) value(uid + "/Users/" + key);
        assertEquals("Stan Renamed", user.get("username"));
        assertEquals("0977", user.get("userphone"));
        // Saving writes the new name and phone and leaves relation Staff, which the form does not
        // change.
        assertEquals("Staff", user.get("relation"));
    }

    @Test
    public void editUserBearsEarlyTapsAndARemovedRecordAndStopsListeningWhenClosed() {
        String uid = Fixture.host();
        String key = Fixture.user(uid, "Stan Staff", "stan.t@mail.test", "Staff");
        Intent intent = new Intent().putExtra("final_position_name", "Admin").putExtra("key_id", key).putExtra("final_position_path", uid);
        // A screen that is only created: the code button answers with a toast, and the type button
        // still opens the code dialog, neither failing without data.
        EditUserActivity early = Robolectric.buildActivity(EditUserActivity.class, intent).create().get();
        early.findViewById(R.id.p_code_btn).performClick();
        assertEquals("Please check mail is generated.", ShadowToast.getTextOfLatestToast());
        early.findViewById(R.id.editusertypebtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit_codeText) != null);

        ActivityController<EditUserActivity> edit = Robolectric.buildActivity(EditUserActivity.class, intent).setup();
        idle();
        ref(uid + "/Users/" + key).removeValue();
        idle();
        // Removing the record while the screen is open clears the name field instead of failing.
        assertEquals("", ((EditText) edit.get().findViewById(R.id.usernameText)).getText().toString());

        ref(uid + "/Users/" + key).setValue(map("username", "Back Again", "usermail", "stan.t@mail.test", "position_code", "zz99"));
        idle();
        // Writing the record back fills the field again, so the screen keeps listening after a
        // removal.
        assertEquals("Back Again", ((EditText) edit.get().findViewById(R.id.usernameText)).getText().toString());
        edit.pause().stop().destroy();
        ref(uid + "/Users/" + key + "/username").setValue("After Close");
        idle();
        // After destroy, a later write leaves the field as it was.
        assertEquals("Back Again", ((EditText) edit.get().findViewById(R.id.usernameText)).getText().toString());
    }
}
