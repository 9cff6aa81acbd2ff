/*
 * A tutorial page where the user turns device admin on or off and, while admin is active, the
 * remote wipe and remote lock options. onCreate reads the real admin state and stores it under
 * "deviceAdmin". onViewCreated binds the three switches, and onResume redraws everything from the
 * real admin state and the stored wipe and lock values. The system admin prompt returns through
 * onActivityResult, while AdminStatusEvent posts arrive only between onStart and onStop. Each path
 * that changes a value ends by sending the anti-theft settings, and onDestroy sends them once
 * more.
 */
package app.tutorial;

import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.utils.Logger;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.AdminStatusEvent;
import admin.DeviceAdminHelper;

/**
 * Tutorial page that switches device admin on or off. Once admin is on, it also offers the remote
 * wipe and remote lock switches. Every state change ends with StaticUtils.sendAntiTheftSettings.
 */
public class DeviceAdminTutorialFragment extends Fragment {
    private final Logger log = Logger.withTag("(MSS)" + DeviceAdminTutorialFragment.class.getSimpleName());

    /**
     * onActivityResult matches the request with the literal case 1, so this value must stay 1 for
     * the prompt's result to be handled there rather than passed to super.
     */
    public final int requestCode = 1;
    /**
     * Set in onCreate, before any lifecycle or switch callback that reads it.
     */
    DeviceAdminHelper adminManager;

    /**
     * Opens the system screen that asks the user to make AdminReceiver a device admin, showing
     * devadmin_displaytext as the reason. Because the fragment's own startActivityForResult is
     * used, the answer comes back to this fragment's onActivityResult. Nothing happens when the
     * fragment is detached.
     */
    private void requestDeviceAdmin(){
        if(getActivity()!=null) {
            final ComponentName componentName = new ComponentName(getActivity(), AdminReceiver.class);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getActivity().getResources().getString(R.string.devadmin_displaytext));
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each row is an included layout that reuses the id switch_btn, so each switch is found inside
     * its own include. The listeners are bound here, before onResume, so the later setChecked
     * calls in refreshViews run them whenever they change a switch's state.
     */
    private void bindSwitchListeners(){
        if(this.getView()!=null) {
            //device admin switch
            SwitchCompat admSwitch = getView().findViewById(R.id.include_adm_switch).findViewById(R.id.switch_btn);
            //remote wipe switch
            SwitchCompat remWipeSwitch = getView().findViewById(R.id.include_remote_wipe).findViewById(R.id.switch_btn);
            //remote lock switch
            SwitchCompat remLockSwitch = getView().findViewById(R.id.include_remote_lock).findViewById(R.id.switch_btn);

            admSwitch.setOnCheckedChangeListener((switchBtn, isChecked) -> onAdminSwitchChanged(switchBtn, isChecked));
            remLockSwitch.setOnCheckedChangeListener((switchBtn, isChecked) -> onLockSwitchChanged(switchBtn, isChecked));
            remWipeSwitch.setOnCheckedChangeListener((switchBtn, isChecked) -> onWipeSwitchChanged(switchBtn, isChecked));
        }
    }

    /**
     * Redraws the page from the live admin state rather than from the stored "deviceAdmin" flag,
     * so changes made outside the app while the page was stopped are picked up on resume.
     */
    private void refreshViews() {
        if(this.getView()!=null) {
            boolean isDeviceAdminEnabled = adminManager.isAdminActive(getActivity());

            View admToggle = getView().findViewById(R.id.include_adm_switch);
            View remWipeToggle = getView().findViewById(R.id.include_remote_wipe);
            View remLockToggle = getView().findViewById(R.id.include_remote_lock);

            SwitchCompat admSwitch = admToggle.findViewById(R.id.switch_btn);
            SwitchCompat remWipeSwitch = remWipeToggle.findViewById(R.id.switch_btn);
            SwitchCompat remLockSwitch = remLockToggle.findViewById(R.id.switch_btn);

            // Without admin, wipe and lock are forced off before their switches are read below.
            // For example, after admin is revoked elsewhere, both switches show unchecked even if
            // they were stored as on.
            if (!isDeviceAdminEnabled) {
                StaticUtils.setRemoteWipe(BelvatorApp.getAppContext(), false);
                StaticUtils.setRemoteLock(BelvatorApp.getAppContext(), false);
            }

            TextView tutTitle = getView().findViewById(R.id.title);
            TextView title1 = getView().findViewById(R.id.title1);
            TextView title2 = getView().findViewById(R.id.title2);

            tutTitle.setText(R.string.tutorial_title);
            title1.setText(R.string.antitheft_module);
            title2.setText(R.string.tutorial_lets_activate_device_admin_option);

            //set device admin toggle buttons
            TextView admToggleLabel = getView().findViewById(R.id.title_functionality);
            TextView admToggleDescription = getView().findViewById(R.id.functionality_description);
            admToggleLabel.setText(R.string.device_adm_enable_question);
            admToggleDescription.setText(R.string.antitheft_set_device_adm_description);
            // Because the value matches the live admin state, the admin listener does nothing: it
            // acts only when the switch and the real state disagree.
            admSwitch.setChecked(isDeviceAdminEnabled);

            TextView msgAfterSaving = getView().findViewById(R.id.device_adm_off_question);

            /////////////////// Set Remote Wipe ///////////////////
            remWipeToggle.setBackgroundResource(R.drawable.bg_switch_no_bottom);
            TextView remWipeLabel = remWipeToggle.findViewById(R.id.title_functionality);
            TextView remWipeDescription = remWipeToggle.findViewById(R.id.functionality_description);

            remWipeLabel.setText(R.string.remote_wipe_enable_question);
            remWipeDescription.setText(R.string.remote_wipe_description);
            // If this changes the switch, onWipeSwitchChanged runs, stores the same value again
            // and sends the settings.
            remWipeSwitch.setChecked(StaticUtils.getRemoteWipe(BelvatorApp.getAppContext()));

            //////////////////// Set Remote Lock /////////////////////
            remLockToggle.setBackgroundResource(R.drawable.bg_switch_no_top);
            TextView remLockLabel = remLockToggle.findViewById(R.id.title_functionality);
            TextView remLockDescription = remLockToggle.findViewById(R.id.functionality_description);

            remLockLabel.setText(R.string.remote_lock_enable_question);
            remLockDescription.setText(R.string.remote_lock_description);
            remLockSwitch.setChecked(StaticUtils.getRemoteLock(BelvatorApp.getAppContext()));

            //hide or show remote wipe and remote lock switches
            if (isDeviceAdminEnabled) {
                remWipeToggle.setVisibility(View.VISIBLE);
                remLockToggle.setVisibility(View.VISIBLE);
                msgAfterSaving.setText(R.string.antitheft_device_adm_msg_after_enabled);
            } else {
                msgAfterSaving.setText(R.string.option_disabled_question);
                remWipeToggle.setVisibility(View.INVISIBLE);
                remLockToggle.setVisibility(View.INVISIBLE);
            }

            // Sent on every resume, even when nothing changed.
            StaticUtils.sendAntiTheftSettings(this.getActivity());

        }
    }

    /**
     * Compares the switch with the real admin state. Checking it while admin is inactive opens the
     * system prompt, and unchecking it while active removes admin. Matching states are ignored, so
     * programmatic setChecked calls that mirror the real state do not loop. Removing admin does
     * not touch wipe, lock or the rows here; that happens in applyAdminState or on the next
     * refreshViews.
     */
    private void onAdminSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean isDeviceAdminEnabled = adminManager.isAdminActive(BelvatorApp.getAppContext());

        if (isChecked) {
            if (!isDeviceAdminEnabled) {
                requestDeviceAdmin();
            }
        } else {
            if (isDeviceAdminEnabled) adminManager.removeAdmin(getActivity());
        }

    }

    /**
     * Static, since it uses only the application context: it stores the lock choice and sends the
     * anti-theft settings right away.
     */
    private static void onLockSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        StaticUtils.setRemoteLock(BelvatorApp.getAppContext(), isChecked);
        StaticUtils.sendAntiTheftSettings(BelvatorApp.getAppContext());
    }

    /**
     * Same as the lock handler, but for remote wipe.
     */
    private static void onWipeSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        StaticUtils.setRemoteWipe(BelvatorApp.getAppContext(), isChecked);
        StaticUtils.sendAntiTheftSettings(BelvatorApp.getAppContext());
    }


    /**
     * Keeps the stored "deviceAdmin" flag, which other code reads, in line with this page's view
     * of the admin state.
     */
    private void saveAdminState(boolean adminState) {
        ApplicationSettings.getInstance().putBoolean(BelvatorApp.getAppContext(), "deviceAdmin", adminState);
    }


    /**
     * Applies an admin state reported by an event. The state is saved even if the view is gone,
     * and the view is updated only if it still exists.
     */
    private void applyAdminState(boolean adminState) {
        saveAdminState(adminState);
        if (this.getView() != null) {
            View adminToggle = this.getView().findViewById(R.id.include_adm_switch);
            View remWipeToggle = getView().findViewById(R.id.include_remote_wipe);
            View remLockToggle = getView().findViewById(R.id.include_remote_lock);
            //device admin switch
            SwitchCompat admSwitch = adminToggle.findViewById(R.id.switch_btn);
            // When this changes the switch it runs onAdminSwitchChanged, which acts only if the
            // reported state differs from the live one.
            admSwitch.setChecked(adminState);

            //when disabled
            if (!adminState) {
                // Mirrors refreshViews: losing admin turns wipe and lock off, hides their rows and
                // sends the new settings. A true state does not show the rows here; that is left
                // to refreshViews.
                StaticUtils.setRemoteLock(BelvatorApp.getAppContext(), false);
                StaticUtils.setRemoteWipe(BelvatorApp.getAppContext(), false);
                //hide switches
                TextView msgAfterSaving = getView().findViewById(R.id.device_adm_off_question);
                msgAfterSaving.setText(R.string.option_disabled_question);
                remWipeToggle.setVisibility(View.INVISIBLE);
                remLockToggle.setVisibility(View.INVISIBLE);
                StaticUtils.sendAntiTheftSettings(BelvatorApp.getAppContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated has bound the listeners, and also when the page comes back from
        // the system admin prompt.
        refreshViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the page is stopped are missed;
        // refreshViews in onResume rereads the live state to make up for them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedinstanceState) {
        super.onViewCreated(view, savedinstanceState);
        // Listeners are bound once per view; refreshViews then sets the values on each resume.
        this.bindSwitchListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a view the result is not handled here and goes to super.
        if (this.getView() != null) {
            View rootView = this.getView();

            SwitchCompat admSwitch = rootView.findViewById(R.id.include_adm_switch).findViewById(R.id.switch_btn);
            View remoteWipe = rootView.findViewById(R.id.include_remote_wipe);
            View remoteLock = rootView.findViewById(R.id.include_remote_lock);

            TextView msgAfterSaving = rootView.findViewById(R.id.device_adm_off_question);

            switch (requestCode) {
                case 1: {
                    if (resultCode == Activity.RESULT_OK) {
                        log.log("user enabled admin accessibility");
                        // Granting admin turns lock and wipe on by default. Their switches are not
                        // set here; refreshViews checks them from the stored values when the page
                        // resumes.
                        remoteWipe.setVisibility(View.VISIBLE);
                        remoteLock.setVisibility(View.VISIBLE);
                        //turn Remote Lock and Remote Wipe on by default when Device Admin is enabled
                        StaticUtils.setRemoteLock(this.getActivity(), true);
                        StaticUtils.setRemoteWipe(this.getActivity(), true);
                        msgAfterSaving.setText(R.string.antitheft_device_adm_msg_after_enabled);
                        saveAdminState(true);
                    } else {
                        log.log("user not enabled admin accessibility");
                        //in this case its not allowed to use the feature
                        msgAfterSaving.setText(R.string.option_disabled_question);
                        // Denied or cancelled: the rows are hidden, the stored flag is cleared and
                        // the switch the user turned on is unchecked. That uncheck runs the admin
                        // listener, which does nothing because admin is inactive.
                        remoteWipe.setVisibility(View.INVISIBLE);
                        remoteLock.setVisibility(View.INVISIBLE);
                        saveAdminState(false);
                        admSwitch.setChecked(false);
                    }
                    // Both outcomes send the updated anti-theft settings before returning.
                    StaticUtils.sendAntiTheftSettings(this.getActivity());
                    // Returning here skips super, so a handled request is not passed on.
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored flag is first synced to the live admin state, so it is correct before any
        // view or event logic runs.
        adminManager = DeviceAdminHelper.getInstance();
        boolean isDeviceAdminEnabled = adminManager.isAdminActive(BelvatorApp.getAppContext());
        saveAdminState(isDeviceAdminEnabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdminStatusChangeEvent(AdminStatusEvent adminStatusEvent){
        // Delivered on the main thread, so applyAdminState can touch views directly.
        applyAdminState(adminStatusEvent.isAdmin());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_antitheft_3_frag, container, false);
    }

    @Override
    public void onDestroy() {
        // A final send, so the latest wipe and lock values go out even if the page is destroyed
        // without another change.
        StaticUtils.sendAntiTheftSettings(BelvatorApp.getAppContext());
        super.onDestroy();
    }
}
