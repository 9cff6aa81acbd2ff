/*
 * App-locking tutorial page with no controls: onCreateView inflates its layout and onViewCreated
 * writes three resolved strings into the shared title, title1 and title2 text views; it uses the
 * same subtitle string as TutorialAppLockingFragment but its own layout and description.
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

public class TutorialAppLockingFeatureFragment extends Fragment {

    /**
     * A public no-argument constructor lets the framework re-create this fragment after a
     * configuration change.
     */
    public TutorialAppLockingFeatureFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.application_locking_label));
        description1.setText(getString(R.string.tutorial_about_feature_screen_label));


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_application_locking_2_frag, container, false);
    }
}
