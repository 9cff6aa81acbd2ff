/*
 * Shows the safe browsing step about the expanded menu: onCreateView inflates the second safe
 * browsing page, and onViewCreated sets its three headings.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;

public class SafeBrowsingMenuTutorialFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        // These headings follow the other tutorial pages; only the third one, the expanded menu
        // label, differs from the first safe browsing page.
        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.module_safe_browsing));
        title2.setText(getString(R.string.tutorial_expanded_menu_label));

        super.onViewCreated(view, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.new_tutorial_safe_browsing_2_frag, viewGroup, false);
    }
}
