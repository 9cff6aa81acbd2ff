/*
 * Shows one static tutorial page: it inflates its layout and fills the three heading views with
 * the tutorial title, the dashboard label and the menu label.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class Tutorial_Dashboard_Frag_2 extends Fragment {

    public Tutorial_Dashboard_Frag_2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_dashboard_2_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must contain title, title1 and title2, or findViewById returns null and the
        // matching setText call below throws.
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.dashboard_label));
        title2.setText(getString(R.string.tutorial_the_menu_label));

        super.onViewCreated(view, savedInstanceState);
    }

}
