/*
 * Last safe browsing tutorial page, holding two switch rows built from the same included layout:
 * one for safe browsing and one for anti-phishing. Each row gets its own background, question and
 * description, and each switch writes its own key, safebrowsing or antiphishing, to
 * ApplicationSettings on every toggle.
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

public class Tutorial_SafeBrowsing_Frag_4 extends Fragment {

    public Tutorial_SafeBrowsing_Frag_4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_safe_browsing_4_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        // setText with a resource id gives the same text as the setText(getString(id)) calls used
        // on the other pages.
        title.setText(R.string.tutorial_title);
        title1.setText(R.string.module_safe_browsing);
        title2.setText(R.string.tutorial_lets_activate_label);

        // Both rows repeat the same inner ids, so every inner lookup goes through switchRow;
        // searching from view instead would find the first row's views both times.
        View switchRow = view.findViewById(R.id.include_safebrowsing_switch);
        switchRow.setBackgroundResource(R.drawable.bg_switch_no_bottom);

        TextView title_functionality = switchRow.findViewById(R.id.title_functionality);
        TextView functionality_description = switchRow.findViewById(R.id.functionality_description);
        title_functionality.setText(R.string.safe_browsing_enable_question);
        functionality_description.setText(R.string.safe_browsing_description);

        // The switch is not set from any stored value, so it opens in the state its layout gives,
        // and a setting changes only when the user toggles it.
        SwitchCompat rowSwitch = switchRow.findViewById(R.id.switch_btn);
        rowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationSettings.getInstance().putBoolean(BelvatorApp.getAppContext(), "safebrowsing", isChecked);
            }
        });

        // Reassigning switchRow, the text views and rowSwitch is allowed because the listeners
        // read only isChecked and capture none of these locals.
        switchRow = view.findViewById(R.id.include_antiphishing_switch);
        switchRow.setBackgroundResource(R.drawable.bg_switch_no_top);

        title_functionality = switchRow.findViewById(R.id.title_functionality);
        functionality_description = switchRow.findViewById(R.id.functionality_description);
        title_functionality.setText(R.string.anti_phishing_enable_question);
        functionality_description.setText(R.string.anti_phishing_description);

        rowSwitch = switchRow.findViewById(R.id.switch_btn);
        rowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationSettings.getInstance().putBoolean(BelvatorApp.getAppContext(), "antiphishing", isChecked);
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

}
