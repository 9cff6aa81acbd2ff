package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.CryptoUtils;
import app.util.DialogUtils;
import app.util.PinSession;
import app.util.LanguageUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

public class AppLockedActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkPin = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_locked_layout);
        initViews();
    }

    private void initViews() {
        EditText pinField = findViewById(R.id.edit_text_pin_reset_code);
        if(pinField != null) {
            pinField.setOnKeyListener(AppLockedActivity::isEnterKey);
        }

        TextView txvEmail = findViewById(R.id.txv_email_for_reset_code);
        if(txvEmail != null) {
            txvEmail.setText(ApplicationSettings.getInstance().get(getApplicationContext(), "login"));
        }

        Button btnSendResetCode = findViewById(R.id.btn_send_reset_code);
        if(btnSendResetCode != null) {
            btnSendResetCode.setOnClickListener(this::onSendResetCodeClick);
        }

        Button btnUnlockDevice = findViewById(R.id.btn_unlock_device);
        if(btnUnlockDevice != null) {
            btnUnlockDevice.setOnClickListener(this::onUnlockDeviceClick);
        }
    }

    private void onSendResetCodeClick(View view) {
        this.sendResetCode();
    }

    private void onUnlockDeviceClick(View view) {
        this.validateResetCode();
    }

    private static boolean isEnterKey(View view, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the app is locked.
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume Enter so nothing else acts on it while locked.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendResetCode() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(this.getResources().getString(R.string.send_unlock_resetcode));
        dialog.setCancelable(false);

        new Thread() {
            @Override
            public void run() {
                String login = ApplicationSettings.getInstance().get(AppLockedActivity.this.getApplicationContext(), "login");
                String regPass = ApplicationSettings.getInstance().get(AppLockedActivity.this, "reg_password");
                String deviceId = StaticUtils.getDeviceID(AppLockedActivity.this);

                String resetCode = Gateway.forgotPasscode(deviceId, login, regPass, LanguageUtils.getLanguageCode(AppLockedActivity.this));
                boolean sent = !TextUtils.isEmpty(resetCode);
                if(sent) {
                    ApplicationSettings.getInstance().put(AppLockedActivity.this, "reset_code", resetCode);
                }
                
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                if(!sent) {
                    AppLockedActivity.this.runOnUiThread(this::showSendFailed);
                    try {
                        dialog.dismiss();                        
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppLockedActivity.this.runOnUiThread(this::showResetCodeSentDialog);
                }
                
            }

            private void showSendFailed() {
                DialogUtils.showInfoDialog(AppLockedActivity.this, R.string.unlockcode_send_failed, R.string.check_connection);
            }
            
            private void showResetCodeSentDialog() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppLockedActivity.this);
                    String message = AppLockedActivity.this.getResources().getString(R.string.unlockcode_message);
                    String title = AppLockedActivity.this.getResources().getString(R.string.unlockcode_sent_title);
                    Drawable drawable = AppLockedActivity.this.getResources().getDrawable(android.R.drawable.ic_dialog_email);

                    AlertDialog dialog = builder.setMessage(message)
                            .setIcon(drawable)
                            .setTitle(title)
                            .setPositiveButton(R.string.ok, /* listener= */ null)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void validateResetCode() {
        if (!hasResetCodeInput()) return;

        final Activity activity = this;

        EditText resetCodeField = findViewById(R.id.edit_text_pin_reset_code);
        String resetCode = resetCodeField.getText().toString();
        
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(this.getResources().getString(R.string.validate_unlock_code_progress));
        dialog.setCancelable(false);
        
        new Thread() {
            @Override
            public void run() {
                String storedCode = ApplicationSettings.getInstance().get(activity, "reset_code");
                boolean codeValid = (!TextUtils.isEmpty(storedCode) && storedCode.equals(resetCode.trim()));

                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if(!codeValid) {
                    activity.runOnUiThread(this::showIncorrectCode);
                } else {
                    activity.runOnUiThread(this::onCodeValid);
                }
                
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            private void showIncorrectCode() {
                DialogUtils.showErrorDialog(AppLockedActivity.this, R.string.error_caption, R.string.incorrect_reset_code, 1);
            }

            private void onCodeValid() {
                AppLockedActivity.this.showResetPinDialog();
            }

        }.start();
        
        dialog.show();
    }

    private boolean hasResetCodeInput() {
        EditText resetCodeField = findViewById(R.id.edit_text_pin_reset_code);
        String resetCode = resetCodeField.getText().toString().trim();
        return !TextUtils.isEmpty(resetCode);
    }
    
    private boolean loginWithPin(String pin) {

        boolean authenticated = false;

        String md5Pin = StaticUtils.md5(pin);
        String dbPass = ApplicationSettings.getInstance().get(AppLockedActivity.this, "password");

        if (md5Pin.equals(dbPass)) {
            PinSession.saveLastLogin(ApplicationSettings.getInstance().get(getApplicationContext(), "login"));
            PinSession.setSessionPin(this, pin);
            PinSession.updateSessionState(this);
            ApplicationSettings.getInstance().put(this, "lastLogin", ApplicationSettings.getInstance().get(getApplicationContext(), "login"));
            authenticated = true;
        } else {
            PinSession.clearSession(this);
            DialogUtils.showErrorDialog(this, R.string.login_failed, R.string.pin_incorrect_msg, 1);
        }

        return authenticated;
    }

    private boolean validatePinFields(EditText newPinField, TextInputLayout newPinInputLayout,
                                      EditText confirmNewField, TextInputLayout confirmNewPinInputLayout) {

        newPinInputLayout.setErrorEnabled(false);
        confirmNewPinInputLayout.setErrorEnabled(false);

        String newPin;
        String confirmNewPin;

        newPin = newPinField.getText().toString().trim();
        confirmNewPin = confirmNewField.getText().toString().trim();

        if(newPin.isEmpty()) {
            newPinInputLayout.setErrorEnabled(true);
            newPinInputLayout.setError(getString(R.string.empty_field, getString(R.string.pin_insert_new)));
            return false;
        }
        if(confirmNewPin.isEmpty()) {
            confirmNewPinInputLayout.setErrorEnabled(true);
            confirmNewPinInputLayout.setError(getString(R.string.empty_field, getString(R.string.pin_confirm)));
            return false;
        }

        if(newPin.length() != 4) {
            newPinInputLayout.setErrorEnabled(true);
            newPinInputLayout.setError(getString(R.string.pin_enter_4_digits));
            return false;
        }
        if(!newPin.equals(confirmNewPin)) {
            confirmNewPinInputLayout.setErrorEnabled(false);
            confirmNewPinInputLayout.setError(getString(R.string.pin_dont_match));
            return false;
        }
        return true;
    }

    private void showResetPinDialog() {

        final String pin = recoverPin();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reset_pin);
        dialog.show();
        final EditText newPinField = dialog.findViewById(R.id.edit_text_pin_insert_new);
        final EditText confirmNewField = dialog.findViewById(R.id.edit_text_pin_confirm_new);
        final TextInputLayout newPinInputLayout = dialog.findViewById(R.id.text_input_pin_insert_new);
        final TextInputLayout confirmNewPinInputLayout = dialog.findViewById(R.id.text_input_confirm_new);

        Button cancelButton = dialog.findViewById(R.id.btn_pin_new_cancel);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
        }

        Button confirmButton = dialog.findViewById(R.id.btn_pin_new_confirm);
        if(confirmButton != null) {
            confirmButton.setOnClickListener(view -> saveNewPin(newPinField, newPinInputLayout, confirmNewField, confirmNewPinInputLayout, pin, view));
        }
    }

    private String recoverPin() {

        String ret = null;

        int pin = 0;
        String tmpPin = null;
        String tmpMd5 = null;
        String apk = ApplicationSettings.getInstance().get(this, "apk");
        String dbPass = ApplicationSettings.getInstance().get(this, "password");

        // Brute force the stored PIN from its MD5 hash; the loop ends on the first match.
        while (pin <= 9999) {
            tmpPin = Integer.toString(pin);
            switch (tmpPin.length()) {
                case 0:
                    tmpPin = "0000";
                    break;
                case 1:
                    tmpPin = "000" + tmpPin;
                    break;
                case 2:
                    tmpPin = "00" + tmpPin;
                    break;
                case 3:
                    tmpPin = "0" + tmpPin;
                    break;
            }

            tmpMd5 = StaticUtils.md5(tmpPin);
            if (tmpMd5.equals(dbPass)) {
                ret = tmpPin;
                break;
            }
            pin++;
        }
        if (apk != null) {
            try {
                ret = CryptoUtils.decrypt(ret, apk);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    private void finishPinReset(String pin, String newPin, DialogInterface dialogInterface, int ignored) {

        if(pin != null) {
            try {
                String newApk = CryptoUtils.encrypt(newPin, pin);
                ApplicationSettings.getInstance().put(this, "apk", newApk);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            PinSession.updateSessionState(this);
            if (loginWithPin(newPin)) {
                this.setResult(1);

                ApplicationSettings.getInstance().delete(this, "reset_code");
                StaticUtils.showVirtualKeyboard(this);
                finish();
            }

            if(dialogInterface != null)
                dialogInterface.dismiss();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveNewPin(EditText newPinField, TextInputLayout newPinInputLayout,
                            EditText confirmNewField, TextInputLayout confirmNewPinInputLayout,
                            String pin, View ignored) {

        if (!validatePinFields(newPinField, newPinInputLayout, confirmNewField, confirmNewPinInputLayout)) return;

        try {
            // The key recoverPin found: while the PIN is forgotten there is no PIN session.
            String apk = pin;
            String newPin = newPinField.getText().toString().trim();
            String newApk = CryptoUtils.encrypt(newPin, apk);

            ApplicationSettings.getInstance().delete(this, "apk");
            ApplicationSettings.getInstance().put(this, "apk", newApk);
            ApplicationSettings.getInstance().put(this, "password", StaticUtils.md5(newPin));
            PinSession.setSessionPin(this, newPin);

            AlertDialog.Builder builder = new AlertDialog.Builder(AppLockedActivity.this);
            builder.setIcon(R.drawable.ic_reset_pin);

            builder.setTitle(R.string.reset_pin_title);

            builder.setMessage(R.string.pin_success_changed);

            builder.setNeutralButton(R.string.ok, (dialogInterface, i) -> finishPinReset(pin, newPin, dialogInterface, i));

            AlertDialog resetPinDialog = builder.create();
            resetPinDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
