/*
 * Shows the first webcam-blocker step of the tutorial: a static page whose header is filled with
 * the tutorial title, the webcam blocker label and a how-to subheading.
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

public class Tutorial_Webcam_blocker_Frag_1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_webcam_blocker_1_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        // Resource ids are passed to setText directly and TextView resolves them, which gives the
        // same text as the getString form used on the other first pages.
        titleTV.setText(R.string.tutorial_title);
        title1TV.setText(R.string.web_blocker_lbl);
        title2TV.setText(R.string.tutorial_how_lable);
        super.onViewCreated(view, savedInstanceState);
    }
}
