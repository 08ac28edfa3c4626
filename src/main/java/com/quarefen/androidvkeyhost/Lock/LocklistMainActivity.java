/*
 * Lists the locks of one database tree and keeps that choice live: a listener on the user's
 * position node picks the tree root, and each change of root tears down and rebuilds the quota
 * listener and the list adapter. The quota read from Lockquantity caps the add-lock menu item.
 * Every screen opened from a row, from the long-press dialog or from the menu, except settings and
 * BLE scan, gets the current root as final_path. onDestroy removes the position listener and
 * releases the tree's listeners.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;
import com.quarefen.androidvkeyhost.Setting.SearchFilterBle;
import com.quarefen.androidvkeyhost.Setting.SettingActivity;
import com.quarefen.androidvkeyhost.User.UserListMainActivity;

/**
 * Home screen after sign-in: the locks under final_path, which is the signed-in uid, or for a
 * Manager, Staff or Housekeeper the host uid in the position's path (as UserListMainActivity
 * chooses it; the string "null" counts as no path).
 */
public class LocklistMainActivity extends AppCompatActivity {

    private RecyclerView mLockList;
    private FirebaseAuth mAuth;
    private String mUserID, mUserMailKey;
    /**
     * Null until the first position callback. After that it is always set to either a host path or
     * mUserID.
     */
    private String final_path;
    /**
     * The lock cap from final_path/Lockquantity/quantity. It is 0 until that value arrives, and
     * also when the value is missing, which blocks adding any lock.
     */
    private int limitelock;
    private DatabaseReference positionRef, quotaRef;
    private ValueEventListener positionListener, quotaListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locklist_main);
        getSupportActionBar().setTitle("Locks");

        mLockList = findViewById(R.id.lock_list);
        mLockList.setLayoutManager(new LinearLayoutManager(this));

        mAuth = FirebaseAuth.getInstance();
        mUserID = mAuth.getCurrentUser().getUid();
        // Realtime Database keys cannot contain dots, so the mail is stripped of them to form its
        // node name.
        mUserMailKey = mAuth.getCurrentUser().getEmail().replace(".", "");

        positionRef = FirebaseDatabase.getInstance().getReference().child(mUserMailKey).child("position");
        positionListener = positionRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String positionname = (String) snapshot.child("positionname").getValue();
                String path = (String) snapshot.child("path").getValue();
                // The host path is used only when it is present, is not the text "null", and the
                // position is Manager, Staff or Housekeeper; otherwise the user's own uid is the
                // root. For example, positionname Admin with any path gives mUserID.
                String next = path != null && !"null".equals(path) && ("Manager".equals(positionname) | "Staff".equals(positionname) | "Housekeeper".equals(positionname))
                        ? path : mUserID;
                // the position node changes with its code too; the list is rebuilt only for a new tree
                if (!next.equals(final_path)) {
                    // On the first callback final_path is still null, so the comparison fails and
                    // the list is built once at start.
                    final_path = next;
                    getlocklist();
                }
            }

            // A cancelled read leaves the current tree and list as they are.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getlocklist() {
        // Must run before quotaRef and the adapter are replaced, because it reaches the old ones
        // through quotaRef and the list's current adapter.
        releaseListeners(); // those of the previous tree
        quotaRef = FirebaseDatabase.getInstance().getReference().child(final_path).child("Lockquantity");
        quotaListener = quotaRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String quantity = (String) snapshot.child("quantity").getValue();
                // The quantity is stored as a string; for example "1" gives a cap of 1.
                limitelock = quantity == null ? 0 : Integer.parseInt(quantity);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The adapter listens to final_path/Locks itself and keeps one row per child there;
        // releaseListeners calls its cleanup to stop that listening.
        FirebaseRecyclerAdapter<LockItem, LockViewHolder> mLock = new FirebaseRecyclerAdapter<LockItem, LockViewHolder>(
                LockItem.class, R.layout.lock_row, LockViewHolder.class,
                FirebaseDatabase.getInstance().getReference().child(final_path).child("Locks")) {
            @Override
            protected void populateViewHolder(LockViewHolder viewHolder, LockItem model, int position) {
                // Screens receive the row's database key, not the model's id field. It is captured
                // once per bind for the click handlers.
                final String lock_key = getRef(position).getKey();
                viewHolder.setLockname(model.getLockname());
                viewHolder.setMastercode(model.getMastercode());

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LocklistMainActivity.this, LockFunctionActivity.class);
                        intent.putExtra("lock_id", lock_key);
                        // final_path is read at click time, so a row clicked after a root change
                        // sends the new root.
                        intent.putExtra("final_path", final_path);
                        startActivity(intent);
                    }
                });

                viewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        cardDialog(lock_key);
                        return true;
                    }
                });
            }
        };
        mLockList.setAdapter(mLock);
    }

    /** Stops the quota listener and the list's adapter. */
    private void releaseListeners() {
        // quotaListener and the adapter are set together in getlocklist, so a non-null listener
        // means the list holds a FirebaseRecyclerAdapter to clean up. Before the first build there
        // is nothing to release.
        if (quotaListener != null) {
            quotaRef.removeEventListener(quotaListener);
            ((FirebaseRecyclerAdapter) mLockList.getAdapter()).cleanup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this listener stops any further rebuilds once the screen is gone.
        positionRef.removeEventListener(positionListener);
        releaseListeners();
    }

    private void cardDialog(final String lock_key) {
        new AlertDialog.Builder(this)
                .setTitle("Setting cards")
                .setItems(new String[]{"King / queen card", "IR setting card"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Item 0 opens the king/queen card screen, which takes the lock key as
                        // lock_id; item 1 opens the IR screen, which takes the same key as key_id.
                        if (which == 0) {
                            intent = new Intent(LocklistMainActivity.this, SettingCardActivity.class);
                            intent.putExtra("lock_id", lock_key);
                        } else {
                            intent = new Intent(LocklistMainActivity.this, IRsettingActivity.class);
                            intent.putExtra("key_id", lock_key);
                        }
                        intent.putExtra("final_path", final_path);
                        startActivity(intent);
                    }
                })
                .show();
    }

    public static class LockViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public LockViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setLockname(String lockname) {
            ((TextView) mView.findViewById(R.id.locknameText)).setText(lockname);
        }

        public void setMastercode(String mastercode) {
            ((TextView) mView.findViewById(R.id.mastercodeText)).setText(mastercode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locklist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.action_addlock) {
            // the list's adapter holds one row per lock under final_path/Locks
            int lockcount = mLockList.getAdapter() == null ? 0 : mLockList.getAdapter().getItemCount();
            // With a cap of 1 and one lock, 1 >= 1 blocks the add and shows "Lock limit reached: 1
            // lock(s)."
            if (lockcount >= limitelock) {
                Toast.makeText(this, "Lock limit reached: " + limitelock + " lock(s).", Toast.LENGTH_LONG).show();
                return true;
            }
            intent = new Intent(this, AddLockActivity.class);
        } else if (id == R.id.action_users) {
            intent = new Intent(this, UserListMainActivity.class);
        } else if (id == R.id.action_keylog) {
            intent = new Intent(this, Vkeylogs.class);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.action_blescan) {
            startActivity(new Intent(this, SearchFilterBle.class));
            return true;
        }
        // Only the add-lock, users and key-log items reach this point, and each carries the
        // current root.
        if (intent != null) {
            intent.putExtra("final_path", final_path);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
