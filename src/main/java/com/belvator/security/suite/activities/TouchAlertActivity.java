/*
 * Runs the settings screen for touch alerts and keeps every option in ApplicationSettings, so the
 * static getters and createRingtonePlayer give other classes the same values without this screen.
 * onCreate calls setupViews, which loads each stored value into its widget before attaching that
 * widget's listener, so loading writes nothing. After that, each listener writes its key, and some
 * also start the service or open a dialog. The main switch is held off while PinSession reports no
 * PIN, and turning it off clears the four trigger options. Email passes through a background
 * location permission step on Android 10 and up and then an address dialog, photo needs the
 * accessibility service, and the ringtone spinner either picks a bundled sound or opens the system
 * picker, whose result returns through a launcher registered in setupViews.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.DialogUtils;
import app.util.PinSession;
import app.util.RingtoneUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.services.TouchAlertService;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.utils.ActivityLogUtils;

/**
 * Settings screen for the touch alert module. Every option is stored in ApplicationSettings under a
 * "touchAlert..." key, and the public static getters let other classes read the same keys without
 * this screen.
 */
public class TouchAlertActivity extends BaseDrawerActivity {

    /**
     * The tag is the class name with an "(MSS)" prefix; here it only logs the URI returned by the
     * ringtone picker.
     */
    private final Logger logger = Logger.withTag("(MSS)" + TouchAlertActivity.class.getSimpleName());

    // UI Components
    private SwitchCompat mainSwitch;
    /**
     * The four trigger switches are fields because setTouchAlertEnabled(false) unchecks them; they
     * are assigned in setupViews, so that call needs setupViews to have run first.
     */
    private SwitchCompat chargerSwitch;
    private SwitchCompat devicePickUpSwitch;
    private SwitchCompat deviceUnlockSwitch;
    private SwitchCompat headphonesSwitch;

    /**
     * Shown only while a custom ringtone is stored; a click reopens the system picker.
     */
    private Button customRingtoneButton;

    /**
     * Kept as a field so the permission and dialog callbacks can turn email back off.
     */
    private SwitchCompat emailSwitch;
    /**
     * Shows the stored address, and only while email is enabled with a non-empty address.
     */
    private TextView emailSelectedView;
    /**
     * Mirrors ringtonePlayer: pause while playing, play after completion or once the player has
     * been dropped.
     */
    private ImageView ringtonePlayPauseIcon;
    private TextView customRingtoneName;

    // State
    private MediaPlayer ringtonePlayer;
    /**
     * Assigned inside setupViews during onCreate, because the activity result API needs
     * registration before the activity starts; pickRingtone launches it and onRingtonePicked
     * receives the result.
     */
    private ActivityResultLauncher<Intent> ringtonePickerLauncher;

    /**
     * Each section reads its stored value, sets the widget and only then attaches the listener, so
     * the initial setChecked calls trigger no writes, service calls or dialogs. Attaching a
     * listener before its setChecked would replay the saved value through the handler.
     */
    private void setupViews() {
        // Main Switch
        mainSwitch = findViewById(R.id.touch_alert_main_switch)
                .findViewById(R.id.switch_btn);
        boolean isEnabled = isTouchAlertEnabled(getApplicationContext());
        mainSwitch.setChecked(isEnabled);
        // Shows or hides the trigger, ringtone and settings containers to match the stored state
        // before the user touches anything.
        updateMainSwitchAppearance(isEnabled);
        mainSwitch.setOnCheckedChangeListener(this::onMainSwitchChanged);

        // Device Movement
        View devicePickUpView = findViewById(R.id.touch_alert_device_movement);
        ((TextView) devicePickUpView.findViewById(R.id.functionality_title)).setText(R.string.touch_alert_device_movement_title);
        TextView devicePickUpDescription = devicePickUpView.findViewById(R.id.functionality_description);
        devicePickUpDescription.setText(R.string.touch_alert_device_movement_description);
        devicePickUpDescription.setVisibility(View.VISIBLE);
        devicePickUpSwitch = devicePickUpView.findViewById(R.id.switch_btn);
        devicePickUpSwitch.setChecked(isDevicePickUpEnabled(getApplicationContext()));
        devicePickUpSwitch.setOnCheckedChangeListener(this::onDevicePickUpChanged);

        // Headphones Disconnected
        View headPhonesView = findViewById(R.id.touch_alert_headphones_disconnected);
        ((TextView) headPhonesView.findViewById(R.id.functionality_title)).setText(R.string.touch_alert_headphones_disconnected_title);
        TextView headPhonesDescription = headPhonesView.findViewById(R.id.functionality_description);
        headPhonesDescription.setText(R.string.touch_alert_headphones_disconnected_description);
        headPhonesDescription.setVisibility(View.VISIBLE);
        headphonesSwitch = headPhonesView.findViewById(R.id.switch_btn);
        headphonesSwitch.setChecked(isHeadphonesDisconnectedEnabled(getApplicationContext()));
        headphonesSwitch.setOnCheckedChangeListener(this::onHeadphonesChanged);

        // Charger Disconnected
        View chargerView = findViewById(R.id.touch_alert_charger_disconnected);
        ((TextView) chargerView.findViewById(R.id.functionality_title)).setText(R.string.touch_alert_charger_disconnected_title);
        TextView chargerDescription = chargerView.findViewById(R.id.functionality_description);
        chargerDescription.setText(R.string.touch_alert_charger_disconnected_description);
        chargerDescription.setVisibility(View.VISIBLE);
        chargerSwitch = chargerView.findViewById(R.id.switch_btn);
        chargerSwitch.setChecked(isChargerDisconnectedEnabled(getApplicationContext()));
        chargerSwitch.setOnCheckedChangeListener(this::onChargerChanged);

        // Device Unlock
        View deviceUnlockView = findViewById(R.id.touch_alert_device_unlock);
        ((TextView) deviceUnlockView.findViewById(R.id.functionality_title)).setText(R.string.touch_alert_device_unlock_title);
        TextView deviceUnlockDescription = deviceUnlockView.findViewById(R.id.functionality_description);
        deviceUnlockDescription.setText(R.string.touch_alert_device_unlock_description);
        deviceUnlockDescription.setVisibility(View.VISIBLE);
        deviceUnlockSwitch = deviceUnlockView.findViewById(R.id.switch_btn);
        deviceUnlockSwitch.setChecked(isDeviceUnlockEnabled(getApplicationContext()));
        deviceUnlockSwitch.setOnCheckedChangeListener(this::onDeviceUnlockChanged);

        // Flash Switch
        SwitchCompat flashSwitch = findViewById(R.id.touch_alert_flash_switch);
        // Below Android 6.0 the flash option and its title are hidden, so its stored value, which
        // defaults to true, is never changed here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            flashSwitch.setChecked(isFlashEnabled(getApplicationContext()));
            flashSwitch.setOnCheckedChangeListener(this::onFlashChanged);
        } else {
            findViewById(R.id.touch_alert_flash_title).setVisibility(View.GONE);
            flashSwitch.setVisibility(View.GONE);
        }

        // Photo Switch
        SwitchCompat photoSwitch = findViewById(R.id.touch_alert_photo_switch);
        photoSwitch.setChecked(isPhotoEnabled(getApplicationContext()));
        // The lambda passes the switch itself, so the accessibility dialog callback can uncheck it
        // later.
        photoSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onPhotoChanged(photoSwitch, compoundButton, isChecked));

        // Email Switch
        emailSwitch = findViewById(R.id.touch_alert_email_switch);
        emailSelectedView = findViewById(R.id.touch_alert_email_selected);
        // The address row appears only when email is enabled and an address is stored; an enabled
        // option with an empty address keeps it hidden.
        emailSelectedView.setVisibility((isEmailEnabled(getApplicationContext()) && !TextUtils.isEmpty(getSelectedEmail(getApplicationContext())))
                ? View.VISIBLE : View.GONE);
        emailSelectedView.setText(getSelectedEmail(getApplicationContext()));

        emailSwitch.setChecked(isEmailEnabled(getApplicationContext()));
        emailSwitch.setOnCheckedChangeListener(this::onEmailChanged);

        // Ringtone Selector
        Spinner ringtonesSpinner = findViewById(R.id.touch_alert_ringtones_spinner);
        ringtonePlayPauseIcon = findViewById(R.id.touch_alert_ringtone_play_pause);
        customRingtoneName = findViewById(R.id.touch_alert_custom_ringtone_name);
        customRingtoneButton = findViewById(R.id.touch_alert_custom_ringtone_button);

        // A non-empty custom URI means a ringtone came from the picker, so the spinner points at
        // the picker entry and the title and button appear; otherwise the stored bundled position,
        // default 1, is selected.
        if (!"".equals(getCustomRingtone())) {
            customRingtoneName.setText(RingtoneUtils.getTitle(this, getCustomRingtone()));
            // Lets a long ringtone title scroll sideways on a single line instead of wrapping.
            customRingtoneName.setMovementMethod(new ScrollingMovementMethod());
            customRingtoneName.setHorizontallyScrolling(true);
            customRingtoneName.setSelected(true);
            // This selection is applied before the item listener is attached below.
            ringtonesSpinner.setSelection(0, false);
            customRingtoneName.setVisibility(View.VISIBLE);
            customRingtoneButton.setVisibility(View.VISIBLE);
        } else {
            // Passing false selects the item without animation.
            ringtonesSpinner.setSelection(getBelvatorRingtone(), false);
            customRingtoneName.setVisibility(View.GONE);
            customRingtoneButton.setVisibility(View.GONE);
        }

        customRingtoneButton.setOnClickListener(this::onCustomRingtoneButtonClicked);

        ringtonesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stopping, releasing and dropping the preview player makes the next play click
                // rebuild it from the prefs just written. Otherwise the old sound would keep playing.
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                    ringtonePlayer.release();
                    ringtonePlayer = null;
                    ringtonePlayPauseIcon.setImageResource(R.drawable.ic_play);
                }
                // The first entry opens the system picker for a custom ringtone
                if (position == 0) {
                    pickRingtone();
                } else {
                    // Any other position is stored as the bundled sound number; for example,
                    // position 3 makes createRingtonePlayer load sound3. Clearing the custom URI
                    // also hides the title and button and shows the preview icon.
                    setBelvatorRingtone(position);
                    setCustomRingtone("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ringtonePlayPauseIcon.setOnClickListener(this::onRingtonePlayPauseClicked);

        // Registered here, where the spinner is in scope, so the result callback can put that
        // spinner back when the picker is cancelled.
        ringtonePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onRingtonePicked(ringtonesSpinner, result)
        );
    }

    /**
     * The positive action opens PIN creation; no negative action is passed.
     */
    private void showPinRequiredDialog() {
        DialogUtils.showDialog(this,
                R.string.pin_enable,
                R.string.pin_must_be_enabled,
                2,
                this::openCreatePin,
                null
        );
    }

    /**
     * The positive action requests background location and the negative one switches email off.
     */
    private void showBackgroundLocationDialog() {
        DialogUtils.showDialog(this,
                R.string.background_location_dialog_title,
                R.string.touch_alert_background_position,
                2,
                this::requestBackgroundLocation,
                this::onBackgroundLocationDenied
        );
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so the user must press OK or
     * Cancel; each leaves the email switch and its stored flag in matching states.
     */
    private void showEmailDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_email_sms);
        dialog.setCancelable(false);

        // All setup and show() sit inside this check, so a dialog without a window is neither
        // shown nor stored.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final Window window = dialog.getWindow();
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            final TextView title = dialog.findViewById(R.id.genericDialogTitle);
            final TextView body = dialog.findViewById(R.id.genericDialogBody);
            final Button okButton = dialog.findViewById(R.id.genericDialogBtnOk);
            final Button cancelButton = dialog.findViewById(R.id.genericDialogBtnCancel);
            final EditText emailEditText = dialog.findViewById(R.id.email_sms_edit_text);

            title.setText(R.string.select_email_title);
            body.setText(R.string.select_email_body);
            emailEditText.setHint(R.string.select_email_hint);
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            String selectedEmail = getSelectedEmail(getApplicationContext());
            emailEditText.setText(selectedEmail);
            // At first, OK depends only on whether a stored address exists. After any edit, it
            // follows StaticUtils.isValidEmailAddress.
            okButton.setEnabled(!TextUtils.isEmpty(selectedEmail));

            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Checked on every edit, so clearing the field or typing an invalid address
                    // disables OK.
                    okButton.setEnabled(StaticUtils.isValidEmailAddress((emailEditText.getText().toString())));
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });

            // OK stays disabled until the stored address is non-empty or the typed text passes
            // validation, so this handler only sees such text.
            okButton.setOnClickListener(view -> onEmailConfirmed(emailEditText, dialog, view));
            cancelButton.setOnClickListener(view -> onEmailCancelled(dialog, view));

            dialog.show();
        }
    }

    /**
     * An empty string means no custom ringtone is stored.
     */
    private String getCustomRingtone() {
        return ApplicationSettings.getInstance().get(getApplicationContext(), "touchAlertCustomRingtone", "");
    }

    /**
     * Defaults to 1, the first bundled sound; onRingtonePicked writes 0 when a custom ringtone is
     * chosen.
     */
    private int getBelvatorRingtone() {
        return ApplicationSettings.getInstance().getInt(getApplicationContext(), "touchAlertBelvatorRingtone", 1);
    }

    /**
     * Empty until an address has been confirmed in the email dialog.
     */
    public static String getSelectedEmail(Context context) {
        return ApplicationSettings.getInstance().get(context, "touchAlertEmailSelected", "");
    }

    public static boolean isTouchAlertEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertEnabled", false);
    }

    public static boolean isChargerDisconnectedEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertChargerDisconnected", false);
    }

    public static boolean isDevicePickUpEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertDevicePickUp", false);
    }

    public static boolean isDeviceUnlockEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertDeviceUnlock", false);
    }

    public static boolean isEmailEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertEmail", false);
    }

    /**
     * This is the only flag here that defaults to true; every other option flag defaults to false.
     */
    public static boolean isFlashEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertFlash", true);
    }

    public static boolean isHeadphonesDisconnectedEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertHeadphonesDisconnected", false);
    }

    public static boolean isPhotoEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "touchAlertPhoto", false);
    }

    /**
     * With no PIN, the switch is forced off and the flag cleared, which also clears the trigger
     * options. Otherwise the new state is stored and the option containers are shown or hidden to
     * match.
     */
    private void onMainSwitchChanged(CompoundButton compoundButton, boolean isActive) {
        if (PinSession.isPinMissing()) {
            // Forcing the switch off calls this listener again, which must not ask a second time.
            if (isActive)
                showPinRequiredDialog();
            mainSwitch.setChecked(false);
            setTouchAlertEnabled(false);
            updateMainSwitchAppearance(false);
        } else {
            setTouchAlertEnabled(isActive);
            updateMainSwitchAppearance(isActive);
            // isPressed is true only for a user tap, so setChecked calls from code write no
            // activity log entry.
            if (compoundButton.isPressed()) {
                ActivityLogUtils.saveSwitchOptionLog(R.string.module_touch_alert, isActive);
            }
        }
    }

    /**
     * Turning the option on notifies the service at once; turning it off only stores the flag.
     */
    private void onDevicePickUpChanged(CompoundButton compoundButton, boolean isActive) {
        setDevicePickUpEnabled(isActive);
        if (isActive) {
            TouchAlertService.onDevicePickUpEnabled(getApplicationContext());
        }
    }

    /**
     * Runs when playback ends; the player is kept, so the next click replays it without
     * rebuilding.
     */
    private void onRingtoneCompletion(MediaPlayer mediaPlayer) {
        ringtonePlayPauseIcon.setImageResource(R.drawable.ic_play);
    }

    /**
     * Builds the player from the stored choice on first use. On Android 8.0 and up, a player that
     * is not playing asks for alarm audio focus before starting, and a playing one is paused.
     */
    private void onRingtonePlayPauseClicked(View view) {
        if (ringtonePlayer == null) {
            ringtonePlayer = createRingtonePlayer(this, this::onRingtoneCompletion);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (!ringtonePlayer.isPlaying()) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                // Delayed gain is refused, so the request either grants focus now or does not
                // grant it.
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .build();

                int res = am.requestAudioFocus(focusRequest);

                // Only a granted request starts playback and shows the pause icon; failed and
                // delayed results return and leave the player idle.
                switch (res) {
                    case (AudioManager.AUDIOFOCUS_REQUEST_FAILED): {
                        return;
                    }
                    case (AudioManager.AUDIOFOCUS_REQUEST_GRANTED): {
                        ringtonePlayer.start();
                        ringtonePlayPauseIcon.setImageResource(R.drawable.ic_pause);
                        return;
                    }
                    case (AudioManager.AUDIOFOCUS_REQUEST_DELAYED): {
                        return;
                    }
                }

            } else {
                // Pausing keeps the position, so the next click asks for focus again and resumes.
                ringtonePlayer.pause();
                ringtonePlayPauseIcon.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * A successful pick with a URI stores position 0 and the URI, so createRingtonePlayer uses the
     * custom sound. A cancelled picker moves the spinner back to the stored position. An OK result
     * with no data or no URI writes nothing.
     */
    private void onRingtonePicked(Spinner ringtonesSpinner, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                logger.log("Ringtone uri path: " + uri);
                if (uri != null) {
                    setBelvatorRingtone(0);
                    setCustomRingtone(uri.toString());
                }
            }
        } else {
            ringtonesSpinner.setSelection(getBelvatorRingtone(), false);
        }
    }

    private void onHeadphonesChanged(CompoundButton compoundButton, boolean isActive) {
        setHeadphonesEnabled(isActive);
    }


    private void onChargerChanged(CompoundButton compoundButton, boolean isActive) {
        setChargerEnabled(isActive);
    }


    private void onDeviceUnlockChanged(CompoundButton compoundButton, boolean isActive) {
        setDeviceUnlockEnabled(isActive);
    }

    private void onFlashChanged(CompoundButton compoundButton, boolean isActive) {
        setFlashEnabled(isActive);
    }

    /**
     * The view argument comes from the dialog callback and is not used. Unchecking re-enters
     * onPhotoChanged with false, which stores false without opening another dialog.
     */
    private static void uncheckPhotoSwitch(SwitchCompat photoSwitch, View view) {
        photoSwitch.setChecked(false);
    }

    /**
     * The stored flag can be true only while the accessibility service is enabled; otherwise false
     * is stored. Only an attempt to turn the option on shows the dialog, so the uncheck from that
     * dialog does not loop.
     */
    private void onPhotoChanged(SwitchCompat photoSwitch, CompoundButton compoundButton, boolean isActive) {
        if (StaticUtils.isAccessibilityServiceEnabled(this)) {
            setPhotoEnabled(isActive);
        } else {
            setPhotoEnabled(false);
            if (isActive) {
                showAccessibilityDialog(view -> uncheckPhotoSwitch(photoSwitch, view));
            }
        }
    }

    /**
     * Turning email on does not store the flag yet; it becomes true only when the address dialog
     * is confirmed. On Android 10 and up without background location, the permission step comes
     * first. Turning it off hides the address and stores false but keeps the stored address.
     */
    private void onEmailChanged(CompoundButton compoundButton, boolean isActive) {
        if (isActive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !hasPermissions(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                showBackgroundLocationDialog();
            } else {
                showEmailDialog();
            }
        } else {
            emailSelectedView.setVisibility(View.GONE);
            setEmailEnabled(false);
        }
    }

    private void onCustomRingtoneButtonClicked(View view) {
        pickRingtone();
    }


    /**
     * The main switch was already forced off in onMainSwitchChanged before this screen opens.
     */
    private void openCreatePin(View view) {
        startActivity(new Intent(this, CreatePinActivity.class));
    }

    /**
     * The request code 10502 must match the check in onRequestPermissionsResult, which continues
     * the email flow.
     */
    private void requestBackgroundLocation(View view) {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                10502
        );
    }

    /**
     * Unchecking runs onEmailChanged with false, which also hides the address row and stores
     * false.
     */
    private void onBackgroundLocationDenied(View view) {
        emailSwitch.setChecked(false);
        setEmailEnabled(false);
    }

    /**
     * The switch is already checked, so setChecked(true) does not call onEmailChanged again and
     * the dialog does not reopen. The field text is stored as typed.
     */
    private void onEmailConfirmed(EditText emailEditText, Dialog dialog, View view) {
        setEmailEnabled(true);
        setSelectedEmail(emailEditText.getText().toString());
        emailSwitch.setChecked(true);
        emailSelectedView.setText(emailEditText.getText());
        emailSelectedView.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }

    /**
     * setChecked(false) runs onEmailChanged(false), which repeats the hide and the store; the
     * stored address is left as it was.
     */
    private void onEmailCancelled(Dialog dialog, View view) {
        setEmailEnabled(false);
        emailSwitch.setChecked(false);
        emailSelectedView.setVisibility(View.GONE);
        dialog.dismiss();
    }


    /**
     * Uses ringtonePickerLauncher, so this works only after setupViews has registered it.
     */
    private void pickRingtone() {
        final Intent intent = new Intent();
        intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePickerLauncher.launch(intent);
    }

    /**
     * An empty URI means a bundled sound: the title and button hide and the preview icon shows. A
     * URI shows its title and the button and hides the preview icon, so a custom ringtone cannot
     * be previewed from this screen.
     */
    private void setCustomRingtone(String uri) {
        ApplicationSettings.getInstance().put(getApplicationContext(), "touchAlertCustomRingtone", uri);
        if ("".equals(uri)) {
            customRingtoneName.setVisibility(View.GONE);
            customRingtoneButton.setVisibility(View.GONE);
            ringtonePlayPauseIcon.setVisibility(View.VISIBLE);
        } else {
            customRingtoneName.setVisibility(View.VISIBLE);
            customRingtoneButton.setVisibility(View.VISIBLE);
            ringtonePlayPauseIcon.setVisibility(View.GONE);
            customRingtoneName.setText(RingtoneUtils.getTitle(this, uri));
        }
    }

    /**
     * Position 0 marks a custom ringtone; 2 to 9 choose sound2 to sound9 in createRingtonePlayer,
     * and any other value plays sound1.
     */
    private void setBelvatorRingtone(int position) {
        ApplicationSettings.getInstance().putInt(getApplicationContext(), "touchAlertBelvatorRingtone", position);
    }

    /**
     * Turning the option on starts the service. Turning it off stores false for the four trigger
     * options and unchecks their switches, whose listeners store false again.
     */
    private void setTouchAlertEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertEnabled", value);
        if (value) {
            TouchAlertService.start(this);
        } else {
            setDevicePickUpEnabled(false);
            setHeadphonesEnabled(false);
            setChargerEnabled(false);
            setDeviceUnlockEnabled(false);
            devicePickUpSwitch.setChecked(false);
            headphonesSwitch.setChecked(false);
            chargerSwitch.setChecked(false);
            deviceUnlockSwitch.setChecked(false);
        }
    }

    private void setChargerEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertChargerDisconnected", value);
    }


    private void setDevicePickUpEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertDevicePickUp", value);
    }

    private void setDeviceUnlockEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertDeviceUnlock", value);
    }

    private void setEmailEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertEmail", value);
    }

    private void setSelectedEmail(String email) {
        ApplicationSettings.getInstance().put(getApplicationContext(), "touchAlertEmailSelected", email);
    }

    private void setFlashEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertFlash", value);
    }


    private void setHeadphonesEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertHeadphonesDisconnected", value);
    }

    private void setPhotoEnabled(boolean value) {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "touchAlertPhoto", value);
    }

    /**
     * Finds the views on each call instead of caching them. When on, the title changes, the
     * description hides and the option containers appear. When off, the description shows and the
     * containers hide, so sub-options cannot be changed while the feature is disabled.
     */
    private void updateMainSwitchAppearance(boolean isEnabled) {
        View mainSwitcherLayout = findViewById(R.id.touch_alert_main_switch);
        TextView mainSwitcherDescription = mainSwitcherLayout.findViewById(R.id.functionality_description);
        TextView mainSwitcherTitle = mainSwitcherLayout.findViewById(R.id.title_functionality);
        LinearLayout switchesLayout = findViewById(R.id.touch_alert_switch_container);
        ConstraintLayout ringtoneLayout = findViewById(R.id.touch_alert_ringtone_container);
        ConstraintLayout settingsLayout = findViewById(R.id.touch_alert_settings_container);

        if (isEnabled) {
            mainSwitcherTitle.setText(getString(R.string.touch_alert_enabled));
            mainSwitcherTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            mainSwitcherDescription.setVisibility(View.GONE);
            mainSwitcherLayout.setBackgroundColor(getResources().getColor(R.color.blue_3D6AFF));
            switchesLayout.setVisibility(View.VISIBLE);
            ringtoneLayout.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.VISIBLE);
        } else {
            mainSwitcherTitle.setText(getString(R.string.touch_alert_disabled));
            mainSwitcherTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            mainSwitcherDescription.setText(R.string.touch_alert_description);
            mainSwitcherDescription.setVisibility(View.VISIBLE);
            mainSwitcherDescription.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            mainSwitcherLayout.setBackgroundColor(getResources().getColor(R.color.switch_off));
            switchesLayout.setVisibility(View.GONE);
            ringtoneLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the same keys this screen writes, so other classes can play the chosen sound without
     * the activity. With no custom URI, the stored number picks a bundled sound: 4 gives sound4,
     * while 1, 0 or any value outside 2 to 9 gives sound1. The completion listener is optional and
     * may be null.
     */
    public static MediaPlayer createRingtonePlayer(Context context, MediaPlayer.OnCompletionListener listener) {
        MediaPlayer ringtonePlayer;
        String customRingtone = ApplicationSettings.getInstance().get(context, "touchAlertCustomRingtone", "");
        if (TextUtils.isEmpty(customRingtone)) {
            final int belvatorRingtoneNumber = ApplicationSettings.getInstance().getInt(context, "touchAlertBelvatorRingtone", 1);
            int resourceId = R.raw.sound1;
            switch (belvatorRingtoneNumber) {
                case 2:
                    resourceId = R.raw.sound2;
                    break;
                case 3:
                    resourceId = R.raw.sound3;
                    break;
                case 4:
                    resourceId = R.raw.sound4;
                    break;
                case 5:
                    resourceId = R.raw.sound5;
                    break;
                case 6:
                    resourceId = R.raw.sound6;
                    break;
                case 7:
                    resourceId = R.raw.sound7;
                    break;
                case 8:
                    resourceId = R.raw.sound8;
                    break;
                case 9:
                    resourceId = R.raw.sound9;
                    break;
                default:
            }
            ringtonePlayer = MediaPlayer.create(context, resourceId);
        } else {
            Uri uri = Uri.parse(customRingtone);
            ringtonePlayer = MediaPlayer.create(context, uri);
            // A custom ringtone that was deleted or cannot be opened gives no player; sound1 plays.
            if (ringtonePlayer == null)
                ringtonePlayer = MediaPlayer.create(context, R.raw.sound1);
        }
        // Playback goes to the music stream, whatever focus attributes the caller used.
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (listener != null) {
            ringtonePlayer.setOnCompletionListener(listener);
        }
        return ringtonePlayer;
    }

    /**
     * Back opens the dashboard with CLEAR_TOP, which removes activities above an existing
     * dashboard, instead of simply finishing this screen.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The content layout must be set before setupViews looks up its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_touch_alert);
        setTitle(R.string.module_touch_alert);
        setupViews();
    }

    /**
     * A grant opens the address dialog only if the email switch is still checked. A denial, or an
     * empty result such as an interrupted request, turns email off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10502) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (emailSwitch.isChecked()) {
                    showEmailDialog();
                }
            } else {
                emailSwitch.setChecked(false);
                setEmailEnabled(false);
            }
        }
    }
}
