package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.CryptoUtils;
import app.util.DialogUtils;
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

public class ChangePinActivity extends BaseDrawerActivity {

    private final Logger logger = Logger.withTag("(MSS)" + ChangePinActivity.class.getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        setupListeners();
    }


    private void setupListeners() {
        findViewById(R.id.btn_change_pin).setOnClickListener(this);
    }



    private void goToDashboard(View view) {
        Intent intent = new Intent(ChangePinActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
        startActivity(intent);
    }


    private void setLoggedIn(boolean loggedIn) {
        ApplicationSettings.getInstance().putBoolean(this, "is_logged", loggedIn);
    }

    private boolean validateInputs() {

        boolean valid = true;

        TextInputLayout oldPinInputLayout = findViewById(R.id.text_input_current_pin);
        EditText oldPinField = findViewById(R.id.edit_text_current_pin);
        TextInputLayout newPinInputLayout = findViewById(R.id.text_input_pin_create);
        EditText newPinField = findViewById(R.id.edit_text_pin_create);
        TextInputLayout confirmNewPinInputLayout = findViewById(R.id.text_input_confirm_pin);
        EditText confirmNewField = findViewById(R.id.edit_text_pin_confirm);

        oldPinInputLayout.setErrorEnabled(false);
        newPinInputLayout.setErrorEnabled(false);
        confirmNewPinInputLayout.setErrorEnabled(false);

        String oldPin = oldPinField.getText().toString();
        String newPin = newPinField.getText().toString();
        String confirmNewPin = confirmNewField.getText().toString();
        String oldPinCode = PinSession.getSessionPin(this);

        if (TextUtils.isEmpty(oldPin)) {
            oldPinInputLayout.setErrorEnabled(true);
            oldPinInputLayout.setError(getString(R.string.please_fill_oldpin));
            oldPinField.requestFocus();
            valid = false;
        }

        if (TextUtils.isEmpty(newPin)) {
            newPinInputLayout.setErrorEnabled(true);
            newPinInputLayout.setError(getString(R.string.empty_field, getString(R.string.pin_insert_new)));
            newPinField.requestFocus();
            valid = false;
        }

        if (TextUtils.isEmpty(confirmNewPin)) {
            confirmNewPinInputLayout.setErrorEnabled(true);
            confirmNewPinInputLayout.setError(getString(R.string.empty_field, getString(R.string.pin_confirm)));
            confirmNewField.requestFocus();
            valid = false;
        }

        if(!valid) {
            return false;
        }

        if (!oldPin.equals(oldPinCode)) {
            oldPinInputLayout.setErrorEnabled(true);
            oldPinInputLayout.setError(getString(R.string.entered_incorrect_old_pincode));
            oldPinField.requestFocus();
            return false;
        }

        if (!newPin.equals(confirmNewPin)) {
            confirmNewPinInputLayout.setErrorEnabled(true);
            confirmNewPinInputLayout.setError(getString(R.string.pin_dont_match));
            confirmNewField.requestFocus();
            return false;
        }

        if (newPin.length() != 4) {
            newPinInputLayout.setErrorEnabled(true);
            newPinField.setError(getString(R.string.pin_enter_4_digits));
            newPinField.requestFocus();
            return false;
        }

        return true;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_change_pin) {

                try {
                    if(!validateInputs()) return;

                    String apk = PinSession.getSessionPin(this);
                    String newPin = ((EditText)findViewById(R.id.edit_text_pin_create)).getText().toString();
                    String newApk = CryptoUtils.encrypt(newPin, apk);

                    ApplicationSettings.getInstance().delete(this, "apk");
                    ApplicationSettings.getInstance().put(this, "apk", newApk);
                    ApplicationSettings.getInstance().put(this, "password", StaticUtils.md5(newPin));
                    PinSession.setSessionPin(this, newPin);

                    setLoggedIn(true);

                    DialogUtils.showDialogWithListener(this, R.string.reset_pin_title, R.string.pin_success_changed, 2, this::goToDashboard);

                    logger.log("PIN Successfully Changed");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
