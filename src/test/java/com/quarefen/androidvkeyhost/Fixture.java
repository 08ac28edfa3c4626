package com.quarefen.androidvkeyhost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/** Test data: signed-in hosts, locks and users in the in-memory database, each test its own. */
public final class Fixture {

    public static final String PASSWORD = "secret1";
    private static int count;

    private Fixture() {
    }

    public static String newMail() {
        return "host" + (++count) + "x" + System.nanoTime() + "@mail.test";
    }

    /** Creates and signs in a host with the nodes sign-up writes; returns its uid. */
    public static String host() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(newMail(), PASSWORD);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> account = new HashMap<>();
        account.put("host_user_displayname", "Hanna Host");
        account.put("host_user_mail", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        account.put("host_user_notification_state", "open");
        account.put("msd", "a1b2c3");
        account.put("kingkey", "kingkey123");
        account.put("queenkey", "queenkey12");
        ref(uid + "/host_user_account").setValue(account);
        ref(uid + "/Lockquantity/quantity").setValue("1");
        ref(mailKey() + "/position").setValue(map("position_code", "ab12", "positionname", "Admin"));
        idle();
        return uid;
    }

    /** The signed-in user's mail without dots, as the app keys mail nodes. */
    public static String mailKey() {
        return FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".", "");
    }

    /** A lock with master code 123456 and lock id 1234, and a user when userMail is not null. */
    public static String lock(String uid, String userName, String userMail) {
        DatabaseReference lock = ref(uid + "/Locks").push();
        lock.setValue(map("lockname", "Room 1", "mastercode", "123456", "lockid", "1234", "locktype", "door", "areatype", "room"));
        if (userMail != null) {
            lock.updateChildren(map("username", userName, "userphone", "0912345678", "usermail", userMail));
        }
        idle();
        return lock.getKey();
    }

    public static String user(String uid, String name, String mail, String relation) {
        DatabaseReference user = ref(uid + "/Users").push();
        user.setValue(map("username", name, "userphone", "0900", "usermail", mail, "relation", relation, "position_code", "zz99"));
        idle();
        return user.getKey();
    }

    public static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value now stored at path: a String, a Map, or null. */
    public static Object value(String path) {
        final Object[] got = new Object[1];
        ref(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return got[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out at phone size and returns the view of one row. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
