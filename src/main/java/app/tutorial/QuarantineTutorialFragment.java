/*
 * Shows the quarantine step of the tutorial: onCreateView inflates its page, and onViewCreated
 * fills the shared title, the quarantine heading and the how-to label.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class QuarantineTutorialFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        // All three ids are expected in the inflated layout, because each view found here gets
        // text set on it right away.
        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.quarantine_ac));
        title2.setText(getString(R.string.tutorial_how_lable));

        super.onViewCreated(view, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.new_tutorial_quarantine_1_frag, viewGroup, false);
    }
}
