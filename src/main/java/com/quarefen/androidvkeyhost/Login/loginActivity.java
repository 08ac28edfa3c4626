/*
 * Signs an existing user in with email and password through Firebase Auth and opens the lock list
 * on success. onCreate first sends an already signed-in user straight to the lock list. Otherwise
 * it wires the button to checkLogin; the layout reuses the ids mEmailField, mPasswordField and
 * mRegisterBtn. checkLogin checks the fields, shows a progress dialog and starts the sign-in. Its
 * completion callback either shows a failure message chosen by password length or moves on to the
 * lock list.
 */
package com.quarefen.androidvkeyhost.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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


public class loginActivity extends AppCompatActivity {

    private Button mLoginBtn;

    private EditText mLoginEmailField;
    private EditText mLoginPasswordField;
    private FirebaseAuth mAuth;


    private ProgressDialog mProgress;
    private DatabaseReference mDatabaseUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sign In");


        mAuth = FirebaseAuth.getInstance();

        // finish() does not end onCreate, so the setup below still runs after the redirect is
        // started.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(loginActivity.this, LocklistMainActivity.class));
            finish();
        }


        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Uesrs");

        // keepSynced(true) keeps a local copy of this path refreshed even when no listener is
        // attached.
        mDatabaseUsers.keepSynced(true);

        mProgress = new ProgressDialog(this);

        mLoginEmailField = findViewById(R.id.mEmailField);
        mLoginPasswordField = findViewById(R.id.mPasswordField);

        // The sign-in button carries the id mRegisterBtn in this layout.
        mLoginBtn = findViewById(R.id.mRegisterBtn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

    }

    private void checkLogin() {
        final String email = mLoginEmailField.getText().toString().trim();
        final String password = mLoginPasswordField.getText().toString().trim();

        // The dialog is shown before the checks, so each early return below must dismiss it.
        mProgress.setMessage("Checking Login ...");
        mProgress.show();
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

        // The listener is scoped to this activity, so it is dropped when the activity stops.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (!task.isSuccessful()) {
                            // Only the password length is examined, not the task's exception. A
                            // password under six characters, such as "abc", gets the
                            // minimum_password message; any other failure gets auth_failed.
                            if (password.length()<6){
                                Toast.makeText(loginActivity.this, getString(R.string.minimum_password), Toast.LENGTH_LONG).show();
                                mProgress.dismiss();

                            }else {
                                Toast.makeText(loginActivity.this, getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                                mProgress.dismiss();
                            }
                        }else {
                            mProgress.dismiss();

                            Intent mainIntent = new Intent(loginActivity.this,LocklistMainActivity.class);
                            startActivity(mainIntent);
                            // Finishing keeps the login screen off the back stack after a
                            // successful sign-in.
                            finish();

                        }



                    }
                });

    }

    /**
     * Hides the soft keyboard for the window holding v.
     */
    public void hideKeypadboard(View v){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The home item is the up arrow enabled in onCreate; it closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
