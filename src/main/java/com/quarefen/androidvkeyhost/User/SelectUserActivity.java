package com.quarefen.androidvkeyhost.User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the users under the "final_path" extra; tapping one copies that user's name, phone and
 * mail onto the lock named by the "lock_id" extra, then closes the screen.
 */
public class SelectUserActivity extends AppCompatActivity{


    public static final int REG_REQ_CODE = 0x37;
    public static final int REG_RESULT_CODE = 0x38;

    private RecyclerView mUserList;
    private FirebaseRecyclerAdapter mUserAdapter;

    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseCurrentUser;
    private DatabaseReference mDatabaselock;
    private FirebaseAuth mAuth;

    private ProgressDialog mProgress;
    private ImageButton addLockBtn;
    private String mUserID;
    private String lock_id_key = null;
    private String final_path;


    private SelectUserActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_user);

        getSupportActionBar().setTitle("select guest");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Data Loading ...");
        mProgress.show();

        mContext = SelectUserActivity.this;

        mAuth = FirebaseAuth.getInstance();
        mUserID = mAuth.getCurrentUser().getUid();
        // Needs a signed-in user and a launching intent that carries extras. "lock_id" is the
        // child under <final_path>/Locks that a tap updates.
        lock_id_key = getIntent().getExtras().getString("lock_id");
        final_path = getIntent().getExtras().getString("final_path");

        // Users are read from, and lock details written to, the subtree of the lock's owner, the
        // "final_path" extra (the host uid, or the account's own uid for a host).
        mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");
        mDatabaselock = FirebaseDatabase.getInstance().getReference().child(final_path).child("Locks");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mUserList = findViewById(R.id.user_list);

        mUserList.setHasFixedSize(true);
        mUserList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onStart() {
        super.onStart();
        // FirebaseUI binds every child of <final_path>/Users to a LockItem row and keeps the list
        // live as children are added, changed or removed, until the screen stops.
        mUserAdapter = new FirebaseRecyclerAdapter<LockItem, UserViewHolder>(LockItem.class, R.layout.user_row, UserViewHolder.class, mDatabase) {
            @Override
            protected void onDataChanged() {
                // the users have loaded, also when there are none
                mProgress.dismiss();
            }

            @Override
            protected void populateViewHolder(UserViewHolder viewHolder, final LockItem model, int position) {
                mProgress.dismiss();


                viewHolder.setUsername(model.getUsername());
                viewHolder.setUsermail(model.getUsermail());

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Assign the selected user to the lock
                        Map<String, Object> map = new HashMap<>();
                        // updateChildren merges only these three fields into the lock node and
                        // leaves its other fields as they are.
                        map.put("username", model.getUsername());
                        map.put("userphone", model.getUserphone());
                        map.put("usermail", model.getUsermail());
                        mDatabaselock.child(lock_id_key).updateChildren(map);


                        // The SDK has already applied the write locally and queued it, so closing
                        // right away does not cancel it.
                        finish();
                    }
                });

            }
        };

        mUserList.setAdapter(mUserAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mUserAdapter.cleanup(); // the next start makes a new one
    }

    /**
     * FirebaseUI builds holders by reflection through the View constructor, so this class must
     * stay public and static.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        View mView;


        public UserViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }

        public void setUsername(String username) {
            TextView usernameText = mView.findViewById(R.id.usernameText);
            usernameText.setText(username);
        }
        public void setUsermail(String usermail) {
            TextView usermailText = mView.findViewById(R.id.usermailText);
            usermailText.setText(usermail);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.selectuser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the screen. The id still falls through to toolbar and the default
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        toolbar(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    public void toolbar(int i) {
        if (i == R.id.action_adduser) {
            startActivity(new Intent(this, AddUserActivity.class).putExtra("final_path", final_path));
        }

    }

}
