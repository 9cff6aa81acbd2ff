/*
 * Static app-locking tutorial page: after onCreateView inflates its layout, onViewCreated puts the
 * tutorial title, the app-locking subtitle and an explanatory text into the three shared text
 * views.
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

public class TutorialAppLockingFragment extends Fragment {

    public TutorialAppLockingFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The results are used without null checks, so a layout lacking title, title1 or title2
        // makes the setText calls below throw.
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.application_locking_label));
        description1.setText(getString(R.string.tutorial_how_lable));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_application_locking_1_frag, container, false);
    }
}
