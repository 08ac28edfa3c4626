/*
 * Collects a name, email and password, creates a Firebase Auth account, and on success seeds the
 * new user's database records before opening the lock list. onCreate wires the register button to
 * startRegister, which checks the fields, shows the progress dialog and calls
 * createUserWithEmailAndPassword. The completion callback runs on this activity and writes several
 * LockItem objects: most go under the user's uid branch, and one goes under a key built from the
 * email. randomString supplies every generated code and key. mDatabase and mHostMail are assigned
 * only inside that callback.
 */
package com.quarefen.androidvkeyhost.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quarefen.androidvkeyhost.Lock.LocklistMainActivity;
import com.quarefen.androidvkeyhost.R;
import com.quarefen.androidvkeyhost.Setting.LockItem;

import java.security.SecureRandom;

public class SignupMainActivity extends AppCompatActivity {

    private Button mRegisterBtn;
    private EditText mEmailField, mPasswordField, mNameField;
    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private String cleancard_random;
    private String managercard_random;
    private String mHostMail;
    private String mastercode_random;
    private DatabaseReference mDatabase;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_main);

        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign Up");

        mNameField = findViewById(R.id.mNameField);
        mEmailField = findViewById(R.id.mEmailField);
        mPasswordField = findViewById(R.id.mPasswordField);

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();

        mRegisterBtn = findViewById(R.id.mRegisterBtn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegister();
            }
        });


        // Zero elevation removes the action bar's shadow; the call is only made from Lollipop
        // onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing on the home item returns to whatever activity started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the len characters is drawn independently by SecureRandom from 36 symbols: the
     * digits and lowercase letters. For example, len 4 yields a four-character code such as a
     * digit-letter mix. len 0 yields an empty string, and a negative len makes the StringBuffer
     * constructor throw.
     */
    public static String randomString( int len )
    {
        final String AB = "0123456789abcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuffer sb = new StringBuffer( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt( AB.length() ) ) );
        return sb.toString();
    }

    private void startRegister() {
        // Because of trimming, input made only of spaces counts as empty in the checks below, and
        // the password is sent without leading or trailing spaces.
        final String name= mNameField.getText().toString().trim();
        final String email= mEmailField.getText().toString().trim();
        final String password= mPasswordField.getText().toString().trim();

        // Checks run in the order name, email, password. The first empty field shows a toast and
        // returns before any network call.
        if(TextUtils.isEmpty(name)){
            Toast.makeText(getApplicationContext(), "Enter name!", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
            return;
        }

        if(TextUtils.isEmpty(email)){
            Toast.makeText(getApplicationContext(), "Enter email address!", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
            return;
        }

        if(TextUtils.isEmpty(password)){
            Toast.makeText(getApplicationContext(), "Enter password!", Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
            return;
        }

        mProgress.setMessage("Signing up ...");
        mProgress.show();
        // Passing the activity scopes the listener, so the Tasks API removes it when this activity
        // stops.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Toast.makeText(SignupMainActivity.this, "createUserWithEmail:onComplete:" + task.isSuccessful(), Toast.LENGTH_SHORT).show();
                        mProgress.dismiss();

                        // The position code is generated on every completion but is used only in
                        // the success branch.
                        final String positionCode=randomString(4);

                        mHostMail = email.replace(".","");

                        if (!task.isSuccessful()) {
                                Toast.makeText(SignupMainActivity.this, "Authentication failed." + task.getException(), Toast.LENGTH_SHORT).show();

                        }else {
                            // A successful account creation also signs that user in, so the
                            // current user here is the new account.
                            String user_id = mAuth.getCurrentUser().getUid();
                            // Every write below except the position record goes under root/<uid>.
                            mDatabase = FirebaseDatabase.getInstance().getReference().child(user_id);

                            // The device's ANDROID_ID is stored as the host user token.
                            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            // The account record uses empty strings for phone, address and display
                            // name, and the literal text "null" for both permission dates. It gets
                            // random codes of 6, 10, 10, 8 and 8 characters for msd, kingkey,
                            // queenkey and the two card fields.
                            LockItem item = new LockItem();
                            item.setid(user_id);
                            item.sethost_user_displayname(name);
                            item.setHost_user_mail(email);
                            item.sethost_user_id(user_id);
                            item.sethost_user_notification_state("open");
                            item.sethost_user_token(android_id);
                            item.sethost_user_phone("");
                            item.sethost_user_address("");
                            item.sethost_user_showname_to_client("");
                            item.setmsd(randomString(6));
                            item.setkingkey(randomString(10));
                            item.setqueenkey(randomString(10));
                            item.setmsd_manager_card(randomString(8));
                            item.setmsd_clean_card(randomString(8));
                            item.setaccount_type("manager_user");
                            item.setaccount_permission("yes");
                            item.setaccount_pms_permission("yes");
                            item.setaccount_permission_start_date("null");
                            item.setaccount_permission_end_date("null");
                            item.setcell_meeting_permission("no");
                            item.setcell_box_permission("no");

                            // None of these setValue calls is awaited, so the lock list opens as
                            // soon as the writes are queued.
                            mDatabase.child("host_user_account").setValue(item);

                            LockItem item_lockquantity = new LockItem();
                            item_lockquantity.setquantity("1");
                            mDatabase.child("Lockquantity").setValue(item_lockquantity);

                            LockItem item_mailsh = new LockItem();
                            item_mailsh.setlogo_image("https://storage.example/v0/b/app-storage/o/mail_icon%2Fmail_logo.png?alt=media&token=TOKEN_PLACEHOLDER");
                            item_mailsh.setticket_image("https://storage.example/v0/b/app-storage/o/ticket_icon%2Fticket_logo.png?alt=media&token=TOKEN_PLACEHOLDER");
                            mDatabase.child("mail_sever").setValue(item_mailsh);

                            LockItem item_position = new LockItem();
                            item_position.setposition_code(positionCode);
                            item_position.setpositionname("Admin");
                            // This record lives under the dot-stripped email at the database root,
                            // not under the uid branch.
                            FirebaseDatabase.getInstance().getReference().child(mHostMail).child("position").setValue(item_position);

                            LockItem item_cardget = new LockItem();
                            item_cardget.setget_card_way("padnfc");
                            mDatabase.child("cardmaker").child("card_make_type").setValue(item_cardget);

                            startActivity(new Intent( SignupMainActivity.this, LocklistMainActivity.class));
                            // Finishing removes the sign-up screen from the back stack, so back
                            // does not return to it.
                            finish();

                        }

                    }
                });

    }

    /**
     * Hides the soft keyboard attached to v's window; flag 0 sets no extra hide conditions.
     */
    public void hideKeypadboard(View v){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
