/*
 * Picks the start screen from the "Preference" file. A device without VALID=YES sees a setup form
 * whose two fields are saved as the server path and business id before moving to Validation. A
 * validated device sees a login form checked against the stored salesman name and password, and a
 * remembered login skips the form entirely. Every branch that leaves goes through openScreen,
 * which also finishes this activity.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;

/**
 * The app's start. An unvalidated device gives the server path and business id and goes on to
 * Validation; a validated one logs in with the salesman's name and password, or goes straight to
 * Main when the login is remembered.
 */
public class LoginActivity extends AppCompatActivity {
    EditText firstField;
    EditText secondField;
    Button loginButton;
    boolean validated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because every later step here reads preferences through AppState.
        AppState.preferences = getSharedPreferences("Preference", Context.MODE_PRIVATE);
        validated = AppState.preferences.getString("VALID", "").equals("YES");
        // Runs only while MNcategory is still empty, so a value already stored is never
        // overwritten.
        if (validated && AppState.preferences.getString("MNcategory", "").isEmpty()) {
            // The division that Main's switch shows before it is touched: cigarette for a
            // cigarette-only business, food otherwise.
            AppState.preferences.edit().putString("MNcategory",
                    AppState.preferences.getString("Mcategory", "").equals("2") ? "2" : "1").apply();
        }
        // Returns before setContentView, so a remembered login never inflates the form or looks up
        // its views.
        if (validated && AppState.preferences.getString("Reme", "").equals("Yes")) {
            openScreen(Main.class);
            return;
        }
        setContentView(R.layout.login);
        firstField = (EditText) findViewById(R.id.loginfirst);
        secondField = (EditText) findViewById(R.id.loginsecond);
        loginButton = (Button) findViewById(R.id.btnlogin);
        if (validated) {
            setTitle("Login");
            firstField.setHint("User name");
            secondField.setHint("Password");
        } else {
            setTitle("Setup");
            firstField.setHint("Server path");
            secondField.setHint("Business ID");
            // In setup the second field takes a business id, so its input type is set to plain
            // text.
            secondField.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            loginButton.setText("Next");
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = firstField.getText().toString().trim();
                String second = secondField.getText().toString().trim();
                SharedPreferences.Editor editor = AppState.preferences.edit();
                // In either mode, both fields must be non-empty after trimming.
                if (first.isEmpty() || second.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Fill in both fields", Toast.LENGTH_SHORT).show();
                } else if (!validated) {
                    // Setup saves the two values without checking them and moves on to Validation.
                    editor.putString("Path", first);
                    editor.putString("BusinessId", second);
                    editor.apply();
                    openScreen(Validation.class);
                } else if (first.equals(AppState.preferences.getString("MSalesName", "").trim())
                        && second.equals(AppState.preferences.getString("Mpassword", ""))) {
                    // The name matched the stored MSalesName after trimming it, and the password
                    // matched Mpassword exactly as stored. Reme=Yes makes the next launch take the
                    // early return above.
                    editor.putString("Reme", "Yes");
                    editor.apply();
                    openScreen(Main.class);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openScreen(Class<?> screen) {
        // finish removes this screen, so pressing Back on the next one does not return here.
        startActivity(new Intent(this, screen));
        finish();
    }
}
