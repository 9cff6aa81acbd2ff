/*
 * Tutorial page that turns microphone capture on or off. onViewCreated labels the page and the
 * included photo-taking row, sets the row's switch from MicCaptureController, and shows the
 * after-disable message only while the switch is off. Every toggle then goes through
 * updateMicCapture, so the stored state, the reported state and the message stay in step with the
 * switch.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.utils.StaticUtils;
import capture.MicCaptureController;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;

public class TutorialMicCaptureFragment extends Fragment {

    public TutorialMicCaptureFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(getString(R.string.tutorial_title));
        subtitle.setText(getString(R.string.mic_capture_label));
        description1.setText(getString(R.string.tutorial_lets_activate_label));

        View photoTakingView = view.findViewById(R.id.include_photo_taking);
        // The switch and its two labels belong to the included row and are looked up from
        // photoTakingView; the after-disable message sits outside it and is found from the page
        // root.
        TextView title_functionality = photoTakingView.findViewById(R.id.title_functionality);
        TextView functionality_description = photoTakingView.findViewById(R.id.functionality_description);

        SwitchCompat micSwitch = photoTakingView.findViewById(R.id.switch_btn);
        TextView mic_capture_msg_after_disabled = view.findViewById(R.id.mic_capture_msg_after_disabled);

        boolean isMicCaptureEnabled = MicCaptureController.getInstance().isEnabled(BelvatorApp.getAppContext());
        // The switch is set before its listener is attached below, so showing the stored state
        // does not call updateMicCapture or write the value back.
        micSwitch.setChecked(isMicCaptureEnabled);

        title_functionality.setText(R.string.mic_capture_enable_question);
        functionality_description.setText(R.string.mic_capture_description);
        mic_capture_msg_after_disabled.setText(R.string.mic_capture_msg_after_disable);

        // For example, capture stored as off leaves the switch unchecked and the message VISIBLE;
        // stored as on gives GONE.
        mic_capture_msg_after_disabled.setVisibility( micSwitch.isChecked() ? View.GONE : View.VISIBLE );

        micSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // buttonView is the same switch that fired, passed along with the message view the
            // handler updates.
            updateMicCapture(micSwitch, mic_capture_msg_after_disabled, buttonView, isChecked);
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on every toggle. It passes the new state to StaticUtils.sendFeatureState under "mic_capture"
     * and stores it in MicCaptureController. The message is then updated from the switch, which
     * already holds isChecked.
     */
    private void updateMicCapture(
        @NonNull SwitchCompat switchView,
        @NonNull TextView actionTextView,
        @NonNull CompoundButton buttonView,
        boolean isChecked
    ) {
        StaticUtils.sendFeatureState(getActivity(), "mic_capture", isChecked);

        MicCaptureController.getInstance().setEnabled(BelvatorApp.getAppContext(), isChecked);

        actionTextView.setVisibility(switchView.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_mic_capture_1_frag, container, false);
    }
}
