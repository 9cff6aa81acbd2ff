/*
 * Tutorial page that lets the user turn photo taking on or off. It fills the page headings, loads
 * the saved photo-taking state into a switch, and keeps a hint message visible only while that
 * switch is off. Each toggle stores the new state through StaticUtils and then reports it under
 * the feature name photo_taking.
 */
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
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;

public class Tutorial_Photo_taking_Frag_1 extends Fragment {

    public Tutorial_Photo_taking_Frag_1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_photo_taking_1_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.tutorial_photo_taking_label));
        title2.setText(getString(R.string.tutorial_lets_activate_label));

        // These views are found from the page root, so the first view with each id in the layout
        // is used, while the switch below is looked up inside the included row.
        final TextView title_functionality = view.findViewById(R.id.title_functionality);
        final TextView functionality_description = view.findViewById(R.id.functionality_description);
        final TextView textViewDisableQuestion = view.findViewById(R.id.tutorial_phototaking_1_frag_description2);
        textViewDisableQuestion.setText(R.string.mic_capture_msg_after_disable);

        SwitchCompat photoTakingSwitch = view.findViewById(R.id.include_photo_taking).findViewById(R.id.switch_btn);

        title_functionality.setText(R.string.photo_taking_enable_question);
        functionality_description.setText(R.string.photo_taking_msg_after_enabled);

        // A missing phototaking key reads as false, so the switch starts off and the hint is
        // shown. The stored state is loaded before the listener is attached, so this setChecked
        // neither writes the setting back nor reports it.
        photoTakingSwitch.setChecked(ApplicationSettings.getInstance().getBoolean(getActivity(), "phototaking", false));

        if (photoTakingSwitch.isChecked()) {
            textViewDisableQuestion.setVisibility(View.GONE);
        } else {
            textViewDisableQuestion.setVisibility(View.VISIBLE);
        }

        photoTakingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is the switch's new state. The setting is stored first and the report
                // is sent second, and the hint visibility then follows the same state.
                StaticUtils.setPhotoTakingEnabled(BelvatorApp.getAppContext(), isChecked);

                StaticUtils.sendFeatureState(getActivity(), "photo_taking", isChecked);

                if (photoTakingSwitch.isChecked()) {
                    textViewDisableQuestion.setVisibility(View.GONE);
                } else {
                    textViewDisableQuestion.setVisibility(View.VISIBLE);
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
