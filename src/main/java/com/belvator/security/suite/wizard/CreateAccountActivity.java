/*
 * The button handler clears earlier errors, then checks the trimmed e-mail with
 * StaticUtils.isValidEmailAddress and then the password for emptiness. It stops at the first
 * failure, showing the error on that field's layout and moving focus to the field. Only when both
 * checks pass does it hand a Bundle to CreateAccountTask.
 */
package com.belvator.security.suite.wizard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belvator.security.suite.R;
import com.belvator.security.suite.asynctasks.CreateAccountTask;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Wizard step: create an account with an e-mail and a password. CreateAccountTask
 * sends it and signs the new account in.
 */
public class CreateAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        findViewById(R.id.btn_create_account).setOnClickListener(this::createAccount);
    }

    private void createAccount(View view) {
        TextInputLayout emailLayout = findViewById(R.id.text_input_create_email);
        EditText emailField = findViewById(R.id.edit_text_create_email);
        TextInputLayout passwordLayout = findViewById(R.id.text_input_create_password);
        EditText passwordField = findViewById(R.id.edit_text_create_password);

        // Errors are switched off first, so a message from an earlier tap goes away once that
        // field is corrected.
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        String email = emailField.getText().toString().trim();
        // The password is not trimmed, so spaces count as characters and a password of only spaces
        // passes the empty check.
        String password = passwordField.getText().toString();

        if (!StaticUtils.isValidEmailAddress(email)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.enter_valid_email_address));
            emailField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.empty_field, getString(R.string.login_password)));
            passwordField.requestFocus();
            return;
        }

        // The keys are the same names under which the account's login and password are stored in
        // the settings.
        Bundle bundle = new Bundle();
        bundle.putString("login", email);
        bundle.putString("reg_password", password);
        new CreateAccountTask(this).execute(bundle);
    }
}
