/*
 * onCreate looks up the fields once, and the four click handlers share them. Each handler
 * validates before it starts a task: sign-in needs a valid e-mail and a non-empty password, the
 * key check needs a non-empty key, and the reset needs a valid e-mail. Account creation opens its
 * screen without any check. A failed check shows an error on the field's layout and moves focus to
 * that field.
 */
package com.belvator.security.suite.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belvator.security.suite.R;
import com.belvator.security.suite.asynctasks.CheckLicenseKeyTask;
import com.belvator.security.suite.asynctasks.ForgotPasswordTask;
import com.belvator.security.suite.asynctasks.LoginTask;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Wizard step: sign in to the account. The e-mail is prefilled from the key check (smart_email)
 * or the stored login; a licence key checked here (CheckLicenseKeyTask) comes back as the
 * licenseKey extra and is associated after the sign-in (LoginTask). Also leads to account
 * creation and the password reset.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Layout and field pairs: errors are shown on the layout, and text is read from the field.
     */
    private TextInputLayout emailLayout;
    private EditText emailField;
    private TextInputLayout passwordLayout;
    private EditText passwordField;
    private TextInputLayout licenseKeyLayout;
    private EditText licenseKeyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailLayout = findViewById(R.id.text_input_login_email);
        emailField = findViewById(R.id.edit_text_login_email);
        passwordLayout = findViewById(R.id.text_input_login_password);
        passwordField = findViewById(R.id.edit_text_login_password);
        licenseKeyLayout = (TextInputLayout) findViewById(R.id.text_input_login_license_key);
        licenseKeyField = (EditText) findViewById(R.id.edit_text_login_license_key);

        // An empty or missing smart_email extra falls back to the stored login, with an empty
        // default, so the field gets a value either way.
        String email = getIntent().getStringExtra("smart_email");
        if (TextUtils.isEmpty(email)) {
            email = ApplicationSettings.getInstance().get(this, "login", "");
        }
        emailField.setText(email);

        // Only a non-empty licenseKey extra overwrites the field.
        String licenseKey = getIntent().getStringExtra("licenseKey");
        if (!TextUtils.isEmpty(licenseKey)) {
            licenseKeyField.setText(licenseKey);
        }

        findViewById(R.id.btn_login).setOnClickListener(this::login);
        ((Button) findViewById(R.id.btn_check_license_key)).setOnClickListener(this::checkLicenseKey);
        findViewById(R.id.btn_go_create_account).setOnClickListener(this::openCreateAccount);
        findViewById(R.id.txv_forgot_password).setOnClickListener(this::forgotPassword);
    }

    /**
     * Used by both login and forgotPassword. It clears the old e-mail error, checks the trimmed
     * text, and returns false with the error shown and focus moved when the text is invalid.
     */
    private boolean validateEmail() {
        emailLayout.setErrorEnabled(false);
        String email = emailField.getText().toString().trim();
        if (!StaticUtils.isValidEmailAddress(email)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.enter_valid_email_address));
            emailField.requestFocus();
            return false;
        }
        return true;
    }

    private void login(View view) {
        // The password error is cleared before the e-mail check, so an old password error
        // disappears even when the e-mail check fails first.
        passwordLayout.setErrorEnabled(false);
        if (!validateEmail()) {
            return;
        }
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.empty_field, getString(R.string.login_password)));
            passwordField.requestFocus();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("login", emailField.getText().toString().trim());
        bundle.putString("reg_password", password);
        // The key is sent even when the field is empty, trimmed like the e-mail.
        bundle.putString("licenseKey", licenseKeyField.getText().toString().trim());
        new LoginTask(this, true).execute(bundle);
    }

    private void checkLicenseKey(View view) {
        licenseKeyLayout.setErrorEnabled(false);
        String licenseKey = licenseKeyField.getText().toString().trim();
        if (TextUtils.isEmpty(licenseKey)) {
            licenseKeyLayout.setErrorEnabled(true);
            licenseKeyLayout.setError(getString(R.string.empty_field, getString(R.string.license_key_title)));
            licenseKeyField.requestFocus();
            return;
        }
        // the typed e-mail comes back prefilled once the key is accepted
        ApplicationSettings.getInstance().put(this, "smart_email", emailField.getText().toString().trim());
        // The e-mail is stored without validation, so whatever was typed, even nothing, is what
        // gets prefilled.
        new CheckLicenseKeyTask(this, licenseKey).execute();
    }

    private void openCreateAccount(View view) {
        startActivity(new Intent(this, CreateAccountActivity.class));
    }

    private void forgotPassword(View view) {
        if (!validateEmail()) {
            return;
        }
        // The e-mail is read and trimmed again, which gives the same value validateEmail just
        // accepted.
        new ForgotPasswordTask(this, emailField.getText().toString().trim()).execute();
    }
}
