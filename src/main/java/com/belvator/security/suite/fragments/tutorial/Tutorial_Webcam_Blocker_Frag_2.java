/*
 * Runs the webcam-blocker step of the tutorial, where the camera can be blocked only once the app
 * is a device administrator. Two included switch blocks work together: the admin switch starts the
 * system's add-admin screen or removes admin, and the camera switch calls
 * DevicePolicyManager.setCameraDisabled and stores the choice. onResume copies the real admin
 * state and the stored camera choice into the switches through loadViews, and onActivityResult
 * applies the outcome of the add-admin screen. Because setChecked fires a switch's listener when
 * the state changes, these syncs also run the listeners.
 */
package com.belvator.security.suite.fragments.tutorial;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.receivers.AdminReceiver;

import admin.DeviceAdminHelper;

public class Tutorial_Webcam_Blocker_Frag_2 extends Fragment {

    /**
     * Roots of the two included blocks; both contain views with the same ids (switch_btn,
     * title_functionality, functionality_description), so each lookup has to start from its own
     * root.
     */
    private View includeWebcamBlocker, includeDeviceAdm;

    /**
     * Passed to startActivityForResult by the admin switch; onActivityResult does not compare it,
     * so any result delivered to this fragment takes the admin path.
     */
    private final static int ADMIN_APP_REQUEST_CODE = 2134;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_webcam_blocker_2_frag, container, false);
    }

    /**
     * Syncs on every return to the foreground, including after the add-admin screen closes or
     * admin was changed in system settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        titleTV.setText(R.string.tutorial_title);
        title1TV.setText(R.string.module_webcam_blocker);
        title2TV.setText(R.string.tutorial_lets_activate_label);

        includeDeviceAdm = view.findViewById(R.id.include_adm_switch);
        includeWebcamBlocker = view.findViewById(R.id.include_webcam_blocker);

        // Listeners are attached here, before the first onResume, so the sync in loadViews already
        // goes through them.
        initListener();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListener() {
        if (getView() != null) {

            final SwitchCompat adminSwitch = includeDeviceAdm.findViewById(R.id.switch_btn);

            final SwitchCompat webcamBlockerSwitch = includeWebcamBlocker.findViewById(R.id.switch_btn);

            adminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking asks the system to activate admin, and the outcome arrives in
                    // onActivityResult. Admin that is already active (the resume sync checks the
                    // switch then) only shows the camera switch. Unchecking deactivates it, hides
                    // the camera switch and unchecks it. Through its own listener, that also lifts
                    // the camera block.
                    if (isChecked) {
                        if (DeviceAdminHelper.getInstance().isAdminActive(getActivity()))
                            includeWebcamBlocker.setVisibility(View.VISIBLE);
                        else
                            enableAdminApplication(getActivity(), ADMIN_APP_REQUEST_CODE);
                    } else {
                        DeviceAdminHelper.getInstance().removeAdmin(getActivity());
                        includeWebcamBlocker.setVisibility(View.GONE);
                        webcamBlockerSwitch.setChecked(false);
                    }
                }
            });

            webcamBlockerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (getActivity() != null) {
                        // The choice is stored under "block_cam_enabled_key" even when the policy
                        // service is unavailable or admin is no longer active, as the policy call
                        // needs active admin.
                        DevicePolicyManager dpm = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (dpm != null && DeviceAdminHelper.getInstance().isAdminActive(getActivity())) {
                            ComponentName devAdminRecv = new ComponentName(getActivity(), AdminReceiver.class);
                            dpm.setCameraDisabled(devAdminRecv, isChecked);
                        }
                        ApplicationSettings.getInstance().putBoolean(getActivity(), "block_cam_enabled_key", isChecked);
                    }

                }
            });
        }
    }

    /**
     * Sets the texts of both blocks and copies state into the switches: the admin switch follows
     * isAdminActive, and the camera switch follows the stored "block_cam_enabled_key" only while
     * admin is active.
     */
    private void loadViews() {
        if (getView() != null) {
            SwitchCompat adminSwitch = includeDeviceAdm.findViewById(R.id.switch_btn);
            TextView admTitle = includeDeviceAdm.findViewById(R.id.title_functionality);
            TextView admDescription = includeDeviceAdm.findViewById(R.id.functionality_description);
            admTitle.setText(R.string.device_adm_enable_question);
            admDescription.setText(R.string.webcam_blocker_require_device_adm);
            // Example: admin is revoked in system settings while this switch is on; this call
            // unchecks it, and the listener then removes admin and hides and clears the camera
            // block.
            adminSwitch.setChecked(DeviceAdminHelper.getInstance().isAdminActive(getActivity()));
            // Records the admin state just read under "deviceAdmin" on each sync.
            setDeviceAdmin(adminSwitch.isChecked());

            SwitchCompat webcamBlockerSwitch = includeWebcamBlocker.findViewById(R.id.switch_btn);
            TextView webcamTitle = includeWebcamBlocker.findViewById(R.id.title_functionality);
            TextView webcamDescription = includeWebcamBlocker.findViewById(R.id.functionality_description);
            webcamTitle.setText(R.string.webcam_blocker_enable_question);
            webcamDescription.setText(R.string.webcam_blocker_description);
            // With admin off, the camera switch is forced off; if it was on, its listener stores
            // false, so the saved choice becomes false as well.
            if (!adminSwitch.isChecked()) {
                webcamBlockerSwitch.setChecked(false);
            } else {
                // With admin on, a stored value that differs from the switch runs its listener,
                // which calls setCameraDisabled again and saves the same value.
                webcamBlockerSwitch.setChecked(ApplicationSettings.getInstance()
                        .getBoolean(BelvatorApp.getAppContext(), "block_cam_enabled_key"));
            }
        }
    }

    /**
     * Called before onResume when the add-admin screen closes, so loadViews then runs on the state
     * set here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getView() != null) {
            SwitchCompat adminSwitch = includeDeviceAdm.findViewById(R.id.switch_btn);
            TextView offQuestion = getView().findViewById(R.id.device_adm_off_question);

            SwitchCompat webcamBlockerSwitch = includeWebcamBlocker.findViewById(R.id.switch_btn);

            // Any result other than RESULT_OK, including the user backing out, unchecks the admin
            // switch; its listener then calls removeAdmin and hides and clears the camera block.
            if (resultCode != Activity.RESULT_OK) {
                offQuestion.setText(R.string.device_adm_enable_question);
                adminSwitch.setChecked(false);
            } else {
                offQuestion.setText(R.string.webcam_blocker_msg_after_enabled);
                includeWebcamBlocker.setVisibility(View.VISIBLE);
                setDeviceAdmin(true);
                // Checking the camera switch runs its listener, which blocks the camera and stores
                // true, so newly granted admin starts with the camera blocked.
                webcamBlockerSwitch.setChecked(true);
            }
        }
    }

    /**
     * Stores the given admin state under "deviceAdmin"; in this class it is written by loadViews
     * and by the RESULT_OK path.
     */
    private void setDeviceAdmin(boolean status) {
        ApplicationSettings.getInstance().putBoolean(getActivity(),
                "deviceAdmin", status);
    }

    /**
     * Builds the system add-admin request for AdminReceiver with the devadmin_displaytext
     * explanation; it is started from the fragment, so the result returns to this fragment's
     * onActivityResult with adminAppRequestCode.
     */
    public void enableAdminApplication(Activity context,
                                       int adminAppRequestCode) {

        ComponentName deviceAdmin = new ComponentName(context,
                AdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getResources().getString(R.string.devadmin_displaytext));
        startActivityForResult(intent, adminAppRequestCode);

    }
}
