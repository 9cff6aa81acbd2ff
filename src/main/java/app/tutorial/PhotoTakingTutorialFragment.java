/*
 * Shows the photo-taking step of the tutorial. onCreateView inflates the page, and onViewCreated
 * fills its three headings and the switch texts and sets the switch from the stored "phototaking"
 * setting. Each later toggle is saved through StaticUtils, reported as the "photo_taking" feature,
 * and shown by hiding the second description while the switch is on.
 */
package app.tutorial;

import com.belvator.security.suite.utils.StaticUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;

public class PhotoTakingTutorialFragment extends Fragment {

    /**
     * Called only from the switch listener. The visibility is read back from the switch itself, so
     * checked hides the second description and unchecked shows it.
     */
    private void onPhotoTakingToggled(SwitchCompat switchCompat, TextView textView, CompoundButton compoundButton, boolean isChecked) {

        StaticUtils.setPhotoTakingEnabled(BelvatorApp.getAppContext(), isChecked);
        StaticUtils.sendFeatureState(getActivity(), "photo_taking", isChecked);

        textView.setVisibility(switchCompat.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        TextView title = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        title1.setText(getString(R.string.tutorial_photo_taking_label));
        title2.setText(getString(R.string.tutorial_lets_activate_label));

        TextView switchTitle = view.findViewById(R.id.title_functionality);
        TextView switchDesc = view.findViewById(R.id.functionality_description);
        TextView description2 = view.findViewById(R.id.tutorial_phototaking_1_frag_description2);
        description2.setText(R.string.mic_capture_msg_after_disable);

        // The switch lives inside the included include_photo_taking layout, so it is looked up in
        // that view rather than in the page root.
        SwitchCompat switchCompat = view.findViewById(R.id.include_photo_taking).findViewById(R.id.switch_btn);

        switchTitle.setText(R.string.photo_taking_enable_question);
        switchDesc.setText(R.string.photo_taking_msg_after_enabled);
        // The stored state is applied before the listener below is attached, so restoring it
        // neither saves nor reports a change.
        switchCompat.setChecked(ApplicationSettings.getInstance().getBoolean(getActivity(), "phototaking", false));

        if (switchCompat.isChecked()) {
            description2.setVisibility(View.GONE);
        } else {
            description2.setVisibility(View.VISIBLE);
        }

        switchCompat.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    onPhotoTakingToggled(switchCompat, description2, buttonView, isChecked);
                }
        );

        super.onViewCreated(view, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.new_tutorial_photo_taking_1_frag, viewGroup, false);
    }
}
