/*
 * Checks that a four-digit PIN was typed twice, then writes it to ApplicationSettings in two
 * forms, marks it created and opens a PIN session before moving to the dashboard. validateInputs
 * runs on each button tap, and createPin acts only when it returns true.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.CryptoUtils;
import app.util.PinSession;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Last wizard step (also opened when a feature needs a PIN and none exists): the app PIN, typed
 * twice. It is stored as its md5 ("password") and encrypted with itself ("apk"), "pinCreated" is
 * set and a PIN session is opened; then the dashboard. A full-screen page like ChangePinActivity,
 * without the drawer.
 */
public class CreatePinActivity extends BaseDrawerActivity {

    private final Logger logger = Logger.withTag("(MSS)" + CreatePinActivity.class.getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);

        findViewById(R.id.btn_create_pin).setOnClickListener(this::createPin);
    }

    private boolean validateInputs() {
        TextInputLayout pinInputLayout = findViewById(R.id.text_input_pin_create);
        EditText pinField = findViewById(R.id.edit_text_pin_create);
        TextInputLayout confirmPinInputLayout = findViewById(R.id.text_input_confirm_pin);
        EditText confirmPinField = findViewById(R.id.edit_text_pin_confirm);

        // Errors left from a previous tap are cleared first, so only the current failure is shown.
        pinInputLayout.setErrorEnabled(false);
        confirmPinInputLayout.setErrorEnabled(false);

        String pin = pinField.getText().toString();
        String confirmPin = confirmPinField.getText().toString();

        // The PIN must be exactly four digits: "123" fails on length and "12a4" fails on
        // isDigitsOnly. Only the first field is checked for format, because the second only has to
        // equal it.
        if (TextUtils.isEmpty(pin) || pin.length() != 4 || !TextUtils.isDigitsOnly(pin)) {
            pinInputLayout.setErrorEnabled(true);
            pinInputLayout.setError(getString(R.string.pin_enter_4_digits));
            pinField.requestFocus();
            return false;
        }

        // This runs only after the first field passed, so a format error is always reported before
        // a mismatch.
        if (!pin.equals(confirmPin)) {
            confirmPinInputLayout.setErrorEnabled(true);
            confirmPinInputLayout.setError(getString(R.string.pin_dont_match));
            confirmPinField.requestFocus();
            return false;
        }

        return true;
    }

    private void createPin(View view) {
        if (!validateInputs()) return;

        // The field is read again here; it holds the text validateInputs checked a moment before.
        String pin = ((EditText) findViewById(R.id.edit_text_pin_create)).getText().toString();
        try {
            // If encryption throws, "apk" is not written but the method carries on, so the hash,
            // the flag and the session are still set.
            ApplicationSettings.getInstance().put(this, "apk", CryptoUtils.encrypt(pin, pin));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApplicationSettings.getInstance().put(this, "password", StaticUtils.md5(pin));
        ApplicationSettings.getInstance().putBoolean(this, "pinCreated", true);
        // The session is opened with the PIN just created, and its state is refreshed right after.
        PinSession.setSessionPin(this, pin);
        PinSession.updateSessionState(this);

        logger.log("PIN created");

        Intent intent = new Intent(this, DashboardActivity.class);
        // REORDER_TO_FRONT brings an existing dashboard forward instead of creating another.
        // Calling finish removes this page, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
        startActivity(intent);
    }
}
