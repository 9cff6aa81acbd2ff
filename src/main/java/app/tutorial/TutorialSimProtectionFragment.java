/*
 * Tutorial page for SIM protection with three controls. The switch restores and writes the
 * protection flag and keeps the question text and notification box in step with it; the edit
 * button saves a trimmed custom alert or, on blank input, puts the default text back in the field
 * without saving; the recipient button opens SimProtectionActivityNew marked as coming from the
 * tutorial. Nothing is cached in the fragment, so each onViewCreated rereads both values.
 */
package app.tutorial;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.SimProtectionActivityNew;

/**
 * Tutorial page that turns SIM protection on or off and edits the alert text. Both values are kept
 * through ApplicationSettings under "simprotection" and "simprotectionalert".
 */
public class TutorialSimProtectionFragment extends Fragment {

    public TutorialSimProtectionFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.simprotect_label));
        description1.setText(getString(R.string.tutorial_lets_do_some_option_label));


        TextView title_functionality = view.findViewById(R.id.title_functionality);
        TextView functionality_description = view.findViewById(R.id.functionality_description);
        TextView sim_protection_disable_question = view.findViewById(R.id.sim_protection_disable_question);
        sim_protection_disable_question.setText(R.string.option_disabled_question);
        title_functionality.setText(R.string.sim_protection_enable_question);
        functionality_description.setText(R.string.sim_protection_description);


        // The explicit false default means a first visit starts with the switch off and the
        // notification box invisible.
        boolean isSimProtectEnable = ApplicationSettings.getInstance().getBoolean(getActivity(), "simprotection", false);
        SwitchCompat switch_btn_simp = view.findViewById(R.id.switch_btn);
        // Checked before the listener is attached below, so restoring the stored value does not
        // run updateSimProtectionState or write it back.
        switch_btn_simp.setChecked(isSimProtectEnable);


        // INVISIBLE keeps the box's layout space, so showing or hiding it does not move the views
        // around it. The box and the question text follow the restored state, as on a toggle.
        ConstraintLayout sim_protection_notification_message = view.findViewById(R.id.sim_protection_notification_message);
        sim_protection_notification_message.setVisibility(isSimProtectEnable ? View.VISIBLE : View.INVISIBLE);
        sim_protection_disable_question.setText(isSimProtectEnable ? R.string.sim_protection_msg_after_enabled : R.string.option_disabled_question);



        switch_btn_simp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateSimProtectionState(sim_protection_disable_question, sim_protection_notification_message, buttonView, isChecked);
        });


        EditText editTextCustomizeNotMessage = view.findViewById(R.id.editTextCustomizeNotMessage);
        Button btn_editNotificationMsg = view.findViewById(R.id.btn_editNotification);
        final Button btn_changeRecipientList = view.findViewById(R.id.btn_changeRecipientList);

        // Stored text that trims to nothing shows the default alert in the field without saving
        // it, so the stored value stays as it was until the edit button saves non-blank text.
        String existingString = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "simprotectionalert", "");
        if(existingString.trim().isEmpty()){
            editTextCustomizeNotMessage.setText(getString(R.string.sim_protection_default_notific_msg));
        }
        else
            editTextCustomizeNotMessage.setText(existingString);

        btn_editNotificationMsg.setOnClickListener( v -> {
            saveNotificationMessage(editTextCustomizeNotMessage, btn_changeRecipientList, v);
        });

        btn_changeRecipientList.setOnClickListener( v -> {
            openSimProtectionSettings(v);
        });


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Writes the new flag first, then on true shows the after-enabled text and the notification
     * box, and on false shows the disabled question and hides the box with INVISIBLE, the same
     * mapping onViewCreated applies to the restored value.
     */
    private void updateSimProtectionState(TextView sim_protection_disable_question, ConstraintLayout sim_protection_notification_message, CompoundButton buttonView, boolean isChecked) {
        ApplicationSettings.getInstance().putBoolean(getActivity(), "simprotection", isChecked);
        if (isChecked) {
            sim_protection_disable_question.setText(R.string.sim_protection_msg_after_enabled);
            sim_protection_notification_message.setVisibility(View.VISIBLE);
        }
        else {
            sim_protection_disable_question.setText(R.string.option_disabled_question);
            sim_protection_notification_message.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores only non-blank input, trimmed, so "  Lost phone  " is saved as "Lost phone" while the
     * field keeps its spaces. On success focus moves from the field to the recipient button and
     * the toast confirms the update; blank input refills the field with the default text, stores
     * nothing, and the toast keeps the not-updated message chosen at the start.
     */
    private void saveNotificationMessage(EditText editTextCustomizeNotMessage, Button btn_changeRecipientList, View v) {
        int id = R.string.sim_protection_edit_notification_toast_message_not_updated;

        String trimmedMessage = editTextCustomizeNotMessage.getText().toString().trim();

        if (!trimmedMessage.isEmpty()) {
            ApplicationSettings.getInstance().put(
                    BelvatorApp.getAppContext(),
                    "simprotectionalert",
                    trimmedMessage
                    );
            id = R.string.sim_protection_edit_notification_toast;

            editTextCustomizeNotMessage.clearFocus();
            btn_changeRecipientList.requestFocus();
        }
        else {
            editTextCustomizeNotMessage.setText(getString(R.string.sim_protection_default_notific_msg));
        }

        Toast toast = Toast.makeText(getContext(), id,Toast.LENGTH_LONG);
        // CENTER with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Opens SimProtectionActivityNew with is_from_tutorial set to true; nothing is finished here,
     * so the tutorial stays underneath it.
     */
    private void openSimProtectionSettings(View view) {
        Intent intent = new Intent(getActivity(), SimProtectionActivityNew.class);
        intent.putExtra("is_from_tutorial", true);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_sim_protection_2_frag, container, false);
    }
}
