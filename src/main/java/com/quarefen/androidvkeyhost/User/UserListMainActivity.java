/*
 * Lists the user records under a database tree chosen from the signed-in account's position, and
 * lets the user filter, open, add or delete them. onCreate listens on the account's own node,
 * keyed by its mail address; its position decides which tree is shown (the "final_path" extra for
 * Housekeeper, Staff or Manager, otherwise the account's uid) and how large the lock quota is. A
 * second, live listener on that tree's Lockquantity node sets final_path and mDatabase, then
 * builds the full list. The search buttons rebuild the list as a relation filter or a username
 * prefix search; each builder swaps adapters through releaseList. Tapping a row opens
 * EditUserActivity, and a long press offers deletion through mDatabase.
 */
package com.quarefen.androidvkeyhost.User;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.Lock.AddLockActivity;
import com.quarefen.androidvkeyhost.Login.loginActivity;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

/**
 * Registered as a click listener, it opens AddLockActivity for a result.
 */
public class UserListMainActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REG_REQ_CODE = 0x37;
    public static final int REG_RESULT_CODE = 0x38;

    private RecyclerView mUserList;

    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseCurrentUser;

    private FirebaseAuth mAuth;

    private ProgressDialog mProgress;
    private ImageButton addLockBtn;
    private ImageButton searchbtn;
    private String mUserID;
    private String mUserMail;
    private String searchText,getfinal_path,positionname,mUserMailKey,quantitylimite;


    /**
     * Only final_usertype starts as the empty string; the other three start null, and the search
     * handlers rely on final_path being null until a quota listener has chosen the tree.
     */
    private String pathString,final_path,final_pathhost,final_usertype = "";
    /**
     * limitelock is the lock quota for the chosen position: 1000 for staff positions, otherwise
     * the stored quantity. Both ints are 0 until a quota listener has answered.
     */
    private int limitelock,limitAtStart;

    private DatabaseReference limiteDatabase ,mdatabaseposition;
    private DatabaseReference quotaRef;
    /**
     * Only one quota listener is meant to be live at a time; quotaRef is the node it is attached
     * to, so removal must use the matching pair.
     */
    private ValueEventListener positionListener, quotaListener;

    private EditText mSearchField;
    private ImageButton mSearchBtn;
    private Spinner UserTypespinner;
    private SearchView sv;

    /**
     * The relation value the list is filtered by; "All" means the unfiltered list from
     * getuserlist.
     */
    private String userType = "All";

    private ArrayAdapter<String> adapter;
    private int index;


    /**
     * Hands out the shared FirebaseDatabase, turning on disk persistence the first time this
     * helper is asked. Firebase requires setPersistenceEnabled before the instance is used for
     * anything else.
     */
    public class DatabaseUtility {

        private FirebaseDatabase database;

        public FirebaseDatabase getDatabase() {

            if (database == null) {
                database = FirebaseDatabase.getInstance();
                database.setPersistenceEnabled(true);
            }

            return database;
        }

    }
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list_main);
        DatabaseUtility databaseUtility = new DatabaseUtility();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asks for coarse location at runtime when it is not already granted, under request code
        // 1.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION);
        }

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Data Loading ...");
        // Dismissed by whichever list builder runs first, or by its first bound row.
        mProgress.show();
        mSearchField = findViewById(R.id.search_field);
        mSearchBtn = findViewById(R.id.search_btn);

        // The tree handed in by the launching screen; used for the quota whenever the account has
        // a position path, and as the listed tree for staff positions.
        getfinal_path = getIntent().getExtras().getString("final_path");
        System.out.println(">>>>>> getfinal_path :"+getfinal_path);

        mAuth = FirebaseAuth.getInstance();
        mUserID = mAuth.getCurrentUser().getUid();
        mUserMail = mAuth.getCurrentUser().getEmail();
        mUserMailKey =mUserMail.replace(".","");

        limiteDatabase = FirebaseDatabase.getInstance().getReference();
        // The account's own node at the root, holding the "position" child read below.
        mdatabaseposition = FirebaseDatabase.getInstance().getReference().child(mUserMailKey);
        // addValueEventListener fires once with the current data and again on every later change
        // to this node, until the screen is destroyed. Each call re-runs the path choice below.
        positionListener = mdatabaseposition.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // the quota listener of the previous path choice goes
                if (quotaListener != null) {
                    // Without this, a quota listener from an earlier position would stay attached
                    // and could rebuild the list for a stale tree.
                    quotaRef.removeEventListener(quotaListener);
                }

                // When "position" is missing, positionname keeps its previous value, which is null
                // at first.
                if (snapshot.child("position").exists()) {
                    positionname = (String) snapshot.child("position").child("positionname").getValue();
                }
                // "path" sits under "position", so on this branch positionname has just been read.
                if (snapshot.child("position").child("path").exists()) {
                    pathString = (String) snapshot.child("position").child("path").getValue();
                    // The quota here always comes from the extra's tree, even when the list below
                    // uses the account's own uid.
                    quotaRef = limiteDatabase.child(getfinal_path).child("Lockquantity");
                    quotaListener = quotaRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            // The cast requires quantity to be stored as text, as parseInt below
                            // needs it to be.
                            quantitylimite = (String) snapshot.child("quantity").getValue();

                            // The comparisons are exact and case-sensitive: "Staff" selects the
                            // extra's tree and 1000 locks, while "staff" falls to the else branch.
                            // The single '|' evaluates all three comparisons before combining
                            // them.
                            if (positionname.equals("Housekeeper") | positionname.equals("Staff") | positionname.equals("Manager")) {
                                final_path = getfinal_path;
                                limitelock = 1000;
                                // final_path is set first because getuserlist builds its query
                                // from it.
                                getuserlist();
                                // mDatabase is read only when a delete is confirmed, so assigning
                                // it after getuserlist still happens before any delete can run.
                                mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");
                            }
                            else  {
                                // Any other position name lists the account's own users, limited
                                // by the extra's stored quantity, e.g. "5" gives limitelock 5.
                                final_path = mUserID;
                                limitelock = Integer.parseInt(quantitylimite);
                                getuserlist();
                                mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                }
                else{
                    // No position path: both the list and the quota come from the account's own
                    // tree.
                    final_path = mUserID;
                    quotaRef = limiteDatabase.child(final_path).child("Lockquantity");
                    quotaListener = quotaRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            quantitylimite = (String) snapshot.child("quantity").getValue();
                            // A stored quantity of "12" gives limitelock 12.
                            limitelock = Integer.parseInt(quantitylimite);
                            // This listener stays attached, so every later change to the quota
                            // rebuilds the full list and discards any active search or filter.
                            getuserlist();

                            mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mUserList = findViewById(R.id.lock_list);

        mUserList.setHasFixedSize(true);
        mUserList.setLayoutManager(new LinearLayoutManager(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }



        // The click handler below maps spinner positions 0 to 4 to relation values, so this
        // array's order must match that mapping.
        String[] s1 =getResources().getStringArray(R.array.searchusertype);


        adapter = new ArrayAdapter<String>(UserListMainActivity.this,R.layout.myspinner, s1);
        UserTypespinner = findViewById(R.id.UserTypespinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        UserTypespinner.setAdapter(adapter);
        // Read once here; each search click re-reads the current selection.
        index = UserTypespinner.getSelectedItemPosition();

        searchbtn = findViewById(R.id.searchbtn);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (final_path == null) {
                    return; // the lists' tree is known once the lookups above have answered
                }
                searchText = mSearchField.getText().toString();

                // Without search text, filter by the selected user type
                if(searchText.equals("")) {
                    index = UserTypespinner.getSelectedItemPosition();
                    // Position 0 lists everyone; 1 to 4 filter on an exact relation value; any
                    // other position falls back to the full list.
                    if (index == 0) {
                        userType = "All";
                        getuserlist();
                    }

                    else if (index == 1) {
                        userType = "Guest";
                        getsearchuserlist();
                    }
                    else if (index == 2) {
                        userType = "Staff";
                        getsearchuserlist();
                    }
                    else if (index == 3) {
                        userType = "Housekeeper";
                        getsearchuserlist();
                    }
                    else if (index == 4) {
                        userType = "Manager";
                        getsearchuserlist();
                    }
                    else{
                        userType = "All";
                        getuserlist();
                    }
                }

                else {
                    // With text present the spinner is ignored and only the username prefix
                    // counts.
                    firebaseUserSearch(searchText);
                }
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (final_path == null) {
                    return; // the lists' tree is known once the lookups above have answered
                }
                searchText = mSearchField.getText().toString();
                // This button always does a prefix search, including with empty text.
                firebaseUserSearch(searchText);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Copies whatever quota is known at each start; on the first start this is the default 0
        // unless a quota listener has already answered.
        limitAtStart = limitelock;

    }

    private void firebaseUserSearch(String searchText) {

        // Prefix match on username
        Query firebaseUserSearchQuery = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users").orderByChild("username").startAt(searchText).endAt(searchText + "\uf8ff");


        FirebaseRecyclerAdapter userAdapter = new FirebaseRecyclerAdapter<LockItem, UserViewHolder>(LockItem.class, R.layout.user_row, UserViewHolder.class, firebaseUserSearchQuery) {
            @Override
            protected void populateViewHolder(UserViewHolder userViewHolder, LockItem userModel, int i) {
                mProgress.dismiss();

                // The row's child key under Users; it identifies the record for both editing and
                // deletion.
                final String post_key = getRef(i).getKey();
                userViewHolder.setUsername(userModel.getUsername());
                userViewHolder.setUsermail(userModel.getUsermail());
                userViewHolder.setRelation(userModel.getRelation());


                userViewHolder.mView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        // Hands the editor the position name, the record key and the tree, so it
                        // can find the same record.
                        Intent intent = new Intent(UserListMainActivity.this, EditUserActivity.class);
                        intent.putExtra("final_position_name", positionname);
                        intent.putExtra("key_id", post_key);
                        intent.putExtra("final_position_path", final_path);
                        startActivity(intent);

                    }
                });

                userViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View view) {
                        // A long press opens a confirm dialog; returning true consumes the press
                        // so the tap handler does not also fire.
                        final Dialog dialog = new Dialog(UserListMainActivity.this);
                        dialog.setTitle("Edit / Delete");
                        dialog.setContentView(R.layout.dialog_user);

                        Button deleteUserBtn = dialog.findViewById(R.id.deleteuserBtn);

                        Button no_btn = dialog.findViewById(R.id.cancel);
                        no_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                            }
                        });
                        deleteUserBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // mDatabase points at the same Users node the row came from, so
                                // this removes that record; the live adapter then drops the row.
                                mDatabase.child(post_key).removeValue();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        return true;
                    }
                });

            }
        };

        // The old adapter must stop listening before it is replaced, or its listener would keep
        // running.
        releaseList();
        mUserList.setAdapter(userAdapter);

        // Dismisses right away, without waiting for any row, so an empty result does not leave the
        // dialog up.
        mProgress.dismiss();
    }

    /**
     * Builds a live list of the users whose relation equals userType exactly, e.g. "Guest" but not
     * "guest"; rows behave as in firebaseUserSearch.
     */
    public void getsearchuserlist() {

        // equalTo on an orderByChild query matches the relation value exactly.
        Query firebaseUserSearchQuery = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users").orderByChild("relation").equalTo(userType);

        FirebaseRecyclerAdapter userAdapter = new FirebaseRecyclerAdapter<LockItem, UserViewHolder>(LockItem.class, R.layout.user_row, UserViewHolder.class, firebaseUserSearchQuery) {
            @Override
            protected void populateViewHolder(UserViewHolder userViewHolder, LockItem userModel, int i) {
                mProgress.dismiss();

                final String post_key = getRef(i).getKey();
                userViewHolder.setUsername(userModel.getUsername());
                userViewHolder.setUsermail(userModel.getUsermail());
                userViewHolder.setRelation(userModel.getRelation());

                userViewHolder.mView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(UserListMainActivity.this, EditUserActivity.class);
                        intent.putExtra("final_position_name", positionname);
                        intent.putExtra("key_id", post_key);
                        intent.putExtra("final_position_path", final_path);
                        startActivity(intent);

                    }
                });

                userViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View view) {
                        final Dialog dialog = new Dialog(UserListMainActivity.this);
                        dialog.setTitle("Edit / Delete");
                        dialog.setContentView(R.layout.dialog_user);

                        Button deleteUserBtn = dialog.findViewById(R.id.deleteuserBtn);

                        Button no_btn = dialog.findViewById(R.id.cancel);
                        no_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                            }
                        });
                        deleteUserBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                mDatabase.child(post_key).removeValue();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        return true;
                    }
                });

            }
        };

        // Same swap order as in firebaseUserSearch: release the old adapter, then attach the new
        // one.
        releaseList();
        mUserList.setAdapter(userAdapter);

        mProgress.dismiss();
    }

    /**
     * Builds a live list of every user under the chosen tree, with no ordering or filter; rows
     * behave as in firebaseUserSearch.
     */
    public void getuserlist() {

        DatabaseReference database = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");

        FirebaseRecyclerAdapter userAdapter = new FirebaseRecyclerAdapter<LockItem, UserViewHolder>(LockItem.class, R.layout.user_row, UserViewHolder.class, database) {
            @Override
            protected void populateViewHolder(UserViewHolder userViewHolder, LockItem userModel, int i) {
                mProgress.dismiss();

                final String post_key = getRef(i).getKey();

                userViewHolder.setUsername(userModel.getUsername());
                userViewHolder.setUsermail(userModel.getUsermail());
                userViewHolder.setRelation(userModel.getRelation());

                userViewHolder.mView.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(UserListMainActivity.this, EditUserActivity.class);
                        intent.putExtra("final_position_name", positionname);
                        intent.putExtra("key_id", post_key);
                        intent.putExtra("final_position_path", final_path);
                        startActivity(intent);

                    }
                });

                userViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {


                    @Override
                    public boolean onLongClick(View view) {
                        final Dialog dialog = new Dialog(UserListMainActivity.this);
                        dialog.setTitle("Edit / Delete");
                        dialog.setContentView(R.layout.dialog_user);

                        Button deleteUserBtn = dialog.findViewById(R.id.deleteuserBtn);

                        Button no_btn = dialog.findViewById(R.id.cancel);
                        no_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                            }
                        });
                        deleteUserBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                mDatabase.child(post_key).removeValue();
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        return true;
                    }
                });

            }
        };

        // Called on every quota update, so the old adapter is released each time.
        releaseList();
        mUserList.setAdapter(userAdapter);

        mProgress.dismiss();
    }


    /** Stops the list's current adapter from listening: a new one replaces it, or the screen closes. */
    private void releaseList() {
        // The cast holds because each adapter this class sets on the list is a
        // FirebaseRecyclerAdapter.
        if (mUserList.getAdapter() != null) {
            ((FirebaseRecyclerAdapter) mUserList.getAdapter()).cleanup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both listeners stops any later callback from rebuilding the list on a
        // destroyed screen.
        mdatabaseposition.removeEventListener(positionListener);
        // No quota listener exists if the position lookup never answered.
        if (quotaListener != null) {
            quotaRef.removeEventListener(quotaListener);
        }
        releaseList();
    }

    /**
     * Each setter finds its TextView by id on every bind instead of caching it.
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

        public void setRelation(String relation) {
            TextView relationText = mView.findViewById(R.id.typetext);
            relationText.setText(relation);
        }

    }



    /**
     * Starts AddLockActivity expecting a result under REG_REQ_CODE.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(UserListMainActivity.this, AddLockActivity.class);
        startActivityForResult(intent, REG_REQ_CODE);
    }

    private void logout() {


        // startActivity only queues the login screen, so the sign-out below takes effect before
        // that screen runs.
        startActivity(new Intent(this, loginActivity.class));

        mAuth.signOut();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.userlist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen, but the id still passes through toolbar below.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        toolbar(item.getItemId());

        return super.onOptionsItemSelected(item);
    }



    /**
     * The add-user screen receives the tree currently chosen for this list.
     */
    public void toolbar(int i) {
        if (i == R.id.action_adduser) {
            Intent intent = new Intent(this, AddUserActivity.class);
            intent.putExtra("final_path",final_path);
            startActivity(intent);

        }
    }

    /**
     * Hides the soft keyboard shown for the window that holds the given field.
     */
    protected void hideSoftKeyboard(EditText input) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Same as hideSoftKeyboard, for any view in the window.
     */
    public void hideKeypadboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
