/*
 * Exercises SettingActivity on a Fixture host account: showing the name, set_mc_text and position
 * code, renaming, the notification switch and log-out. It then checks that a destroyed screen
 * stops listening. It also drives SearchFilterBle with Robolectric's Bluetooth shadows: a filtered
 * scan starts with the screen, and destroying the screen ends it, including after Bluetooth was
 * switched off mid-scan. The adapter is turned on through its shadow before each screen is built,
 * because the scan starts during setup.
 */
package com.quarefen.androidvkeyhost.Setting;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.ref;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.Login.MainActivity;
import com.quarefen.androidvkeyhost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowAndEditTheAccountThenLogOut() {
        String uid = Fixture.host();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        // idle() lets the account and position listeners fill the texts.
        idle();
        assertEquals("Hanna Host", text(screen, R.id.usernametext));
        assertEquals("a1b2c3", text(screen, R.id.set_mc_text));
        // These three values come from the tree Fixture.host builds.
        assertEquals("ab12", text(screen, R.id.position_text));

        screen.findViewById(R.id.editusernamebtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editnameText)).setText("Hanna Renamed");
        // OK writes the new name to the account; idle() lets the write and the listener's update
        // land before both are checked.
        dialog.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals("Hanna Renamed", value(uid + "/host_user_account/host_user_displayname"));
        assertEquals("Hanna Renamed", text(screen, R.id.usernametext));

        Switch notification = screen.findViewById(R.id.notification_switch);
        notification.performClick();
        idle();
        // One click turns the switch off and stores close as the notification state.
        assertFalse(notification.isChecked());
        assertEquals("close", value(uid + "/host_user_account/host_user_notification_state"));

        screen.findViewById(R.id.logoutbtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Log-out signs out and starts MainActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // once closed, the screen no longer follows the account or writes the switch back
        String mailKey = ((String) Fixture.value(uid + "/host_user_account/host_user_mail")).replace(".", "");
        controller.pause().stop().destroy();
        // After destroy, writes to the notification state and position code must leave the switch
        // off and the old code shown.
        ref(uid + "/host_user_account/host_user_notification_state").setValue("open");
        ref(mailKey + "/position/position_code").setValue("zz00");
        idle();
        assertFalse(notification.isChecked());
        assertEquals("ab12", text(screen, R.id.position_text));
    }

    @Test
    public void bleScanLooksForTheLocksName() {
        Context context = RuntimeEnvironment.getApplication();
        // Powering the adapter on through its shadow lets SearchFilterBle start scanning during
        // setup.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Robolectric.buildActivity(SearchFilterBle.class).setup();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner.getActiveScans();
        assertEquals(1, scans.size());
        // The single active scan filters on one device name.
        assertEquals("Cellbedell_444111", scans.get(0).scanFilters().get(0).getDeviceName());
    }

    @Test
    public void bleScanEndsWithTheScreenAndBearsBluetoothOff() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        ActivityController<SearchFilterBle> screen = Robolectric.buildActivity(SearchFilterBle.class).setup();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Destroying the screen stops its scan.
        screen.pause().stop().destroy();
        assertEquals(0, scanner.getActiveScans().size());

        // switched off while scanning (no BLE-only scanning either), then the screen closes
        screen = Robolectric.buildActivity(SearchFilterBle.class).setup();
        // With BLE-only scanning unavailable, turning the adapter off while the screen scans must
        // not make the later destroy throw.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        screen.pause().stop().destroy();
        // off from the start: nothing to scan with
        Robolectric.buildActivity(SearchFilterBle.class).setup().pause().stop().destroy();
    }
}
