package com.belvator.security.suite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.SimProtectionController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import app.base.BaseDrawerActivity;

/**
 * SIM protection screen: the on/off switch ("simprotection"), the alert message
 * ("simprotectionalert") and the recipients (SimProtectionAddRecipientFragment). While protection
 * is on, the recipients' e-mail addresses and the message are sent to the server, which alerts
 * them when the SIM card changes.
 */
public class SimProtectionActivityNew extends BaseDrawerActivity
        implements SimProtectionAddRecipientFragment.OnFragmentInteractionListener {

    private final Logger logger = Logger.withTag("(MSS)" + SimProtectionActivityNew.class.getSimpleName());

    private SwitchCompat simProtectionSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
        setTitle(R.string.simprotect_label);
        setContentLayout(R.layout.activity_sim_protection_new);
        bindViews();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sim_protection_recipients_container, new SimProtectionAddRecipientFragment())
                    .commit();
        }
    }

    private void bindViews() {
        View switchRow = findViewById(R.id.include_sim_protection_switch);
        TextView title = switchRow.findViewById(R.id.title_functionality);
        TextView description = switchRow.findViewById(R.id.functionality_description);
        title.setText(R.string.sim_protection_enable_question);
        description.setText(R.string.sim_protection_description);

        // The stored state is applied before the listener, so restoring it sends nothing.
        simProtectionSwitch = switchRow.findViewById(R.id.switch_btn);
        simProtectionSwitch.setChecked(isSimProtectionEnabled());
        simProtectionSwitch.setOnCheckedChangeListener(this::onSimProtectionToggled);

        final EditText messageField = findViewById(R.id.editTextCustomizeNotMessage);
        String message = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "simprotectionalert", "");
        messageField.setText(message.trim().isEmpty() ? getString(R.string.sim_protection_default_notific_msg) : message);

        Button saveMessageButton = findViewById(R.id.btn_editNotification);
        saveMessageButton.setOnClickListener(v -> saveMessage(messageField));
    }

    private boolean isSimProtectionEnabled() {
        return ApplicationSettings.getInstance().getBoolean(this, "simprotection", false);
    }

    /**
     * Protection can only be switched on with a SIM card in place; hasSIMCard says why not and
     * stores the SIM's serial and number when it is.
     */
    private void onSimProtectionToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !StaticUtils.hasSIMCard(this)) {
            buttonView.setChecked(false);
            return;
        }
        ApplicationSettings.getInstance().putBoolean(this, "simprotection", isChecked);
        if (isChecked) {
            sendSimProtectionData();
        }
    }

    /**
     * Only a message that is not blank is stored, trimmed; a blank one puts the default text back.
     */
    private void saveMessage(EditText messageField) {
        int toastMessage = R.string.sim_protection_edit_notification_toast_message_not_updated;
        String message = messageField.getText().toString().trim();
        if (!message.isEmpty()) {
            ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "simprotectionalert", message);
            toastMessage = R.string.sim_protection_edit_notification_toast;
            messageField.clearFocus();
        } else {
            messageField.setText(getString(R.string.sim_protection_default_notific_msg));
        }
        Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Sends the e-mail recipients (";"-separated) and the alert message on a thread.
     */
    private void sendSimProtectionData() {
        final String emails = TextUtils.join(";",
                SimProtectionController.getInstance().getRecipientsByType(SimProtectionController.EMAIL_TYPE));
        String message = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "simprotectionalert", "");
        final String alertMessage = message.trim().isEmpty() ? getString(R.string.sim_protection_default_notific_msg) : message;
        new Thread(() -> {
            boolean sent = Gateway.simProtection(BelvatorApp.getAppContext(), emails, alertMessage);
            logger.log("sim protection data sent: " + sent);
        }).start();
    }

    @Override
    public void onFragmentInteraction(int position) {
        logger.log("recipient list changed at " + position);
    }

    /**
     * Leaving the screen with protection on sends the recipients and message as they are now.
     */
    @Override
    public void onStop() {
        if (isSimProtectionEnabled()) {
            sendSimProtectionData();
        }
        super.onStop();
    }

    /**
     * From the tutorial, back returns to it; otherwise to the dashboard, as the other screens do.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("is_from_tutorial", false)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
