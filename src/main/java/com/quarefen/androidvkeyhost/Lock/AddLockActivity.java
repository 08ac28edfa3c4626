/*
 * Collects a lock's fields from a form and writes them as one LockItem under the Locks child of
 * the tree named by the final_path extra, then closes the screen. The save button runs the checks
 * and the write. The up arrow only closes the screen.
 */
package com.quarefen.androidvkeyhost.Lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

/**
 * Adds one lock under <final_path>/Locks, keyed by a push key that is also stored as its id.
 */
public class AddLockActivity extends AppCompatActivity {

    private EditText locknameText, mastercodeText, lockidText, locktypeText, areatypeText;
    /**
     * Points at final_path/Locks once onCreate has run; saveLock depends on it being set.
     */
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lock);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add lock");

        // The caller passes its chosen tree root here; LocklistMainActivity sends either the
        // signed-in uid or a host's path.
        String final_path = getIntent().getExtras().getString("final_path");
        mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Locks");

        locknameText = findViewById(R.id.locknameText);
        mastercodeText = findViewById(R.id.mastercodeText);
        lockidText = findViewById(R.id.lockidText);
        locktypeText = findViewById(R.id.locktypeText);
        areatypeText = findViewById(R.id.areatypeText);

        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLock();
            }
        });
    }

    private void saveLock() {
        String lockname = locknameText.getText().toString().trim();
        String mastercode = mastercodeText.getText().toString().trim();
        String lockid = lockidText.getText().toString().trim();

        // The three checks run in order and stop at the first empty field, so with all three blank
        // only "Enter lock name!" shows. Trimming first means a field holding only spaces counts
        // as empty.
        if (TextUtils.isEmpty(lockname)) {
            Toast.makeText(getApplicationContext(), "Enter lock name!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mastercode)) {
            Toast.makeText(getApplicationContext(), "Enter master code!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lockid)) {
            Toast.makeText(getApplicationContext(), "Enter lock id!", Toast.LENGTH_SHORT).show();
            return;
        }

        // push() makes a new unique key on the client without a round trip. The same key names the
        // child and fills the item's id, so for locks added here the database key and the stored
        // id match.
        String lock_key = mDatabase.push().getKey();
        LockItem item = new LockItem();
        item.setid(lock_key);
        item.setLockname(lockname);
        item.setMastercode(mastercode);
        item.setLockid(lockid);
        // Lock type and area type are not checked and may be stored as empty strings.
        item.setlocktype(locktypeText.getText().toString().trim());
        item.setareatype(areatypeText.getText().toString().trim());
        // The write is not awaited: the screen closes at once, and the list screen shows the new
        // lock when its adapter receives it.
        mDatabase.child(lock_key).setValue(item);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
