/*
 * Static dashboard tutorial page about the menu: onViewCreated finds the three shared text views
 * in the layout inflated by onCreateView and sets the tutorial title, the dashboard subtitle and a
 * text about the menu.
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

public class TutorialDashboardMenuFragment extends Fragment {

    public TutorialDashboardMenuFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.dashboard_label));
        // Only this third text and the layout differ from TutorialDashboardFragment; the title and
        // subtitle strings are the same.
        description1.setText(getString(R.string.tutorial_the_menu_label));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_dashboard_2_frag, container, false);
    }
}
