/*
 * The launcher screen: its two buttons open the sign-in and sign-up screens. It holds no state and
 * never finishes itself, so pressing back from either screen returns here.
 */
package com.quarefen.androidvkeyhost.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quarefen.androidvkeyhost.R;

/**
 * The launcher: a welcome screen that opens the sign-in or the sign-up screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button signInBtn = findViewById(R.id.signInBtn);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in screen on top of this one, with no extras.
                startActivity(new Intent(MainActivity.this, loginActivity.class));
            }
        });

        Button signUpBtn = findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-up screen on top of this one, also with no extras.
                startActivity(new Intent(MainActivity.this, SignupMainActivity.class));
            }
        });
    }
}
