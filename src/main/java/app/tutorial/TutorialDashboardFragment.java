/*
 * Static dashboard tutorial page: onCreateView inflates its layout and onViewCreated then sets the
 * tutorial title, the dashboard subtitle and an introduction text into the title, title1 and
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

public class TutorialDashboardFragment extends Fragment {

    public TutorialDashboardFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        // getString needs an attached context, which the fragment has while onViewCreated runs.
        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.dashboard_label));
        description1.setText(getString(R.string.tutorial_intro_label));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager adds it.
        return inflater.inflate(R.layout.new_tutorial_dashboard_1_frag, container, false);
    }
}
