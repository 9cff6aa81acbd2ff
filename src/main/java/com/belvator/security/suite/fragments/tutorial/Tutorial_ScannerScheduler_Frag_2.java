/*
 * Shows the second static scanner scheduler tutorial page, reusing the first page's title1 string
 * and ending with the about-feature-screen label.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class Tutorial_ScannerScheduler_Frag_2 extends Fragment {

    public Tutorial_ScannerScheduler_Frag_2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_scanner_scheduler2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must provide title, title1 and title2, otherwise findViewById returns null
        // and the setText calls below throw.
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(R.string.tutorial_title);
        title1.setText(R.string.tutorial_scanner_scheduler_1_frag_title1);
        title2.setText(R.string.tutorial_about_feature_screen_label);

        super.onViewCreated(view, savedInstanceState);
    }

}
