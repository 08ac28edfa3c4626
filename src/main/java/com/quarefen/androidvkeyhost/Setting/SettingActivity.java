/*
 * Settings screen for the signed-in Firebase user. It shows and edits two Realtime Database
 * records: the account record under the user's UID and a position record under the email with its
 * dots removed. onCreate must run first, since it sets mAuth, mUserMailKey and the database
 * references that every other method uses. It attaches two value listeners that fill the views and
 * cache the fields that the edit dialogs prefill from, and onDestroy detaches them. Each dialog
 * only writes to the database; the listener then brings the new value back into the views and the
 * cache.
 */
package com.quarefen.androidvkeyhost.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quarefen.androidvkeyhost.Login.MainActivity;
import com.quarefen.androidvkeyhost.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {

    private Button logoutbtn,editaddressbtn,editnamebtn,editphonebtn, p_code_btn,p_name_btn;
    private ImageButton editusernamebtn;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase,mDatabaseCurrentUser,AccountFB,getAccountnameFB;
    private DatabaseReference mDatabasePosition;
    /**
     * Kept so that onDestroy can remove exactly these listener instances.
     */
    private ValueEventListener positionListener, accountListener;

    private TextView username,set_location_name,set_location_address,set_location_phone,set_mc_text;
    private TextView position_text,position_nametext;
    /**
     * Last values seen by the listeners; they are null until the first snapshot arrives, so a
     * dialog opened before then starts with empty text.
     */
    private String getAccountname,getshowname,getlocationaddress,getlocationphone,getMC,get_notification_state;
    /**
     * getposition_code starts as "" rather than null, so the code dialog has a defined prefill
     * before the position listener has fired.
     */
    private String mUserMail,mUserID,mUserMailKey,getposition_code="",getpositionname,userType;
    private Switch notification_btn;

    private Context mContext;
    private Spinner UserTypespinner;
    private ArrayAdapter<String> adapter;

    /**
     * One static generator shared by every randomString call; SecureRandom seeds itself, so no
     * setup is needed.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting");
        username = findViewById(R.id.usernametext);
        set_location_name = findViewById(R.id.set_location_name);
        set_location_address = findViewById(R.id.set_location_address);
        set_location_phone = findViewById(R.id.set_location_phone);
        set_mc_text = findViewById(R.id.set_mc_text);
        position_text = findViewById(R.id.position_text);
        position_nametext = findViewById(R.id.position_nametext);

        notification_btn = findViewById(R.id.notification_switch);

        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//當系統版本為棒棒糖或以上
            getSupportActionBar().setElevation(0);//取消ActionBar的陰影
        }


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; if getCurrentUser() returned null, this line would throw and
        // the screen would not open.
        mUserID=mAuth.getCurrentUser().getUid();
        mUserMail = mAuth.getCurrentUser().getEmail();
        mUserMailKey = mUserMail.trim().replace(".","");
        // Root/<uid>; writes go through mDatabase.child("host_user_account"), which is the same
        // node that AccountFB watches below.
        mDatabase = FirebaseDatabase.getInstance().getReference().child(mUserID);


        mDatabasePosition = FirebaseDatabase.getInstance().getReference();
        // addValueEventListener fires again on every change, so the views refresh after any dialog
        // below writes a new value, until the screen is destroyed.
        positionListener = mDatabasePosition.child(mUserMailKey).child("position").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The casts expect string values; a missing child yields null.
                getposition_code = (String) dataSnapshot.child("position_code").getValue();
                getpositionname = (String) dataSnapshot.child("positionname").getValue();

                position_text.setText(getposition_code);
                position_nametext.setText(getpositionname);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        AccountFB = FirebaseDatabase.getInstance().getReference().child(mUserID).child("host_user_account");
        accountListener = AccountFB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getAccountname = (String) dataSnapshot.child("host_user_displayname").getValue();
                username.setText(getAccountname);
                getshowname = (String) dataSnapshot.child("host_user_showname_to_client").getValue();
                set_location_name.setText(getshowname);
                getlocationaddress = (String) dataSnapshot.child("host_user_address").getValue();
                set_location_address.setText(getlocationaddress);
                getlocationphone = (String) dataSnapshot.child("host_user_phone").getValue();
                set_location_phone.setText(getlocationphone);
                getMC = (String) dataSnapshot.child("msd").getValue();
                set_mc_text.setText(getMC);

                // Only the exact string "open" checks the switch, and any other value unchecks it.
                // The account record must contain this child, because a null here would make
                // equals throw.
                get_notification_state = (String) dataSnapshot.child("host_user_notification_state").getValue();

                if (get_notification_state.equals("open")){
                    // setChecked fires the change listener registered below when the state
                    // actually flips, so that listener writes the same value straight back.
                    notification_btn.setChecked(true);
                }else{
                    notification_btn.setChecked(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        logoutbtn = findViewById(R.id.logoutbtn);
        logoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        editusernamebtn = findViewById(R.id.editusernamebtn);
        editusernamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_user_name_Dialog();
            }
        });
        editnamebtn = findViewById(R.id.editnamebtn);
        editnamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_location_name_Dialog();
            }
        });
        editaddressbtn = findViewById(R.id.editaddressbtn);
        editaddressbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_location_address_Dialog();
            }
        });
        editphonebtn = findViewById(R.id.editphonebtn);
        editphonebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_location_phone_Dialog();
            }
        });
        p_code_btn = findViewById(R.id.p_code_btn);
        p_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_p_code_Dialog();
            }
        });
        p_name_btn = findViewById(R.id.p_name_btn);
        p_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_p_name_Dialog();
            }
        });

        // Maps the switch state to "open" or "close" in host_user_notification_state. It runs both
        // for user taps and for setChecked calls made by the account listener.
        notification_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Map<String, Object> updateMap = new HashMap<String, Object>();

                    updateMap.put("host_user_notification_state", "open");
                    // updateChildren replaces only the keys in the map and leaves the other
                    // account fields untouched.
                    mDatabase.child("host_user_account").updateChildren(updateMap);

                }else {
                    Map<String, Object> updateMap = new HashMap<String, Object>();

                    updateMap.put("host_user_notification_state", "close");
                    mDatabase.child("host_user_account").updateChildren(updateMap);
                }
            }
        });


    }

    /**
     * Prefills the cached display name and, on OK, writes the entered text as
     * host_user_displayname, even if it is empty. The account listener then refreshes the username
     * view. The three location dialogs below follow the same pattern, each with its own key.
     */
    public void edit_user_name_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_editname);
        Button okButton = dialog.findViewById(R.id.okButton);
        final EditText editnameText = dialog.findViewById(R.id.editnameText);
        editnameText.setText(getAccountname);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first is harmless here: the EditText keeps its text after the dialog
                // closes, so the read below still sees the input.
                dialog.dismiss();
                String newname = editnameText.getText().toString();

                Map<String, Object> updateMap = new HashMap<String, Object>();

                updateMap.put("host_user_displayname", newname);
                mDatabase.child("host_user_account").updateChildren(updateMap);
            }
        });

        dialog.show();
    }

    public void edit_location_name_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_editlocationname);
        Button okButton = dialog.findViewById(R.id.okButton);
        final EditText editlocationnameText = dialog.findViewById(R.id.editlocationnameText);
        // Writes host_user_showname_to_client, which the account listener shows in
        // set_location_name.
        editlocationnameText.setText(getshowname);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String newname = editlocationnameText.getText().toString();

                Map<String, Object> updateMap = new HashMap<String, Object>();

                updateMap.put("host_user_showname_to_client", newname);
                mDatabase.child("host_user_account").updateChildren(updateMap);
            }
        });

        dialog.show();
    }

    public void edit_location_address_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_editaddress);
        Button okButton = dialog.findViewById(R.id.okButton);
        final EditText editlocationaddressText = dialog.findViewById(R.id.editaddressText);
        // Writes host_user_address.
        editlocationaddressText.setText(getlocationaddress);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String newaddress = editlocationaddressText.getText().toString();

                Map<String, Object> updateMap = new HashMap<String, Object>();

                updateMap.put("host_user_address", newaddress);
                mDatabase.child("host_user_account").updateChildren(updateMap);
            }
        });

        dialog.show();
    }

    public void edit_location_phone_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_editphone);
        Button okButton = dialog.findViewById(R.id.okButton);
        final EditText editlocationphoneText = dialog.findViewById(R.id.editphoneText);
        // Writes host_user_phone.
        editlocationphoneText.setText(getlocationphone);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String newphone = editlocationphoneText.getText().toString();

                Map<String, Object> updateMap = new HashMap<String, Object>();

                updateMap.put("host_user_phone", newphone);
                mDatabase.child("host_user_account").updateChildren(updateMap);
            }
        });

        dialog.show();
    }

    /**
     * Unlike the other edit dialogs, this one writes to the position record under the email key,
     * not under the UID, so the position listener picks up the change.
     */
    public void edit_p_code_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_p_code);
        Button okButton = dialog.findViewById(R.id.okButton);

        final EditText edit_codeText = dialog.findViewById(R.id.edit_codeText);
        edit_codeText.setText(getposition_code);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String newcode = edit_codeText.getText().toString();

                Map<String, Object> updateMap = new HashMap<String, Object>();

                updateMap.put("position_code", newcode);
                // Stores the four-character string "null" as a value; it does not delete the path
                // child.
                updateMap.put("path", "null");
                // Builds the same reference as
                // mDatabasePosition.child(mUserMailKey).child("position").
                FirebaseDatabase.getInstance().getReference().child(mUserMailKey).child("position").updateChildren(updateMap);
            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick a host type from the hosttype string array, while the text view shows the
     * current position name from the cache.
     */
    public void edit_p_name_Dialog(){
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_p_name);

        String[] hosttype = getResources().getStringArray(R.array.hosttype);
        // The myspinner layout is used both for the closed spinner row and for the drop-down rows
        // (set below).
        adapter = new ArrayAdapter<String>(this,R.layout.myspinner,hosttype);

        UserTypespinner = dialog.findViewById(R.id.UserTypespinner);
        adapter.setDropDownViewResource(R.layout.myspinner);
        UserTypespinner.setAdapter(adapter);

        Button okButton = dialog.findViewById(R.id.okButton);
        TextView p_name_text = dialog.findViewById(R.id.p_name_text);
        p_name_text.setText(getpositionname);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int typeposition = UserTypespinner.getSelectedItemPosition();

                // Only index 1 has an effect. Picking any other entry just closes the dialog
                // without writing anything.
                if(typeposition==1){
                    // Admin: generate a new position code
                    String position_code = randomString(4);
                    userType = "Admin";
                    Map<String,Object> userMap = new HashMap();
                    userMap.put("position_code",position_code);
                    userMap.put("positionname",userType);
                    userMap.put("path","null");
                    // The code, the name "Admin" and path are sent in one updateChildren call, so
                    // the position listener sees them change together. The new code then replaces
                    // the one shown in position_text.
                    mDatabasePosition.child(mUserMailKey).child("position").updateChildren(userMap);

                }
            }
        });

        dialog.show();
    }

    /**
     * Opens MainActivity and then signs out. This activity is not finished, so it stays on the
     * back stack with its listeners attached until onDestroy.
     */
    private void logout() {
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        mAuth.signOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabasePosition.child(mUserMailKey).child("position").removeEventListener(positionListener);
        AccountFB.removeEventListener(accountListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; flag 0 adds no extra
     * conditions to the hide request.
     */
    public void hideKeypadboard(View view){//收起虛擬鍵盤
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each character is drawn uniformly from the 36 characters 0-9 and a-z. With length 4 that
     * gives 36^4 = 1,679,616 possible codes; with length 0 the result is "".
     */
    public static String randomString(int length) {
        String str = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(RANDOM.nextInt(str.length())));
        }
        return sb.toString();
    }
}
