/*
 * Shows the first antivirus tutorial page. onCreateView inflates new_tutorial_antivirus_1_frag,
 * and onViewCreated then fills its three header text views with the tutorial title, the antivirus
 * label and the how-to heading.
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

public class AntivirusTutorial1Fragment extends Fragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedinstanceState) {

        TextView tutTitle = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        tutTitle.setText(R.string.tutorial_title);
        title1.setText(R.string.tutorial_antivirus_label);
        title2.setText(R.string.tutorial_how_lable);

        super.onViewCreated(view, savedinstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the adding of the returned view to the container
        // to the fragment manager, which does that itself.
        return inflater.inflate(R.layout.new_tutorial_antivirus_1_frag,container,false);
    }
}
