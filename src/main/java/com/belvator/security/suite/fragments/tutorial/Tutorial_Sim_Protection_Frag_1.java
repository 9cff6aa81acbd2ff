/*
 * Shows the first SIM-protection step of the tutorial, a static page whose only code fills the
 * three-line header with the tutorial title, the SIM protection label and a how-to subheading.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class Tutorial_Sim_Protection_Frag_1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_sim_protection_1_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        // getString resolves the text through the fragment's context, so it needs the fragment
        // attached, which holds during onViewCreated.
        titleTV.setText(getString(R.string.tutorial_title));
        title1TV.setText(getString(R.string.simprotect_label));
        title2TV.setText(getString(R.string.tutorial_how_lable));
        super.onViewCreated(view, savedInstanceState);
    }
}
