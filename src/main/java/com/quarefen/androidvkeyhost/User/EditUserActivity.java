/*
 * Shows one stored user record read from <final_position_path>/Users/<key_id> and lets the
 * operator edit its name, phone and mail, change its role, and reconcile its position code. A
 * listener on the record fills the views. From the record's mail it attaches a second listener on
 * the top-level <mail key>/position node. That listener compares the record's code (get_hp_code)
 * with the code stored there (get_cp_code) and sets position_check and the status icon. The role
 * dialog opens only while the two codes match; otherwise p_codeerror_Dialog accepts a code and
 * writes it to the record only when it equals get_cp_code. onDestroy detaches both listeners.
 */
package com.quarefen.androidvkeyhost.User;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.R;

import java.util.HashMap;
import java.util.Map;

public class EditUserActivity extends AppCompatActivity {


    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private String mUserID;
    /**
     * The push key of the record being edited, taken from the "key_id" extra.
     */
    private String user_id_key = null;
    private String mUserMailKey;
    private String mNewUserMailKey;
    private String mUserMail;
    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseposition;
    /**
     * positionRef is kept so the position listener is later removed from the same reference it was
     * added to.
     */
    private DatabaseReference positionRef;
    private ValueEventListener userListener, positionListener;
    private static final int GALLERY_INTENT = 1;
    /**
     * The phone number last read from the database. Dialing uses this value, not unsaved text in
     * the field.
     */
    private String phonestring;
    private ImageButton CallButton;
    private ImageButton editusertypebtn;
    private String final_path;
    private Button saveBtn;
    private Context mContext;
    private String positionname;
    private TextView user_typeText;
    private TextView nfcid_text;
    private TextView position_text;
    private Button p_code_btn;
    private ImageView p_code_image;
    /**
     * get_cp_code is the code under the mail's position node; get_hp_code is the code stored in
     * the user record. Equal, non-null values mean the record is verified.
     */
    private String get_cp_code;
    private String get_hp_code;
    private String position_check;

    // Activity Buttons and Views
    private TextView usermailText;
    private EditText usernameText;
    private EditText userphoneText;
    private Spinner UserTypespinner;
    private ArrayAdapter<String> adapter;
    private String user_cardid;

    private String usermail;
    private String userType;
    private String get_boss_account;
    private String get_boss_account2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSupportActionBar().setElevation(0);
        }
        getSupportActionBar().setTitle("Edit user");

        mAuth = FirebaseAuth.getInstance();
        mUserID  = mAuth.getCurrentUser().getUid();
        mUserMail = mAuth.getCurrentUser().getEmail();
        // The signed-in user's mail with dots removed, to match the key format of the position
        // nodes.
        mUserMailKey  = mUserMail.replace(".","");

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseposition = FirebaseDatabase.getInstance().getReference();

        mContext = this;
        usernameText = findViewById(R.id.usernameText);
        userphoneText = findViewById(R.id.userphoneText);
        usermailText = findViewById(R.id.usermailText);
        CallButton = findViewById(R.id.CallButton);
        saveBtn = findViewById(R.id.saveBtn);
        user_typeText = findViewById(R.id.user_typeText);
        nfcid_text = findViewById(R.id.nfcid_text);
        position_text = findViewById(R.id.position_text);
        p_code_image = findViewById(R.id.p_code_image);
        p_code_btn = findViewById(R.id.p_code_btn);

        p_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position_check is set only by the mail-node listener. Until that listener has
                // fired it is null, and the code can't be checked yet either.
                if (position_check == null || position_check.equals("no2")){
                    Toast.makeText(EditUserActivity.this, "Please check mail is generated." , Toast.LENGTH_LONG).show();
                }
                else{
                    p_codeerror_Dialog();
                }
            }
        });

        editusertypebtn = findViewById(R.id.editusertypebtn);
        editusertypebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_user_type_Dialog();
            }
        });

        mProgress = new ProgressDialog(this);
        // The Intent must carry extras "final_position_name", "key_id" and "final_position_path".
        positionname = getIntent().getExtras().getString("final_position_name");
        user_id_key = getIntent().getExtras().getString("key_id");
        final_path = getIntent().getExtras().getString("final_position_path");

        // addValueEventListener fires once with the current data and again on every later change,
        // including the writes this screen makes, until the screen is destroyed.
        userListener = mDatabase.child(final_path).child("Users").child(user_id_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing child reads as null. setText(null) then shows an empty field.
                String username = (String) dataSnapshot.child("username").getValue();
                String userphone = (String) dataSnapshot.child("userphone").getValue();
                String usermail = (String) dataSnapshot.child("usermail").getValue();
                String usertype = (String) dataSnapshot.child("relation").getValue();
                user_cardid = (String) dataSnapshot.child("usercarduid").getValue();
                get_hp_code = (String) dataSnapshot.child("position_code").getValue();

                usernameText.setText(username);
                userphoneText.setText(userphone);
                usermailText.setText(usermail);
                user_typeText.setText(usertype);
                phonestring = userphone;
                nfcid_text.setText(user_cardid);
                position_text.setText(get_hp_code);
                if (usermail == null) {
                    return; // the user record is gone, or has no mail
                }
                mNewUserMailKey = usermail.replace(".","");

                // Sets position_check to "yes" when the codes match, "no1" when the mail node
                // exists with a different code, and "no2" when there is no position node at all.
                // One such listener at a time: the one for the record's previous state goes.
                if (positionListener != null) {
                    positionRef.removeEventListener(positionListener);
                }
                positionRef = mDatabase.child(mNewUserMailKey).child("position");
                positionListener = positionRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            get_cp_code = (String) dataSnapshot.child("position_code").getValue();
                            // On a match the icon changes and position_check becomes "yes", which
                            // allows p_code_btn to open the code dialog.
                            if (get_hp_code.equals(get_cp_code)){
                                p_code_image.setImageResource(R.drawable.new_in_icon9);
                                position_check = "yes";
                            }
                            else {
                                p_code_image.setImageResource(R.drawable.new_in_icon10);
                                position_check = "no1";
                            }
                        }
                        else{
                            p_code_image.setImageResource(R.drawable.new_in_icon10);
                            position_check = "no2";
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Writes only name, phone and mail; role and codes are left alone. userListener then fires
        // again, and a changed mail moves the position listener to the new mail's node.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String userName = usernameText.getText().toString().trim();
                final String userphone = userphoneText.getText().toString().trim();
                usermail = usermailText.getText().toString().trim();


                Map<String, Object> childUpdates =new HashMap<>();
                childUpdates.put("username",userName);
                childUpdates.put("userphone",userphone);
                childUpdates.put("usermail",usermail);

                // Not awaited: the screen closes while the client syncs the update.
                mDatabase.child(final_path).child("Users").child(user_id_key).updateChildren(childUpdates);
                finish();
            }
        });

        CallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:"+phonestring));
                startActivity(phoneIntent);
            }
        });

    }

    /**
     * Builds a fresh adapter and spinner each time it opens. UserTypespinner then refers to the
     * spinner inside this dialog.
     */
    public void edit_user_type_Dialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_usertype);
        Button okButton = dialog.findViewById(R.id.okButton);
        String[] UserType = getResources().getStringArray(R.array.usertype);
        adapter = new ArrayAdapter<String>(this, R.layout.myspinner, UserType);
        UserTypespinner = dialog.findViewById(R.id.UserTypespinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        UserTypespinner.setAdapter(adapter);

        // Role changes are allowed only while the record's code matches the mail node's code;
        // otherwise the code dialog is shown instead.
        if (get_hp_code != null && get_hp_code.equals(get_cp_code)){
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    int index = UserTypespinner.getSelectedItemPosition();


                    // Uses the same position-to-role mapping as the add screen.
                    if (index == 0) {
                        userType = "Guest";
                    } else if (index == 1) {
                        userType = "Manager";
                    } else if (index == 2) {
                        userType = "Staff";
                    } else if (index == 3) {
                        userType = "Housekeeper";
                    } else {
                        userType = "others";
                    }
                    Map<String, Object> childUpdates =new HashMap<>();
                    childUpdates.put("relation",userType);
                    // The record's relation and the mail's position node are updated by two
                    // separate writes.
                    mDatabase.child(final_path).child("Users").child(user_id_key).updateChildren(childUpdates);
                    // The mail key comes from the read-only mail view, which shows the stored
                    // mail.
                    usermail = usermailText.getText().toString().trim();
                    mNewUserMailKey = usermail.replace(".","");
                    Map<String, Object> childUpdates1 =new HashMap<>();
                    // Manager, Staff and Housekeeper get this record's path. Other roles get the
                    // text "null", so the "path" key stays present with that string.
                    if(index == 1 | index == 2 | index == 3){
                        childUpdates1.put("positionname",userType);
                        childUpdates1.put("path",final_path);
                    }
                    else{
                        childUpdates1.put("positionname",userType);
                        childUpdates1.put("path","null");
                    }
                    mDatabaseposition.child(mNewUserMailKey).child("position").updateChildren(childUpdates1);
                }
            });
            dialog.show();
        }
        else{
            p_codeerror_Dialog();
        }

    }

    public void p_codeerror_Dialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_pcode_error);
        Button ok_btn = dialog.findViewById(R.id.okButton);
        final EditText pcode_Text = dialog.findViewById(R.id.edit_codeText);
        // Prefilled with the record's current code so the operator can correct it.
        pcode_Text.setText(get_hp_code);

        // When the codes already match, only a toast is shown and the dialog stays closed.
        if (get_hp_code != null && get_hp_code.equals(get_cp_code)){
            Toast.makeText(EditUserActivity.this, " Position code is correct. " , Toast.LENGTH_LONG).show();
        }
        else{
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String pcode =  pcode_Text.getText().toString();
                    // Example: entering the mail node's code writes it to the record. userListener
                    // fires again, the position listener is attached anew, and its first callback
                    // finds a match and sets "yes".
                    if (pcode.equals(get_cp_code)) {
                        Toast.makeText(EditUserActivity.this, "YES " , Toast.LENGTH_LONG).show();
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("position_code", pcode);
                        mDatabase.child(final_path).child("Users").child(user_id_key).updateChildren(childUpdates);
                    } else {
                        Toast.makeText(EditUserActivity.this, "ERROR Position Code. ", Toast.LENGTH_LONG).show();
                    }
                }
            });


        dialog.show();
        }




    }



    public void hideKeypadboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the record listener from the same path it was added to, so final_path and
        // user_id_key must not change in between.
        mDatabase.child(final_path).child("Users").child(user_id_key).removeEventListener(userListener);
        if (positionListener != null) {
            positionRef.removeEventListener(positionListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
