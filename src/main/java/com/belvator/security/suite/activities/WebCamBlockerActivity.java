/*
 * Lets the user grant or remove device admin rights and, through them, disable the device camera
 * with the device policy API. Two switches share one layout: the admin switch controls whether the
 * camera switch is enabled, and the camera switch applies its state and stores it under
 * block_cam_enabled_key. setupViews runs on every resume, so the screen reflects the admin state
 * after returning from the system admin request. If that request is refused, onActivityResult
 * turns the refusal back into an unchecked switch. On Android 10 and later the camera switch is
 * shown but cannot be clicked.
 */
package com.belvator.security.suite.activities;

import admin.DeviceAdminHelper;
import app.base.BaseDrawerActivity;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.engine.droid.scanner.utils.ActivityLogUtils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.receivers.AdminReceiver;

public class WebCamBlockerActivity extends BaseDrawerActivity {

/**
 * Request code that links the admin request started in onAdminToggled to its result in
 * onActivityResult.
 */
private static final int ADMIN_REQUEST = 2134;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_web_cam_blocker);
    setTitle(R.string.web_blocker_menu_item);
}

@Override
public void onResume() {
    super.onResume();
    setupViews();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ADMIN_REQUEST && resultCode != RESULT_OK) {
        //admin request was not accepted, so turn the switch off
        final ViewGroup adminSwitchContainer = findViewById(R.id.activity_web_cam_blocker_admin_switch_inc);
        SwitchCompat deviceAdminSwitch = adminSwitchContainer.findViewById(R.id.switch_btn);
        // Unchecking fires the admin switch's listener, which removes admin, resets the background
        // colour, and unchecks and disables the camera switch.
        deviceAdminSwitch.setChecked(false);
    }
}

private void setupViews() {
    final ViewGroup adminSwitchContainer = findViewById(R.id.activity_web_cam_blocker_admin_switch_inc);
    //set texts
    TextView infoTextView = adminSwitchContainer.findViewById(R.id.functionality_description);
    infoTextView.setText(getString(R.string.webcam_blocker_page_admin_description));
    infoTextView.setVisibility(View.VISIBLE);
    TextView deviceAdminTitle = adminSwitchContainer.findViewById(R.id.functionality_title);
    deviceAdminTitle.setText(getString(R.string.device_admin_label));
    deviceAdminTitle.setVisibility(View.VISIBLE);
    deviceAdminTitle.setTextColor(getResources().getColor(R.color.white_f5f5f5));
    infoTextView.setTextColor(getResources().getColor(R.color.white_f5f5f5));
    final View funcSwitchContainer = findViewById(R.id.activity_web_cam_blocker_func_switch_inc);
    TextView functionalityTitle = funcSwitchContainer.findViewById(R.id.functionality_title);
    functionalityTitle.setText(getString(R.string.web_blocker_menu_item));
    //switches
    final SwitchCompat deviceAdminSwitch = adminSwitchContainer.findViewById(R.id.switch_btn);
    final SwitchCompat blockCameraSwitch = funcSwitchContainer.findViewById(R.id.switch_btn);
    // On API 29 and later the camera switch is greyed out and made unclickable, and the
    // explanatory text stays visible; on older versions the switch gets its listener and the text
    // is hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        blockCameraSwitch.setClickable(false);
        TextView tvFunction = funcSwitchContainer.findViewById(R.id.functionality_title);
        tvFunction.setTextColor(getResources().getColor(R.color.gray_A1A2A4, null));
        funcSwitchContainer.setBackgroundColor(getResources().getColor(R.color.settings_gray_color, null));
    } else {
        blockCameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> applyCameraBlock(buttonView, isChecked));
        TextView info = findViewById(R.id.info_webcam_androidQ);
        info.setVisibility(View.GONE);
    }
    // The admin state is read from the system each time rather than from a saved setting.
    deviceAdminSwitch.setChecked(DeviceAdminHelper.getInstance().isAdminActive(this));
    adminSwitchContainer.setBackgroundColor(getResources().getColor(DeviceAdminHelper.getInstance().isAdminActive(this) ? R.color.blue_3D6AFF : R.color.switch_off));
    //set action
    deviceAdminSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAdminToggled(adminSwitchContainer, blockCameraSwitch, deviceAdminSwitch, buttonView, isChecked));
    // The camera switch can be used only while the admin switch is checked.
    blockCameraSwitch.setEnabled(deviceAdminSwitch.isChecked());
    if (!deviceAdminSwitch.isChecked()) {
        blockCameraSwitch.setChecked(false);
    } else {
        // On older versions the listener is already attached, so when this changes the switch
        // state it calls applyCameraBlock, which reapplies the policy and saves the value again;
        // isPressed is false here, so nothing is logged.
        blockCameraSwitch.setChecked(ApplicationSettings.getInstance().getBoolean(this, "block_cam_enabled_key"));
    }
}

private void onAdminToggled(ViewGroup adminSwitchContainer, SwitchCompat blockCameraSwitch, SwitchCompat deviceAdminSwitch, CompoundButton buttonView, boolean isChecked) {
    DeviceAdminHelper deviceAdminHelper = DeviceAdminHelper.getInstance();
    if (isChecked) {
        //user has turned switch on, so we request admin privileges
        deviceAdminHelper.requestAdmin(this, ADMIN_REQUEST);
        // The background turns blue as soon as the request is made, before the user answers; a
        // refusal later unchecks the switch in onActivityResult.
        adminSwitchContainer.setBackgroundColor(getResources().getColor(R.color.blue_3D6AFF));
    } else {
        //user has turned switch off, so we remove admin privileges
        deviceAdminHelper.removeAdmin(this);
        adminSwitchContainer.setBackgroundColor(getResources().getColor(R.color.switch_off));
        // Turning admin off also unchecks the camera switch, which on older versions lifts the
        // camera restriction through its listener.
        blockCameraSwitch.setChecked(false);
    }
    blockCameraSwitch.setEnabled(deviceAdminSwitch.isChecked());
}

private void applyCameraBlock(CompoundButton button, boolean isChecked) {
    //log action only for changes made by the user
    if (button.isPressed()) {
        ActivityLogUtils.saveSwitchOptionLog(R.string.module_webcam_blocker, isChecked);
    }
    //apply or remove restriction
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
    if (devicePolicyManager != null) {
        // Names AdminReceiver as the admin component on whose behalf the camera is disabled or
        // re-enabled.
        final ComponentName componentName = new ComponentName(WebCamBlockerActivity.this, AdminReceiver.class);
        devicePolicyManager.setCameraDisabled(componentName, isChecked);
    }
    //update local param
    ApplicationSettings.getInstance().putBoolean(this, "block_cam_enabled_key", isChecked);
}

@Override
public void onBackPressed() {
    // Back always returns to the dashboard, clearing the activities above it.
    Intent intent = new Intent(this, DashboardActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    super.onBackPressed();
}
}
