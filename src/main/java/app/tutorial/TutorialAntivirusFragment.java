/*
 * Fills one static antivirus tutorial page: onCreateView inflates its layout, and onViewCreated
 * then finds the title, title1 and title2 text views in that layout and sets each from a string
 * resource, so the layout must hold all three ids.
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

public class TutorialAntivirusFragment extends Fragment {

    public TutorialAntivirusFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle_anti_virus = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(R.string.tutorial_title);
        subtitle_anti_virus.setText(R.string.tutorial_antivirus_label);
        description1.setText(R.string.you_are_protect_label);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False for attachToRoot leaves adding the returned view to container to the fragment
        // manager.
        return inflater.inflate(R.layout.new_tutorial_antivirus_7_frag, container, false);
    }
}
