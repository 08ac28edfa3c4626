/*
 * Collects a name, phone, mail and role for a new user and stores it under the Firebase path
 * passed in the "final_path" extra. The save button maps the spinner position to a role and calls
 * add_new_user, which writes a LockItem under that path's "Users" node with a fresh push key and a
 * random four-character position code. For Manager, Staff and Housekeeper it also writes the path
 * and role under a top-level node keyed by the mail without dots. It then returns result code 2
 * and closes. position_fun and btnpassview add a check step: they read the stored position code
 * for the typed mail, then compare a four-box code dialog against it before adding. The four boxes
 * share the StringBuilder sb to pass focus along.
 */
package com.quarefen.androidvkeyhost.User;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AddUserActivity extends AppCompatActivity {


    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private String mUserID;
    /**
     * The typed mail with every '.' removed, because Firebase keys can't contain '.'. It is used
     * as a top-level child key.
     */
    private String mUserMailKey;
    private String mNewUserMailKey;
    private String mUserMail;
    /**
     * Points at <final_path>/Users, where the user records live. mDatabaseposition is the database
     * root, which holds the per-mail "position" nodes.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseposition;
    private static final int GALLERY_INTENT = 1;


    // Activity Buttons and Views
    private EditText usermailTxt;
    private EditText usernameTxt;
    private EditText userphoneTxt;
    private Button saveBtn;
    private Spinner UserTypespinner;
    private ArrayAdapter<String> adapter;

    private Uri lockimageUri = null;
    private Uri mDownloadUrl = null;
    private ImageView lockimageView;
    private String imgUrl;
    private String final_path;
    private String get_pass;
    /**
     * Filled by the listener in position_fun, which runs asynchronously. It is null until the
     * first callback arrives.
     */
    private String position_code;

    /**
     * The spinner position from the last save click. add_new_user reads it again to decide whether
     * to write the position node.
     */
    private int index;
    /**
     * Shared by the four code-box watchers. It holds at most one character and tracks whether a
     * box has just received its digit.
     */
    StringBuilder sb = new StringBuilder();
    private String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getSupportActionBar().setElevation(0);
        }
        getSupportActionBar().setTitle("Add user");

        // The launching Intent must carry extras with "final_path". getExtras() returns null when
        // there are none, and this line then throws.
        final_path = getIntent().getExtras().getString("final_path");

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getCurrentUser() returns null when nobody is signed in.
        mUserID  = mAuth.getCurrentUser().getUid();
        mUserMail = mAuth.getCurrentUser().getEmail();

        mDatabase = FirebaseDatabase.getInstance().getReference().child(final_path).child("Users");
        mDatabaseposition = FirebaseDatabase.getInstance().getReference();

        usernameTxt = findViewById(R.id.usernameText);
        userphoneTxt = findViewById(R.id.userphone);
        usermailTxt = findViewById(R.id.usermailText);
        saveBtn = findViewById(R.id.saveBtn);

        // Set up the user type spinner
        String[] UserType = getResources().getStringArray(R.array.usertype);
        // The order of R.array.usertype must match the position-to-role mapping in the save
        // handler below.
        adapter = new ArrayAdapter<String>(this, R.layout.myspinner, UserType);
        UserTypespinner = findViewById(R.id.UserTypespinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        UserTypespinner.setAdapter(adapter);


        mProgress = new ProgressDialog(this);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: position 2 sets "Staff" and calls add_new_user, which also writes the
                // position node because index is 2.
                index = UserTypespinner.getSelectedItemPosition();
                if (index == 0) {
                    userType = "Guest";
                    add_new_user();
                }
                else if (index == 1){
                    userType = "Manager";
                    add_new_user();
                }
                else if (index == 2){
                    userType = "Staff";
                    add_new_user();
                } else if (index == 3){
                    userType = "Housekeeper";
                    add_new_user();
                }
                else{
                    // Positions past 3 only set the role and write nothing.
                    userType = "others";
                }
            }
        });
    }

    public void position_fun(){
        mUserMailKey  = usermailTxt.getText().toString().trim().replace(".","");
        // addValueEventListener fires once with the current data and again on each later change,
        // so position_code follows the stored value.
        mDatabaseposition.child(mUserMailKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("position").child("position_code").exists()) {
                    position_code = (String) dataSnapshot.child("position").child("position_code").getValue();
                }
                else{
                    // When the node has no code, position_code keeps its earlier value, and the
                    // toast shows it ("null" on the first call).
                    Toast.makeText(AddUserActivity.this, "No position code. "+position_code, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The dialog opens at once without waiting for the read. If OK is pressed before the data
        // arrives, position_code is still null and the comparison fails.
        btnpassview();
    }

    public void btnpassview() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_position_code);
        final Button ok_btn = dialog.findViewById(R.id.okButton);
        final EditText editText_1 = dialog.findViewById(R.id.editText_1);
        final EditText editText_2 = dialog.findViewById(R.id.editText_2);
        final EditText editText_3 = dialog.findViewById(R.id.editText_3);
        final EditText editText_4 = dialog.findViewById(R.id.editText_4);

        // Example of the box chain: typing "7" here finds sb empty in beforeTextChanged, then
        // onTextChanged sees one character, stores "7" in sb and moves focus to box 2. In box 2,
        // beforeTextChanged first clears sb, so the same step repeats there.
        editText_1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // When sb is empty, for instance after a deletion cleared it, focus stays on this
                // box.
                if (sb.length() == 0) {
                    editText_1.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {

                    sb.deleteCharAt(0);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (sb.length() == 0 & editText_1.length() == 1) {

                    sb.append(s);
                    editText_1.clearFocus();
                    editText_2.requestFocus();
                    editText_2.setCursorVisible(true);
                }

            }
        });

        editText_2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (sb.length() == 0) {
                    editText_2.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {

                    sb.deleteCharAt(0);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (sb.length() == 0 & editText_2.length() == 1) {

                    sb.append(s);
                    editText_2.clearFocus(); // 移開焦點
                    editText_3.requestFocus(); // 向右邊移動
                    editText_3.setCursorVisible(true); // 顯示游標
                }

            }
        });

        editText_3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (sb.length() == 0) {
                    editText_3.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {

                    sb.deleteCharAt(0);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // when 0 to 1
                if (sb.length() == 0 & editText_3.length() == 1) {

                    sb.append(s);
                    editText_3.clearFocus(); // 移開焦點
                    editText_4.requestFocus(); // 向右邊移動
                    editText_4.setCursorVisible(true); // 顯示游標
                }

            }
        });

        // The last box has no box to its right, so on its digit it hides the keyboard instead.
        editText_4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {

                    sb.deleteCharAt(0);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // when 0 to 1
                if (sb.length() == 0 & editText_4.length() == 1) {

                    sb.append(s);
                    editText_4.clearFocus(); // 移開焦點
                    editText_4.requestFocus();
                    editText_4.setCursorVisible(true); // 顯示游標
                    hideSoftKeyboard(editText_4);
                }
            }
        });



        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entered code is the four boxes joined in order, e.g. "a", "7", "k", "2"
                // gives "a7k2".
                get_pass = editText_1.getText().toString() + editText_2.getText().toString() + editText_3.getText().toString() + editText_4.getText().toString();
                dialog.dismiss();
                // equals is called on get_pass, so a null position_code simply gives false.
                if (get_pass.equals(position_code)){
                    Toast.makeText(AddUserActivity.this, " OK ", Toast.LENGTH_LONG).show();
                    add_new_user();
                }
                else{
                    Toast.makeText(AddUserActivity.this, "Position code error. " , Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }


    /**
     * Builds the record from the current form fields and the userType chosen by the caller. It
     * writes the record and, for roles 1–3, the position node, then closes the screen.
     */
    public void add_new_user(){
        final Intent send_intent = new Intent();
        // Create new post to FIREBASE
        String user_id_key = mDatabase.push().getKey();
        final String userName = usernameTxt.getText().toString().trim();
        final String userPhone = userphoneTxt.getText().toString().trim();
        final String userMail = usermailTxt.getText().toString().trim();
        mNewUserMailKey = userMail.replace(".","");
        final LockItem latest_user = new LockItem();
        latest_user.setid(user_id_key);
        latest_user.setUsername(userName);
        latest_user.setUserphone(userPhone);
        latest_user.setUsermail(userMail);
        latest_user.setRelation(userType);
        // New records start with the literal card id "nfcuid".
        latest_user.setUsercarduid("nfcuid");
        // Four characters from a 36-symbol alphabet give 36^4 = 1,679,616 possible codes.
        latest_user.setposition_code(randomString(4));
        // setValue replaces whatever is at the new key. Neither write here is awaited; the client
        // queues them, so finish() runs at once.
        mDatabase.child(user_id_key).setValue(latest_user);

        Map<String, Object> childUpdates =new HashMap<>();

        // Only Manager (1), Staff (2) and Housekeeper (3) get a position entry. A Guest (0) is
        // stored only under Users.
        if(index == 1 | index == 2 | index == 3){
            childUpdates.put("path",final_path);
            childUpdates.put("positionname",userType);
            // updateChildren merges just these two keys. Other children of that position node,
            // such as position_code, are left as they are.
            mDatabaseposition.child(mNewUserMailKey).child("position").updateChildren(childUpdates);
        }

        // Returns result code 2 with an empty Intent to the activity that started this one.
        setResult(2,send_intent); // 回傳
        finish();
    }

    /**
     * Hides the soft keyboard for the window holding the given field. The last code box uses it.
     */
    protected void hideSoftKeyboard(EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken() , 0);
    }

    public void hideKeypadboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Picks len characters uniformly from digits and lowercase letters using SecureRandom. len 0
     * gives "".
     */
    public static String randomString(int len){
        final String AB="0123456789abcdefghijklmnopqrstuvwxyz";
        final SecureRandom random = new SecureRandom();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<len;i++) {
            sb.append(AB.charAt(random.nextInt(AB.length())));
        }
        return sb.toString();
    }
}
