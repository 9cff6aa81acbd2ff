/*
 * Shows the second welcome page of the tutorial: a static layout whose header holds the tutorial
 * title, the welcome label and a before-we-start subheading; it has no listeners or stored state.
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

public class Tutorial_Welcome_Frag_2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_welcome_2_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        titleTV.setText(R.string.tutorial_title);
        title1TV.setText(R.string.welcome_label);
        title2TV.setText(R.string.tutorial_before_we_start_label);
        // super.onViewCreated runs after the texts are set; the base Fragment implementation does
        // nothing, so the order has no effect here.
        super.onViewCreated(view, savedInstanceState);
    }
}
