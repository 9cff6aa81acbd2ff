/*
 * Shows the third static safe browsing tutorial page, whose headings are the tutorial title, the
 * module name and the about-feature-screen label.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class Tutorial_SafeBrowsing_Frag_3 extends Fragment {

    public Tutorial_SafeBrowsing_Frag_3() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_safe_browsing_3_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.module_safe_browsing));
        // Only this third heading differs from the other safe browsing pages, which set the same
        // tutorial title and module name in the first two headings.
        title2.setText(getString(R.string.tutorial_about_feature_screen_label));

        super.onViewCreated(view, savedInstanceState);
    }

}
