/*
 * Runs the SIM-protection options step of the tutorial. A switch stores its state under
 * "simprotection" and, when on, shows the message layout and swaps the question text. A text field
 * edits the alert message stored under "simprotectionalert", which is saved only when its edit
 * button is pressed. A second button opens SimProtectionActivityNew with "is_from_tutorial" set to
 * true. Both values go through ApplicationSettings: the switch is read and written with the
 * activity, and the message with the application context.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.SimProtectionActivityNew;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

public class Tutorial_Sim_Protection_Frag_2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_sim_protection_2_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        titleTV.setText(getString(R.string.tutorial_title));
        title1TV.setText(getString(R.string.simprotect_label));
        title2TV.setText(getString(R.string.tutorial_lets_do_some_option_label));

        TextView title = view.findViewById(R.id.title_functionality);
        TextView description = view.findViewById(R.id.functionality_description);
        final TextView offQuestion = view.findViewById(R.id.sim_protection_disable_question);
        offQuestion.setText(R.string.option_disabled_question);
        title.setText(R.string.sim_protection_enable_question);
        description.setText(R.string.sim_protection_description);

        // With nothing stored, the switch starts off and the message layout hidden.
        boolean status = ApplicationSettings.getInstance()
                .getBoolean(getActivity(), "simprotection", false);
        final SwitchCompat onOffSwitch = view.findViewById(R.id.switch_btn);
        // This runs before the listener is attached, so restoring the stored value saves nothing.
        // The question text and the message layout are matched to it here, as the listener does.
        onOffSwitch.setChecked(status);
        final ConstraintLayout simProtectionNotifMsgLayout = view.findViewById(R.id.sim_protection_notification_message);
        simProtectionNotifMsgLayout.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        offQuestion.setText(status ? R.string.sim_protection_msg_after_enabled : R.string.option_disabled_question);
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Every change is saved at once, before the texts are updated; there is no
                // separate confirm step.
                ApplicationSettings.getInstance()
                        .putBoolean(getActivity(), "simprotection", isChecked);
                if (isChecked) {
                    offQuestion.setText(R.string.sim_protection_msg_after_enabled);
                    simProtectionNotifMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    offQuestion.setText(R.string.option_disabled_question);
                    simProtectionNotifMsgLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        final EditText customizedMessageET = view.findViewById(R.id.editTextCustomizeNotMessage);
        final Button editMessageBtn = view.findViewById(R.id.btn_editNotification);
        final Button changeRecipientListBtn = view.findViewById(R.id.btn_changeRecipientList);
        // A blank or whitespace-only stored message puts the default text in the field, but that
        // default is only displayed, not saved; the stored value stays blank until the edit button
        // saves something.
        String message = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "simprotectionalert", "");
        if (message.trim().equals("")) {
            customizedMessageET.setText(getString(R.string.sim_protection_default_notific_msg));
        } else {
            customizedMessageET.setText(message);
        }

        editMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int toastMessageId = R.string.sim_protection_edit_notification_toast;
                // Trimmed before the empty check, so "  Alert  " is saved as "Alert" and a field
                // holding only spaces counts as empty.
                String message = customizedMessageET.getText().toString().trim();
                if (!message.isEmpty()) {
                    ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "simprotectionalert", message);
                    toastMessageId = R.string.sim_protection_edit_notification_toast;
                    // After a save, focus moves from the field to the recipient button, so the
                    // field stops being edited.
                    customizedMessageET.clearFocus();
                    changeRecipientListBtn.requestFocus();
                } else {
                    // With an empty field nothing is saved: the stored message keeps its old value
                    // and the field is refilled with the default text.
                    toastMessageId = R.string.sim_protection_edit_notification_toast_message_not_updated;
                    message = getString(R.string.sim_protection_default_notific_msg);
                    customizedMessageET.setText(message);
                }
                Toast toast = Toast.makeText(getContext(), toastMessageId, Toast.LENGTH_LONG);
                // The toast is centred on the screen instead of shown at its default place near
                // the bottom.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        changeRecipientListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SimProtectionActivityNew with "is_from_tutorial" set to true; it is
                // started with startActivity, so no result comes back to this page.
                Intent intent = new Intent(getActivity(), SimProtectionActivityNew.class);
                intent.putExtra("is_from_tutorial", true);
                startActivity(intent);
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }
}
