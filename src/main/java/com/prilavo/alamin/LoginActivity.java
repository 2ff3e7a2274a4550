/*
 * Keeps users out of MainActivity until a login flag is stored. onCreate reads isLogin from the
 * default shared preferences; if it is set, MainActivity starts and this activity finishes.
 * Otherwise the fields are prefilled from CredentialStore. The button stores a non-empty username
 * and password there, sets the flag, and moves on to MainActivity. Nothing in this code checks the
 * values beyond their being non-empty.
 */
package com.prilavo.alamin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilavo.alamin.activities.BaseActivity;
import com.prilavo.azvipnet.udp.R;

import unnamed.CredentialStore;

public class LoginActivity extends BaseActivity {

    public EditText usernameE, passwordE;
    public Button loginBtn;
    public CredentialStore credentials;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.login_activity);

        credentials = new CredentialStore(this);

        usernameE = findViewById(R.id.login_username);
        passwordE = findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.loginBtn);

        // finish does not stop onCreate, so the field setup and click listener below still run
        // before the activity closes.
        if (prefs.getBoolean("isLogin", false)) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            finish();
        }

        // Prefills any values stored by an earlier login.
        usernameE.setText(credentials.getUsername());
        passwordE.setText(credentials.getPassword());

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username, password;
                username = usernameE.getText().toString();
                password = passwordE.getText().toString();

                // Both fields must be non-empty; text made only of spaces still passes, since only
                // isEmpty is tested.
                if (!username.isEmpty() && !password.isEmpty()){
                    credentials.setUsername(username);
                    credentials.setPassword(password);
                    // Once this flag is stored, later launches skip straight to MainActivity.
                    prefs.edit().putBoolean("isLogin", true).apply();
                    Toast.makeText(LoginActivity.this, "Login Successful!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Please input username/password!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
