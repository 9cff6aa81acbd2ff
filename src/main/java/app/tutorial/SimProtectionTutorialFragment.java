/*
 * Shows the SIM protection tutorial page. onCreateView inflates
 * new_tutorial_sim_protection_1_frag, and onViewCreated sets its three header views to the
 * tutorial title, the simprotect label and the how-to heading.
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

public class SimProtectionTutorialFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tutTitle = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);
        // getString resolves each text through the attached fragment's resources. That holds in
        // onViewCreated, but would throw in a fragment that is not attached.
        tutTitle.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.simprotect_label));
        title2.setText(getString(R.string.tutorial_how_lable));

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_sim_protection_1_frag,container,false);
    }
}
