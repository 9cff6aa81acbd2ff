package com.belvator.security.suite.activities;

import app.util.DialogUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import app.base.BaseDrawerActivity;
import events.AdminStatusEvent;
import admin.DeviceAdminHelper;
import capture.MicCaptureController;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.antitheft.AntiTheftStatus;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewAntitheftActivity extends BaseDrawerActivity {

    private SwitchCompat geolocationSwitch;
    DeviceAdminHelper adminHelper;
    private View micCaptureView;
    private View photoTakingView;
    private View geolocationView;
    private View remoteLockView;
    private View remoteWipeView;
    private View deviceAdminView;
    /**
     * The tag prefix groups this activity's log lines with others tagged "(MSS)".
     */
    private final Logger logger = Logger.withTag("(MSS)"+getClass().getSimpleName());

    /**
     * Request codes passed to startActivityForResult and the admin helper. They must stay distinct
     * from each other and from 10502, which is used for the background location permission.
     */
    public final int requestAdminAccessibility = 1;
    public final int requestRemoteLockPermission = 2;
    public final int requestRemoteWipe = 3;
    public final int requestOverlayPermission = 4;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButtonEnabled(true);
        setTitle(R.string.module_antitheft);
        setContentLayout(R.layout.activity_new_antitheft);
        adminHelper = DeviceAdminHelper.getInstance();
        bindViews();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void bindViews() {


        deviceAdminView = findViewById(R.id.include_device_adm);
        micCaptureView = findViewById(R.id.include_mic_capture);
        photoTakingView = findViewById(R.id.include_photo_taking);
        geolocationView = findViewById(R.id.include_geolocation);
        remoteWipeView = findViewById(R.id.include_remote_wipe);

        remoteLockView = findViewById(R.id.include_remote_lock);
        TextView deviceAdmTitle = deviceAdminView.findViewById(R.id.functionality_title);
        TextView deviceAdmDesc = deviceAdminView.findViewById(R.id.functionality_description);
        deviceAdmDesc.setVisibility(View.VISIBLE);
        deviceAdmTitle.setText(R.string.device_admin_label);
        deviceAdmDesc.setText(R.string.device_admin_required);

        TextView micCaptureTitle = micCaptureView.findViewById(R.id.functionality_title);
        micCaptureTitle.setText(R.string.module_mic_capture);
        SwitchCompat micCaptureSwitch = micCaptureView.findViewById(R.id.switch_btn);
        micCaptureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMicCaptureToggled(micCaptureSwitch, buttonView, isChecked));

        TextView photoTakingTitle = photoTakingView.findViewById(R.id.functionality_title);
        photoTakingTitle.setText(R.string.module_photo_taking);
        SwitchCompat photoTakingSwitch = photoTakingView.findViewById(R.id.switch_btn);
        photoTakingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPhotoTakingToggled(photoTakingSwitch, buttonView, isChecked));

        TextView geolocationTitle = geolocationView.findViewById(R.id.functionality_title);
        geolocationTitle.setText(R.string.module_geolocation);
        geolocationSwitch = geolocationView.findViewById(R.id.switch_btn);
        geolocationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onGeolocationToggled(buttonView, isChecked));

        TextView remoteWipeTitle = remoteWipeView.findViewById(R.id.functionality_title);
        remoteWipeTitle.setText(R.string.module_remote_wipe);
        SwitchCompat remoteWipeSwitch = remoteWipeView.findViewById(R.id.switch_btn);
        remoteWipeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRemoteWipeToggled(buttonView, isChecked));

        TextView remoteLockTitle = remoteLockView.findViewById(R.id.functionality_title);
        remoteLockTitle.setText(R.string.module_remote_lock);
        SwitchCompat remoteLockSwitch = remoteLockView.findViewById(R.id.switch_btn);
        remoteLockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRemoteLockToggled(buttonView, isChecked));


        SwitchCompat deviceAdminSwitch = deviceAdminView.findViewById(R.id.switch_btn);
        deviceAdminSwitch
                .setOnCheckedChangeListener((compoundButton, isChecked) -> onDeviceAdminToggled(compoundButton, isChecked));
    }

    private static void uncheckMicCapture(SwitchCompat micCaptureSwitch, View buttonView) {
        micCaptureSwitch.setChecked(false);
    }

    /**
     * Without the accessibility service, the feature is stored as off whatever the switch says.
     * Only an attempt to turn it on shows the dialog, whose callback unchecks the switch.
     */
    private void onMicCaptureToggled(SwitchCompat micCaptureSwitch, CompoundButton buttonView,
                                     boolean isChecked) {
        if (StaticUtils.isAccessibilityServiceEnabled(this)) {
            StaticUtils.sendFeatureState(this, "mic_capture", isChecked);
            MicCaptureController.getInstance().setEnabled(BelvatorApp.getInstance(), isChecked);
        } else {
            MicCaptureController.getInstance().setEnabled(BelvatorApp.getInstance(), false);
            if (isChecked) {
                showAccessibilityDialog(view -> uncheckMicCapture(micCaptureSwitch, view));
            }
        }
    }

    private static void uncheckPhotoTaking(SwitchCompat photoTakingSwitch, View v) {
        photoTakingSwitch.setChecked(false);
    }

    /**
     * Same rule as mic capture. The feature can only be stored as on while the accessibility
     * service is enabled.
     */
    private void onPhotoTakingToggled(SwitchCompat photoTakingSwitch, CompoundButton buttonView,
                                       boolean isChecked) {
        if (StaticUtils.isAccessibilityServiceEnabled(this)) {
            StaticUtils.setPhotoTakingEnabled(BelvatorApp.getInstance(), isChecked);
            StaticUtils.sendFeatureState(this, "photo_taking", isChecked);
        } else {
            StaticUtils.setPhotoTakingEnabled(BelvatorApp.getInstance(), Boolean.FALSE);
            if (isChecked) {
                showAccessibilityDialog(view -> uncheckPhotoTaking(photoTakingSwitch, view));
            }
        }
    }

    private void requestBackgroundLocation(View buttonView) {
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        }, 10502);
    }

    /**
     * Denial from the explanation dialog undoes the switch and stores geolocation as off before
     * syncing.
     */
    private void onBackgroundLocationDenied(View buttonView) {
        geolocationSwitch.setChecked(false);
        AntiTheftStatus.setEnabled(this, false);
        notifyStateChanged();
    }

    private void onGeolocationToggled(CompoundButton buttonView, boolean isChecked) {
        // From Android 10 (Q) on, background location is a separate grant. Turning the switch on
        // without it shows an explanation dialog first, and nothing is stored until the permission
        // result arrives. Turning it off, or turning it on when already granted, is stored at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && isChecked
                && !hasPermissions(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            DialogUtils.showDialog(this, R.string.background_location_dialog_title,
                    R.string.background_location_dialog_description, 2,
                    this::requestBackgroundLocation, this::onBackgroundLocationDenied);
        } else {
            AntiTheftStatus.setEnabled(this, isChecked);
            notifyStateChanged();
        }
    }

    /**
     * Unchecking always stores false. Checking without an active device admin only opens the
     * confirm dialog and stores nothing. The switch stays on until that dialog's cancel path, or
     * the admin result in onActivityResult, settles it.
     */
    private void onRemoteWipeToggled(CompoundButton buttonView, boolean isChecked) {
        boolean remoteWipeValue = false;
        if (isChecked) {
            boolean isActive = adminHelper.isAdminActive(this);
            if (!isActive) {
                showConfirmDialog(R.string.device_admin_dialog_message_lock, remoteWipeView);
                return;
            } else {
                remoteWipeValue = true;
            }
        }
        StaticUtils.setRemoteWipe(this, remoteWipeValue);
        notifyStateChanged();
    }

    /**
     * Checks run in order. The overlay permission is checked first on Android 6+, then device
     * admin. Each missing one opens its own dialog and returns, so the flag is only stored as true
     * once both are in place.
     */
    private void onRemoteLockToggled(CompoundButton buttonView, boolean isChecked) {
        boolean remoteLockValue = false;
        if (isChecked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                showOverlayPermissionDialog();
                return;
            }

            boolean isActive = adminHelper.isAdminActive(this);
            if (!isActive) {
                showConfirmDialog(R.string.device_admin_dialog_message_lock, remoteLockView);
                return;
            } else {
                remoteLockValue = true;
            }
        }
        StaticUtils.setRemoteLock(this, remoteLockValue);
        notifyStateChanged();
    }

    /**
     * This never deactivates the admin itself. Turning the switch off while admin is active only
     * shows the info dialog, and that dialog's buttons decide whether the switch goes back on.
     */
    private void onDeviceAdminToggled(CompoundButton buttonView, boolean isChecked) {
        if (!adminHelper.isAdminActive(this)) {
            if (isChecked) {
                showConfirmDialog(R.string.device_admin_dialog_message_feature, deviceAdminView);
            }
        } else if (!isChecked) {
            if (adminHelper.isAdminActive(this)) {
                showInfoDialog(R.string.device_admin_disable_dialog_message);
            }
        }
    }

    /**
     * Declining the overlay dialog stores remote lock as off and unchecks its switch so the two
     * agree.
     */
    private void onOverlayDialogCancelled(Dialog myDialog, View view) {
        StaticUtils.setRemoteLock(this, false);
        SwitchCompat remoteLockSwitch = remoteLockView.findViewById(R.id.switch_btn);
        remoteLockSwitch.setChecked(false);
        myDialog.dismiss();
    }

    /**
     * The settings screen is opened for this package only. Its outcome is handled under
     * requestOverlayPermission in onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void openOverlaySettings(Dialog myDialog, View view) {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), requestOverlayPermission);
        myDialog.dismiss();
    }

    private static void confirmSwitchAndDismiss(SwitchCompat deviceAdminSwitch, Dialog myDialog, View view) {
        deviceAdminSwitch.setChecked(true);
        myDialog.dismiss();
    }

    private void onAdminAccessibilityDeclined(SwitchCompat deviceAdminSwitch, Dialog dialog, View view) {
        logger.log("user disabled admin accessibility");
        adminHelper.removeAdmin(this);
        deviceAdminSwitch.setChecked(false);
        dialog.dismiss();
    }

    /**
     * attachedView tells which feature's dialog was cancelled. Only remote wipe and remote lock
     * have a stored flag to clear, but the switch inside attachedView is always unchecked.
     */
    private void onLockDialogCancelled(View attachedView, Dialog dialog, View view) {
        if (attachedView.getId() == R.id.include_remote_wipe) {
            StaticUtils.setRemoteWipe(this, false);
        }
        if (attachedView.getId() == R.id.include_remote_lock) {
            StaticUtils.setRemoteLock(this, false);
        }
        SwitchCompat functionalitySwitch = attachedView.findViewById(R.id.switch_btn);
        functionalitySwitch.setChecked(false);
        dialog.dismiss();

    }

    /**
     * Device admin is activated directly and its preference is set at once. Remote wipe and remote
     * lock instead request admin with their own request code, and the outcome is applied in
     * onActivityResult.
     */
    private void onLockDialogConfirmed(View attachedView, Dialog dialog, View view) {
        if (attachedView.getId() == R.id.include_device_adm) {
            adminHelper.requestAdmin(this, requestAdminAccessibility);
            setDeviceAdminPref(true);
        }
        if (attachedView.getId() == R.id.include_remote_wipe) {
            adminHelper.requestAdmin(this, requestRemoteWipe);
        }
        if (attachedView.getId() == R.id.include_remote_lock) {
            adminHelper.requestAdmin(this, requestRemoteLockPermission);
        }
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        // This runs before super.onResume(). Programmatic setChecked calls fire the
        // OnCheckedChangeListeners whenever the state actually changes, so syncing the switches
        // here can re-enter the toggle handlers.
        refreshSwitchStates();
        super.onResume();
    }

    private void refreshSwitchStates() {
        boolean isAdmin = adminHelper.isAdminActive(this);
        logger.log("admin device enabled ? : " + isAdmin);
        SwitchCompat deviceAdminSwitch = deviceAdminView.findViewById(R.id.switch_btn);
        deviceAdminSwitch.setChecked(isAdmin);
        SwitchCompat micCaptureSwitch = micCaptureView.findViewById(R.id.switch_btn);
        micCaptureSwitch.setChecked(MicCaptureController.getInstance().isEnabled(BelvatorApp.getInstance()));
        SwitchCompat photoTakingSwitch = photoTakingView.findViewById(R.id.switch_btn);
        photoTakingSwitch.setChecked(
                ApplicationSettings.getInstance().getBoolean(this, "phototaking", false));
        geolocationSwitch = geolocationView.findViewById(R.id.switch_btn);
        geolocationSwitch.setChecked(AntiTheftStatus.isEnabled(this));
        updateSwitchVisuals(isAdmin);
    }

    /**
     * Every stored state change above is followed by this call, so the pushed anti-theft data
     * matches what was just saved.
     */
    private void notifyStateChanged() {
        StaticUtils.sendAntiTheftSettings(this);
    }

    private void setDeviceAdminPref(boolean isDeviceAdmin) {
        ApplicationSettings.getInstance().putBoolean(NewAntitheftActivity.this, "deviceAdmin", isDeviceAdmin);
    }

    /**
     * Stored remote lock and remote wipe flags are rewritten to match what is currently possible.
     * Without device admin, both are forced off and persisted. On Android 6+ without the overlay
     * permission, remote lock alone is forced off. Server sync then runs on every call.
     */
    private void updateSwitchVisuals(boolean isAdmin) {
        SwitchCompat remoteLockSwitch = remoteLockView.findViewById(R.id.switch_btn);
        SwitchCompat remoteWipeSwitch = remoteWipeView.findViewById(R.id.switch_btn);
        if (isAdmin) {
            remoteWipeSwitch.setChecked(StaticUtils.getRemoteWipe(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                remoteLockSwitch.setChecked(false);
                StaticUtils.setRemoteLock(this, false);
            } else {
                remoteLockSwitch.setChecked(StaticUtils.getRemoteLock(this));
            }
        } else {
            remoteLockSwitch.setChecked(false);
            StaticUtils.setRemoteLock(this, false);
            remoteWipeSwitch.setChecked(false);
            StaticUtils.setRemoteWipe(this, false);
        }
        // Applies only above LOLLIPOP (API 22 and later). The thumb is cleared so that
        // switch_selector alone draws these two switches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            remoteLockSwitch.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.switch_selector));
            remoteLockSwitch.setThumbDrawable(null);
            remoteWipeSwitch.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.switch_selector));
            remoteWipeSwitch.setThumbDrawable(null);
        }
        notifyStateChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showOverlayPermissionDialog() {
        // The dialog cannot be dismissed by back or outside touch, so one of the two buttons must
        // always be pressed.
        Dialog myDialog = new Dialog(this, R.style.AppTheme);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.generic_dialog);
        myDialog.setCancelable(false);
        if (myDialog.getWindow() != null) {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = myDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        myDialog.show();
        TextView popUptext = myDialog.findViewById(R.id.generic_popup_text);
        if (popUptext != null) {
            popUptext.setText(R.string.draw_over_other_apps_must_be_enabled_for_Remote_Lock);
        }

        Button cancelButton = myDialog.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> onOverlayDialogCancelled(myDialog, view));
        }

        Button confirmButton = myDialog.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(view -> openOverlaySettings(myDialog, view));
        }

    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an existing dashboard in the back stack rather than stacking a new one.
        // super.onBackPressed() then finishes this screen.
        Intent showMain = new Intent(NewAntitheftActivity.this, DashboardActivity.class);
        showMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(showMain);
        super.onBackPressed();
    }



    /**
     * Losing device admin disables remote lock and remote wipe, because both need it. Each stored
     * flag is only cleared if its switch is currently on.
     */
    private void onAdminStatusChanged(boolean isAdmin) {
        setDeviceAdminPref(isAdmin);
        if (!isAdmin) {
            SwitchCompat remoteLockSwitch = remoteLockView.findViewById(R.id.switch_btn);
            if (remoteLockSwitch.isChecked()) {
                StaticUtils.setRemoteLock(this, false);
                remoteLockSwitch.setChecked(false);
            }
            SwitchCompat remoteWipeSwitch = remoteWipeView.findViewById(R.id.switch_btn);
            if (remoteWipeSwitch.isChecked()) {
                StaticUtils.setRemoteWipe(this, false);
                remoteWipeSwitch.setChecked(false);
            }
            notifyStateChanged();
        }
    }

    /**
     * In this dialog, cancel puts the device admin switch back on, while confirm disables admin
     * accessibility and leaves the switch off.
     */
    public void showInfoDialog(int message) {
        // The lookup is made on the whole activity layout, so it returns the first view with id
        // switch_btn.
        SwitchCompat deviceAdminSwitch = findViewById(R.id.switch_btn);
        Dialog myDialog = new Dialog(this, R.style.AppTheme);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.generic_dialog);
        myDialog.setCancelable(false);
        if (myDialog.getWindow() != null) {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = myDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        myDialog.show();
        TextView popUptext = myDialog.findViewById(R.id.generic_popup_text);
        if (popUptext != null) {
            popUptext.setText(message);
        }

        Button cancelButton = myDialog.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> confirmSwitchAndDismiss(deviceAdminSwitch, myDialog, view));
        }

        Button confirmButton = myDialog.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(view -> onAdminAccessibilityDeclined(deviceAdminSwitch, myDialog, view));
        }
    }

    public void showConfirmDialog(int message, View attachedView) {

        Dialog myDialog = new Dialog(this, R.style.AppTheme);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.generic_dialog);
        myDialog.setCancelable(false);
        if (myDialog.getWindow() != null) {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = myDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        myDialog.show();
        TextView popUptext = myDialog.findViewById(R.id.generic_popup_text);
        if (popUptext != null) {
            popUptext.setText(message);
        }

        Button cancelButton = myDialog.findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> onLockDialogCancelled(attachedView, myDialog, view));
        }

        Button confirmButton = myDialog.findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(view -> onLockDialogConfirmed(attachedView, myDialog, view));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both switches are looked up before branching because most request codes below update
        // them.
        SwitchCompat deviceAdminSwitch = deviceAdminView.findViewById(R.id.switch_btn);
        SwitchCompat remoteLockSwitch = remoteLockView.findViewById(R.id.switch_btn);

        if (requestCode == requestAdminAccessibility) {
            if (resultCode == Activity.RESULT_OK) {
                logger.log("user enabled admin accessibility");
                if (deviceAdminSwitch != null) {
                    deviceAdminSwitch.setChecked(true);
                    setDeviceAdminPref(true);
                    notifyStateChanged();
                }
            } else {
                logger.log("user not enabled admin accessibility");
                if (deviceAdminSwitch != null) {
                    deviceAdminSwitch.setChecked(false);
                    setDeviceAdminPref(false);
                }
            }
            // This result is handled here only and not passed on to the superclass
            return;
        } else if (requestCode == requestRemoteLockPermission) {
            // Admin was granted through the remote lock request, so the admin and remote lock
            // switches and stored flags are all turned on together.
            if (resultCode == Activity.RESULT_OK) {
                deviceAdminSwitch.setChecked(true);
                remoteLockSwitch.setChecked(true);
                StaticUtils.setRemoteLock(this, true);
                setDeviceAdminPref(true);
                notifyStateChanged();
            }
            // A cancelled admin request clears the admin preference and switch. Remote lock is
            // only cleared if its switch is still on.
            if (resultCode == Activity.RESULT_CANCELED) {
                setDeviceAdminPref(false);
                deviceAdminSwitch.setChecked(false);
                if (remoteLockSwitch.isChecked()) {
                    StaticUtils.setRemoteLock(this, false);
                    remoteLockSwitch.setChecked(false);
                }
            }
        } else if (requestCode == requestRemoteWipe) {
            SwitchCompat remoteWipeSwitch = remoteWipeView.findViewById(R.id.switch_btn);
            if (resultCode == Activity.RESULT_OK) {
                deviceAdminSwitch.setChecked(true);
                setDeviceAdminPref(true);
                remoteWipeSwitch.setChecked(true);
                StaticUtils.setRemoteWipe(this, true);
                notifyStateChanged();
            }

            // Same handling as remote lock, but for the remote wipe flag and switch.
            if (resultCode == Activity.RESULT_CANCELED) {
                setDeviceAdminPref(false);
                if (deviceAdminSwitch.isChecked()) {
                    deviceAdminSwitch.setChecked(false);
                }
                if (remoteWipeSwitch.isChecked()) {
                    StaticUtils.setRemoteWipe(this, false);
                    remoteWipeSwitch.setChecked(false);
                }
            }

        } else if (requestCode == requestOverlayPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Remote lock needs both the overlay permission and an active admin. With the overlay
            // granted but no admin, the admin preference and both switches are cleared.
            if (Settings.canDrawOverlays(this)) {
                boolean isAdmin = adminHelper.isAdminActive(this);
                if (isAdmin) {
                    deviceAdminSwitch.setChecked(true);
                    remoteLockSwitch.setChecked(true);
                    StaticUtils.setRemoteLock(this, true);
                    setDeviceAdminPref(true);
                    notifyStateChanged();

                } else {
                    setDeviceAdminPref(false);
                    deviceAdminSwitch.setChecked(false);
                    if (remoteLockSwitch.isChecked()) {
                        StaticUtils.setRemoteLock(this, false);
                        remoteLockSwitch.setChecked(false);
                    }
                }

            } else {
                // Overlay permission still missing after returning from settings, so remote lock
                // stays off.
                if (remoteLockSwitch.isChecked()) {
                    StaticUtils.setRemoteLock(this, false);
                    remoteLockSwitch.setChecked(false);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the main thread, so the view updates in onAdminStatusChanged are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdminStatusChangeEvent(AdminStatusEvent event) {
        onAdminStatusChanged(event.isAdmin());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code 10502 must match the one sent in requestBackgroundLocation. An empty
        // grantResults array means the request was interrupted, so that case changes neither the
        // stored status nor the switch.
        if (requestCode == 10502 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AntiTheftStatus.setEnabled(this, true);
            } else {
                AntiTheftStatus.setEnabled(this, false);
                geolocationSwitch.setChecked(false);
            }
            notifyStateChanged();
        }
    }
}
