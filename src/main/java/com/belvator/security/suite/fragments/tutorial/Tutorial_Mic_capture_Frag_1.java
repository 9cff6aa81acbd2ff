package com.belvator.security.suite.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.StaticUtils;

import capture.MicCaptureController;

/**
 * Tutorial page with a switch that turns mic capture on or off through MicCaptureController.
 */
public class Tutorial_Mic_capture_Frag_1 extends Fragment {

    public Tutorial_Mic_capture_Frag_1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_mic_capture_1_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.mic_capture_label));
        title2.setText(getString(R.string.tutorial_lets_activate_label));

        // The switch and its texts are looked up inside the included row, while the disable
        // message is looked up in the fragment root.
        View switchRow = view.findViewById(R.id.include_photo_taking);
        TextView title_functionality = switchRow.findViewById(R.id.title_functionality);
        TextView functionality_description = switchRow.findViewById(R.id.functionality_description);
        // Final because the listener below reads it.
        final SwitchCompat micCaptureSwitch = switchRow.findViewById(R.id.switch_btn);

        //this text view message appears when the user has micccapture disabled
        final TextView micCaptureMsgAfterDisable = view.findViewById(R.id.mic_capture_msg_after_disabled);

        // Set before the listener is attached, so opening the page neither reports a feature state
        // nor rewrites the stored setting.
        micCaptureSwitch.setChecked(MicCaptureController.getInstance().isEnabled(BelvatorApp.getAppContext()));

        title_functionality.setText(R.string.mic_capture_enable_question);
        functionality_description.setText(R.string.mic_capture_description);
        micCaptureMsgAfterDisable.setText(R.string.mic_capture_msg_after_disable);

        //we show disable msg only if the switch it toggled off
        if (micCaptureSwitch.isChecked()) {
            micCaptureMsgAfterDisable.setVisibility(View.GONE);
        } else {
            micCaptureMsgAfterDisable.setVisibility(View.VISIBLE);
        }

        micCaptureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle reports the new state and then stores it. isChecked and
                // micCaptureSwitch.isChecked() agree here, since the listener runs after the
                // change.
                StaticUtils.sendFeatureState(getActivity(), "mic_capture", isChecked);
                MicCaptureController.getInstance().setEnabled(BelvatorApp.getAppContext(), isChecked);

                //we show disable msg only if the switch it toggled off
                if (micCaptureSwitch.isChecked()) {
                    micCaptureMsgAfterDisable.setVisibility(View.GONE);
                } else {
                    micCaptureMsgAfterDisable.setVisibility(View.VISIBLE);
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
