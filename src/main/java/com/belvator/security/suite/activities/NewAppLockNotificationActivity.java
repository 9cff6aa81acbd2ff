/*
 * Shows a PIN dialog that cannot be cancelled for the app whose package name arrives in the
 * "lockPackageName" intent extra, and then either unlocks that app or sends the user home.
 * onCreate reads the extra and opens the dialog. Activate runs verifyPin against the PIN that
 * PackagePinStore holds for that package; on a match it sets the static
 * MSSAccessibilityService.appUnlocked flag and finishes every activity in activeActivities. Cancel
 * ends the locked app's task, clears the same flag and launches the home screen.
 */
package com.belvator.security.suite.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.storage.PackagePinStore;

import app.base.BaseDrawerActivity;
import com.belvator.security.suite.R;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class NewAppLockNotificationActivity extends BaseDrawerActivity {

    /**
     * Package of the guarded app, set once in onCreate and read by verifyPin and goHomeAndFinish;
     * null when the extra is absent.
     */
    private String lockedPackageName;

    /**
     * Cancel path: ends the locked app and resets the unlock flag so the app stays locked, then
     * opens the launcher with a new-task home intent. If the home activity fails to start, the
     * error is printed and finish() still runs.
     */
    private void goHomeAndFinish() {
        killAppAndGoHome(lockedPackageName);
        MSSAccessibilityService.appUnlocked = false;

        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }


    /**
     * Finishes tracked activities from the last index down to zero. An exception prints and ends
     * the loop, but this activity is still finished.
     */
    private void closeAllActivities() {
        try {
            for (int i = activeActivities.size() - 1; i >= 0; i--) {
                Activity activity = activeActivities.get(i);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Walks the running tasks and acts only on the first one whose top activity's package matches,
     * ignoring case. For that task it finishes activities, issues the process kill calls, asks the
     * system to kill background processes of the package and starts the resolved launcher, then
     * breaks. It returns without doing anything when the service or the task list is null.
     */
    private void killAppAndGoHome(String packageName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks;
        if (activityManager != null)
            tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        else tasks = null;

        if (tasks == null)
            return;
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < tasks.size(); i++) {
            String taskPackageName = tasks.get(i).topActivity.getPackageName();

            // Example: packageName "com.Example.App" matches a top activity package
            // "com.example.app".
            if (taskPackageName.equalsIgnoreCase(packageName)) {
                ActivityManager.RunningTaskInfo appTaskInfo = tasks.get(i);
                ApplicationInfo appInfo = null;
                try {
                    // A NameNotFoundException leaves appInfo null. The calls that need it are
                    // skipped, but the task is still finished and background processes are still
                    // killed.
                    appInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }

                if (appInfo != null)
                    finishActivity(appInfo.hashCode());
                finishActivity(appTaskInfo.id);
                if (appInfo != null) {
                    Process.killProcess(appInfo.uid);
                    Process.sendSignal(appInfo.uid, Process.SIGNAL_KILL);
                }
                activityManager.killBackgroundProcesses(taskPackageName);

                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // Targets only the "com.android.launcher" package. If nothing resolves for it, no
                // activity starts here, and the home intent in goHomeAndFinish still runs
                // afterwards.
                home.setPackage("com.android.launcher");
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(home, 0);
                if (resolveInfo != null) {
                    Intent startApp = new Intent(home);
                    startApp.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    startApp.setAction(Intent.ACTION_MAIN);
                    startApp.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startApp);
                }
                System.gc();
                break;
            }
        }

    }

    private void onCancelClicked(Dialog dialog, View v) {
        goHomeAndFinish();

        dialog.dismiss();
    }

    /**
     * A failed check returns with the error already set on the input layout, so the dialog stays
     * open for another attempt.
     */
    private void onActivateClicked(EditText edtPincode, TextInputLayout textInputLayout, Dialog dialog, View v) {
        boolean pinCodeVerified = verifyPin(edtPincode, textInputLayout);

        if (!pinCodeVerified)
            return;
        //unlock this app
        MSSAccessibilityService.appUnlocked = true;
        closeAllActivities();
        finish();

        dialog.dismiss();
    }

    /**
     * Builds a full-theme dialog centred on a transparent background. Because it cannot be
     * cancelled, back does not dismiss it, and the user must choose Activate or Cancel.
     */
    private void showPinDialog(final String packageName) {

        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.application_locking_code_layout);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        dialog.show();


        final TextInputLayout inputLayout = dialog.findViewById(R.id.text_input_application_locking_pin_code);
        inputLayout.setErrorEnabled(false);

        final EditText edtPincode = dialog.findViewById(R.id.edit_text_application_locking_pin_code);
        // Any edit clears the error left by a failed verifyPin, so the message goes away once the
        // user types again.
        edtPincode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayout.setErrorEnabled((false));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView txvCaption = dialog.findViewById(R.id.text_view_enter_pincode_description);
        edtPincode.setInputType(19);
        edtPincode.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        final Button btnCancel = dialog.findViewById(R.id.btn_cancel_pin_code);

        // When the app name can't be found, a generic string is used in the caption instead.
        String appName = StaticUtils.getAppName(NewAppLockNotificationActivity.this, packageName);
        if (TextUtils.isEmpty(appName))
            appName = getResources().getString(R.string.your_text);

        String caption = String.format(getResources().getString(R.string.applock_enter_pin_summary), appName);
        txvCaption.setText(caption);
        if (btnCancel != null)
            btnCancel.setOnClickListener(view -> onCancelClicked(dialog, view));

        final Button btnActivate = dialog.findViewById(R.id.btn_activate_pin_code);
        if (btnActivate != null)
            btnActivate.setOnClickListener(view -> onActivateClicked(edtPincode, inputLayout, dialog, view));


    }

    /**
     * Checks in order: not empty after trimming, a length of 4 to 6, then case-insensitive
     * equality with the stored PIN. The first check that fails sets its own message and returns
     * false. Example: "12" fails on length, while "1234" passes length and is then compared with
     * the stored value.
     */
    private boolean verifyPin(EditText edtPincode, TextInputLayout textInputLayout) {
        String pincode = edtPincode.getText().toString().trim();
        textInputLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(pincode)) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.enter_pin_code_caption));
            return false;
        }

        if (pincode.length() < 4 || pincode.length() > 6) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.enter_between_4and6_digits));
            return false;
        }


        // The stored PIN is looked up by package, so each locked package is matched against its
        // own entry.
        if (!pincode.equalsIgnoreCase(PackagePinStore.getInstance().getPincode(lockedPackageName))) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.entered_incorrect_pincode));
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app_lock_notification);
        lockedPackageName = getIntent().getStringExtra("lockPackageName");
        showPinDialog(lockedPackageName);

    }


}
