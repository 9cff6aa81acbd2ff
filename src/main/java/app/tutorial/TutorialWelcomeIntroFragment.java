/*
 * Static welcome tutorial page that leads into the tutorial: onViewCreated sets the tutorial
 * title, the welcome subtitle and a before-we-start text into the three shared text views of the
 * layout inflated by onCreateView.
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

public class TutorialWelcomeIntroFragment extends Fragment {

    public TutorialWelcomeIntroFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(R.string.tutorial_title);
        subtitle.setText(R.string.welcome_label);
        // The title and subtitle strings match TutorialWelcomeFragment; only this text and the
        // layout differ.
        description1.setText(R.string.tutorial_before_we_start_label);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_welcome_2_frag, container, false);
    }
}
