/*
 * Tutorial page that turns on the webcam blocker, which relies on device admin. It drives two
 * included switch rows, one for admin and one for the webcam block, whose root views are kept in
 * fields from onViewCreated. onResume runs refreshWebcamState to sync both switches with the live
 * admin state and the stored preference. Turning the admin switch on without active admin starts
 * the system add-admin screen, and onActivityResult then either checks the webcam switch or resets
 * the admin switch.
 */
package app.tutorial;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.receivers.AdminReceiver;

import admin.DeviceAdminHelper;

public class TutorialWebcamBlockerFragment extends Fragment {

    /**
     * Both rows reuse the ids switch_btn, title_functionality and functionality_description, so
     * each lookup starts from one of these row views to reach the right one.
     */
    private View adminSwitchView;
    private View webcamSwitchView;

    public TutorialWebcamBlockerFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.title1);
        TextView description1 = view.findViewById(R.id.title2);

        title.setText(R.string.tutorial_title);
        subtitle.setText(R.string.module_webcam_blocker);
        description1.setText(R.string.tutorial_lets_activate_label);

        adminSwitchView = view.findViewById(R.id.include_adm_switch);
        webcamSwitchView = view.findViewById(R.id.include_webcam_blocker);
        // Listeners are attached here, before onResume, so the setChecked calls in
        // refreshWebcamState and onActivityResult run the change handlers whenever they change a
        // switch.
        setupSwitchListeners();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupSwitchListeners() {
        // Without a view there are no rows to wire, so nothing is done.
        if (getView() == null) return;

        SwitchCompat switch_btn_adm = adminSwitchView.findViewById(R.id.switch_btn);
        SwitchCompat switch_btn_wbcm = webcamSwitchView.findViewById(R.id.switch_btn);

        switch_btn_adm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAdminSwitchChanged(switch_btn_wbcm, buttonView, isChecked);
        });

        switch_btn_wbcm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCameraSwitchChanged(buttonView, isChecked);
        });
    }

    /**
     * Turning admin on only opens the system request, and onActivityResult later confirms the
     * switch or resets it. Admin that is already active (the resume refresh checks the switch
     * then) only shows the webcam row. Turning it off drops admin, hides the webcam row and
     * unchecks the webcam switch, which runs the camera handler with false.
     */
    private void onAdminSwitchChanged(
            @NonNull SwitchCompat switch_btn_wbcm,
            @NonNull CompoundButton buttonView,
            boolean isChecked
    ) {
        if (isChecked) {
            if (DeviceAdminHelper.getInstance().isAdminActive(getActivity()))
                webcamSwitchView.setVisibility(View.VISIBLE);
            else
                requestDeviceAdmin(getActivity(), 2134);
        } else {
            DeviceAdminHelper.getInstance().removeAdmin(getActivity());
            webcamSwitchView.setVisibility(View.GONE);
            switch_btn_wbcm.setChecked(false);
        }
    }

    /**
     * Applies the camera block for the AdminReceiver component and records the choice under
     * "block_cam_enabled_key". The preference is written even when the policy service is
     * unavailable or admin is no longer active, as the block needs active admin. Nothing happens
     * while the fragment is detached.
     */
    private void onCameraSwitchChanged(
            @NonNull CompoundButton buttonView,
            boolean isChecked
    ) {
        if (getActivity() != null) {
            DevicePolicyManager dpm = (DevicePolicyManager)
                    getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (dpm != null && DeviceAdminHelper.getInstance().isAdminActive(getActivity())) {
                ComponentName admin = new ComponentName(getActivity(), AdminReceiver.class);
                dpm.setCameraDisabled(admin, isChecked);
            }

            ApplicationSettings.getInstance().putBoolean(
                    getActivity(),
                    "block_cam_enabled_key",
                    isChecked
            );
        }
    }

    /**
     * Labels both rows, sets the admin switch from isAdminActive and stores that under
     * deviceAdmin, then sets the webcam switch. Since the listeners are attached, a change here
     * runs them: for example, admin revoked from system settings turns a checked admin switch off,
     * which removes admin, hides the webcam row and unchecks the webcam switch, which in turn
     * stores false under block_cam_enabled_key.
     */
    private void refreshWebcamState() {
        if (getView() == null) return;

        SwitchCompat switch_btn_adm = adminSwitchView.findViewById(R.id.switch_btn);
        TextView title_adm = adminSwitchView.findViewById(R.id.title_functionality);
        TextView description_adm = adminSwitchView.findViewById(R.id.functionality_description);
        title_adm.setText(R.string.device_adm_enable_question);
        description_adm.setText(R.string.webcam_blocker_require_device_adm);
        switch_btn_adm.setChecked(
                DeviceAdminHelper.getInstance().isAdminActive(getActivity())
        );
        setDeviceAdminEnabled(switch_btn_adm.isChecked());

        SwitchCompat switch_btn_wbcm = webcamSwitchView.findViewById(R.id.switch_btn);
        TextView titleFunctionality = webcamSwitchView.findViewById(R.id.title_functionality);
        TextView functionalityDescription = webcamSwitchView.findViewById(R.id.functionality_description);
        titleFunctionality.setText(R.string.webcam_blocker_enable_question);
        functionalityDescription.setText(R.string.webcam_blocker_description);
        // Admin off forces false without reading the preference, so this method leaves the webcam
        // switch unchecked whenever admin is off.
        boolean isBlockWebcamEnabled = false;
        if (switch_btn_adm.isChecked()) {
            isBlockWebcamEnabled = ApplicationSettings.getInstance().getBoolean(
                    BelvatorApp.getAppContext(),
                    "block_cam_enabled_key"
            );
        }

        // A change here fires onCameraSwitchChanged, which reapplies the camera policy and
        // rewrites block_cam_enabled_key with the same value.
        switch_btn_wbcm.setChecked(isBlockWebcamEnabled);
    }

    /**
     * Writes only the deviceAdmin flag; granting or removing admin is done elsewhere.
     */
    private void setDeviceAdminEnabled(boolean deviceAdminEnabled) {
        ApplicationSettings.getInstance().putBoolean(
                getActivity(),
                "deviceAdmin",
                deviceAdminEnabled
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-check the device admin state after returning
        refreshWebcamState();
    }

    /**
     * Builds the ACTION_ADD_DEVICE_ADMIN request for AdminReceiver with the devadmin_displaytext
     * explanation and starts it from this fragment, so its outcome is delivered to this fragment's
     * onActivityResult.
     */
    public void requestDeviceAdmin(Activity activity, int requestCode) {

        ComponentName adminReceiver = new ComponentName(activity, AdminReceiver.class);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);

        String additionalExplanation = activity.getResources().getString(R.string.devadmin_displaytext);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, additionalExplanation);

        startActivityForResult(intent, requestCode);
    }

    /**
     * RESULT_OK shows the enabled message, reveals the webcam row, stores deviceAdmin as true and
     * checks the webcam switch, whose listener applies the camera block. Any other result, such as
     * the user cancelling, restores the question and unchecks the admin switch, whose listener
     * removes admin, hides the webcam row and unchecks the webcam switch. onResume runs right
     * after and syncs both rows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(getView() == null) return;

        SwitchCompat switch_btn_adm = adminSwitchView.findViewById(R.id.switch_btn);
        // device_adm_off_question sits outside the included rows, so it is found from the page
        // root.
        TextView     adminMessage = getView().findViewById(R.id.device_adm_off_question);
        SwitchCompat switch_btn_wbcm = webcamSwitchView.findViewById(R.id.switch_btn);

        if (resultCode == Activity.RESULT_OK) {

            adminMessage.setText(R.string.webcam_blocker_msg_after_enabled);
            webcamSwitchView.setVisibility(View.VISIBLE);
            setDeviceAdminEnabled(true);
            switch_btn_wbcm.setChecked(true);
        } else {
            adminMessage.setText(R.string.device_adm_enable_question);
            switch_btn_adm.setChecked(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_webcam_blocker_2_frag, container, false);
    }
}
