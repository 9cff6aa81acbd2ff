/*
 * Static webcam-blocker tutorial page: onCreateView inflates its layout and onViewCreated sets the
 * tutorial title, the web_blocker_lbl subtitle and an explanatory text into the title, title1 and
 * title2 views it finds there.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class TutorialWebcamBlockerInfoFragment extends Fragment {

    public TutorialWebcamBlockerInfoFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(R.string.tutorial_title);
        subtitle.setText(R.string.web_blocker_lbl);
        // setText with a resource id resolves the string itself; TutorialAppLockingFragment shows
        // this same description string.
        description1.setText(R.string.tutorial_how_lable);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_webcam_blocker_1_frag, container, false);
    }
}
