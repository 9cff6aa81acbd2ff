/*
 * Provides the shared drawer shell for the feature screens. onCreate inflates the drawer layout,
 * sets up the toolbar and toggle, and wires every drawer entry to onClick. It also registers with
 * ScreenReceiver and the activeActivities list, and onDestroy undoes both. onClick routes each
 * entry to its feature activity with CLEAR_TOP, or only closes the drawer when that screen is
 * already showing. Between onStart and onStop the activity is on the EventBus, so a finished scan
 * opens a result dialog, and onStart shows the PIN prompt when needed. Static helpers check and
 * request the runtime permissions.
 */
package app.base;

import app.util.DialogUtils;
import app.util.PinSession;
import app.util.LanguageUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.ActivityLogNew;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.MobileUsageActivity;
import com.belvator.security.suite.activities.NewAntitheftActivity;
import com.belvator.security.suite.activities.NewApplicationLockingActivity;
import com.belvator.security.suite.activities.NewApplicationManagerActivity;
import com.belvator.security.suite.activities.QuarantineActivityNew;
import com.belvator.security.suite.activities.SafeBrowsingActivityNew;
import com.belvator.security.suite.activities.SchedulerActivity;
import com.belvator.security.suite.activities.SettingsActivityNew;
import com.belvator.security.suite.activities.SimProtectionActivityNew;
import com.belvator.security.suite.activities.TouchAlertActivity;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.activities.WebCamBlockerActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.events.ScannerFinishedEvent;
import com.belvator.security.suite.events.ScannerProgressEvent;
import com.belvator.security.suite.events.ScannerStartEvent;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.ScreenReceiver;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.utils.VirusScannerUtils;
import com.google.android.material.navigation.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Vector;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for every screen that shares the navigation drawer. It wires the drawer entries, toolbar,
 * scan result dialogs and PIN check. Subclasses add their own content through setContentLayout
 * after super.onCreate, because inflater and drawerLayout are only set there.
 */
public abstract class BaseDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    protected boolean checkPin = true;
    // Every drawer activity created and not yet destroyed
    public static Vector<Activity> activeActivities = new Vector<Activity>();

    private static final Logger logger = Logger.withTag("(MSS)"+BaseDrawerActivity.class.getSimpleName());
    public LayoutInflater inflater;
    public DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Holds the most recent scan result dialog, so that a newer result can dismiss it before
     * replacing it.
     */
    private Dialog dialog;
    /**
     * Custom title view in the toolbar, looked up in onCreate. Both setTitle overrides write to
     * it, so they must not run before onCreate.
     */
    TextView titleView;

    /**
     * Asks for the whole getRequiredPermissions set with request code 1, and only when at least
     * one of them is missing. Below API 23 it does nothing, because permissions are granted at
     * install time there. Any exception is printed and swallowed, so callers get no failure
     * signal.
     */
    public static void requestPermissions(Activity activity) {
        if (isAtLeastMarshmallow()) {
            try {
                String[] permissions = getRequiredPermissions();
                if (!hasPermissions(activity, permissions)) {
                    ActivityCompat
                            .requestPermissions(activity, permissions, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted, after logging its name. It
     * returns true when the SDK is below M, when context or permissions is null, and when the
     * array is empty. For example, with the camera denied and location granted, it logs the camera
     * permission and returns false.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    logger.log("permission  "+permission+" not granted");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A level greater than LOLLIPOP_MR1 (22) means API 23 (M) or newer, the same bound
     * hasPermissions uses.
     */
    private static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Every container must exist in the current layout, since each lookup result is used without
     * a null check. The modules bar is wired only in the pro version.
     */
    private void setClickListeners() {
        findViewById(R.id.dashboard_container).setOnClickListener(this);
        findViewById(R.id.virus_scanner_container).setOnClickListener(this);
        findViewById(R.id.scanner_scheduler_container)
                .setOnClickListener(this);
        findViewById(R.id.antitheft_container).setOnClickListener(this);
        findViewById(R.id.application_locking_container).setOnClickListener(
                this);
        findViewById(R.id.browser_protection_container).setOnClickListener(
                this);
        findViewById(R.id.ll_quarantineContainer).setOnClickListener(this);
        findViewById(R.id.webcam_blocker_container).setOnClickListener(this);
        findViewById(R.id.mobile_usage_container).setOnClickListener(this);
        findViewById(R.id.sim_protection_container).setOnClickListener(this);
        findViewById(R.id.activity_log_container).setOnClickListener(this);
        findViewById(R.id.application_manager_container).setOnClickListener(
                this);
        findViewById(R.id.touch_alert_container).setOnClickListener(this);
        findViewById(R.id.setting_container).setOnClickListener(this);
        findViewById(R.id.imageButton_close_main_menu).setOnClickListener(this);
        if (StaticUtils.isInfoCert()) {
            findViewById(R.id.app_bar_modules).setOnClickListener(this);
        }
    }

    /**
     * On API 33 (TIRAMISU) and up, it returns eight permissions, in which the three per-media read
     * permissions take the place of WRITE_EXTERNAL_STORAGE. Below that, it returns six
     * permissions. A new array is built on each call.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_CONTACTS", "android.permission.CAMERA", "android.permission.RECORD_AUDIO" };
        } else {
            return new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        }
    }

    /**
     * The listener runs before the dismiss, so it still sees the dialog as showing. A null
     * listener only dismisses the dialog.
     */
    private static void dismissAndClick(android.view.View.OnClickListener listener, Dialog dialog, View v) {
        if (listener != null)
            listener.onClick(v);
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog first and then opens the system accessibility settings with request
     * code 111. The result arrives in onActivityResult of the running activity. A failure to start
     * the settings screen is printed and ignored, and the dialog stays dismissed.
     */
    private void openAccessibilitySettings(Dialog dialog, View v) {
        try {
            dialog.dismiss();
            startActivityForResult(
                    new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 111);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationButtonClick(View v) {
        openDrawer();
    }

    private void onAppSettingsClick(View v) {
        openAppDetailsSettings();
    }

    /**
     * The SIM and webcam section is shown only below Android 10 (Q). This matches onClick, which
     * refuses SIM protection on Q and newer. findViewById returns null if the layout lacks that
     * id, and the result is used without a check.
     */
    private void updateSimWebcamLayout() {
        if (drawerLayout != null) {
            View view = drawerLayout.findViewById(R.id.layout_sim_webcam);
            view.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The view is inflated without a parent, and then inserted at index 0 of the DrawerLayout.
     * That puts it before the drawer panel, so it acts as the main content and the drawer slides
     * over it. Without a drawer layout, super.setContentView replaces the whole window content.
     */
    public void setContentLayout(int layoutId) {
        View contentView = inflater.inflate(layoutId, null, false);
        if (drawerLayout != null) {
            drawerLayout.addView(contentView, 0);
        } else {
            super.setContentView(layoutId);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Builds a full-screen themed dialog with a transparent window, so only the generic_dialog
     * card shows, centered.
     */
    public void showAccessibilityDialog(android.view.View.OnClickListener listener) {
        logger.log("accessibility service is not enabled");
        Dialog dialog = new Dialog(BaseDrawerActivity.this,
                R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_dialog);
        // Because the dialog cannot be cancelled, Back and outside taps do nothing, and the user
        // must pick one of the two buttons.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        dialog.show();
        android.widget.TextView popupText = dialog
                .findViewById(R.id.generic_popup_text);
        if (popupText != null) {
            popupText.setText(R.string.pls_enable_acc_service);
        }
        // Both buttons are expected in generic_dialog and are used without a null check, unlike
        // the text view.
        android.widget.Button btn = dialog.findViewById(R.id.btn_cancel);
        btn.setText(R.string.cancel);
        // Cancel calls the caller's listener and then dismisses. The listener is not called on
        // confirm.
        btn.setOnClickListener(v -> BaseDrawerActivity.dismissAndClick(listener, dialog, v));
        android.widget.Button btnConfirm = dialog
                .findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.ok);
        btnConfirm
                .setOnClickListener(v -> BaseDrawerActivity.this.openAccessibilitySettings(dialog, v));
    }

    /**
     * Opens this app's system detail page, built from a package URI of this app's own package
     * name.
     */
    public void openAppDetailsSettings() {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
        // The calling screen is closed, so returning from system settings goes to whatever is
        // under it in the back stack.
        finish();
    }

    /**
     * Also hides the modules bar when StaticUtils.isInfoCert() is true, the same condition under
     * which setClickListeners wires that bar.
     */
    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        if (StaticUtils.isInfoCert()) {
            findViewById(R.id.app_bar_modules).setVisibility(View.GONE);
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Has no effect when isInfoCert() is true or when there is no support action bar. This mirrors
     * the condition onCreate uses to set up the home button.
     */
    public void setHomeButtonEnabled(boolean enabled) {
        if (!StaticUtils.isInfoCert() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * The confirm callback opens the app detail settings, which also finishes this activity.
     */
    public void showSetupIncompleteDialog() {
        DialogUtils.showDialog(this, R.string.caution,
                R.string.setup_can_not_be_completed_without_all_permissions,
                3, view -> BaseDrawerActivity.this.onAppSettingsClick(view));
    }

    /**
     * Dismissing an open dialog first means at most one result dialog from this activity is on
     * screen. The new dialog comes from VirusScannerUtils and is stored for the next call.
     */
    public void showScanResultDialog(ScannerFinishedEvent event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = VirusScannerUtils
                .createScannerResultDialog(this, event);
    }

    /**
     * Menu items only close the drawer. Returning true marks the selection as handled. Navigation
     * to feature screens goes through onClick on the drawer containers instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When the start drawer is open or still sliding, Back only closes it. Otherwise, the default
     * Back handling runs.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null
                && (drawer.isDrawerOpen(GravityCompat.START) || drawer
                .isDrawerVisible(GravityCompat.START))) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The dashboard calls finish() before the default handling, so Back always closes it
            // when no drawer is showing.
            if (this instanceof DashboardActivity) {
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Each drawer entry follows the same pattern. If this activity is already the target, only the
     * drawer closes. Otherwise an intent is built and launched by the shared block at the end. For
     * example, tapping the virus scanner entry on the dashboard builds an intent for
     * VirusScannerActivity, which is then started with CLEAR_TOP and no transition animation.
     */
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.dashboard_container) {
            if (this instanceof DashboardActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, DashboardActivity.class);
            }
        } else if (id == R.id.virus_scanner_container) {
            if (this instanceof VirusScannerActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, VirusScannerActivity.class);
            }
        } else if (id == R.id.application_manager_container) {
            if (this instanceof NewApplicationManagerActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, NewApplicationManagerActivity.class);
            }
        } else if (id == R.id.application_locking_container) {
            if (this instanceof NewApplicationLockingActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, NewApplicationLockingActivity.class);
            }
        } else if (id == R.id.antitheft_container) {
            if (this instanceof NewAntitheftActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, NewAntitheftActivity.class);
            }
        } else if (id == R.id.sim_protection_container) {
            if (this instanceof SimProtectionActivityNew) {
                closeDrawer();
                return;
            } else {
                // On Android 10 and newer, a toast is shown and the method returns without
                // navigating or closing the drawer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Toast.makeText(this,
                                    this.getString(R.string.toast_sim_protection_not_avalaible), Toast.LENGTH_LONG)
                            .show();
                    return;
                } else {
                    intent = new Intent(this, SimProtectionActivityNew.class);
                }
            }
        } else if (id == R.id.mobile_usage_container) {
            if (this instanceof MobileUsageActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, MobileUsageActivity.class);
            }
        } else if (id == R.id.webcam_blocker_container) {
            if (this instanceof WebCamBlockerActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, WebCamBlockerActivity.class);
            }
        } else if (id == R.id.setting_container) {
            if (this instanceof SettingsActivityNew) {
                closeDrawer();
                return;
            } else {
                // Settings is started right here, with transitions suppressed before and after the
                // launch.
                intent = new Intent(this, SettingsActivityNew.class);
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clearing the intent stops the shared block below from starting settings a second
                // time.
                intent = null;
            }
        } else if (id == R.id.activity_log_container) {
            if (this instanceof ActivityLogNew) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, ActivityLogNew.class);
            }
        } else if (id == R.id.scanner_scheduler_container) {
            if (this instanceof SchedulerActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, SchedulerActivity.class);
            }
        } else if (id == R.id.browser_protection_container) {
            if (this instanceof SafeBrowsingActivityNew) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, SafeBrowsingActivityNew.class);
            }
        } else if (id == R.id.ll_quarantineContainer) {
            if (this instanceof QuarantineActivityNew) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, QuarantineActivityNew.class);
            }
        } else if (id == R.id.touch_alert_container) {
            if (this instanceof TouchAlertActivity) {
                closeDrawer();
                return;
            } else {
                intent = new Intent(this, TouchAlertActivity.class);
            }
        } else if (id == R.id.imageButton_close_main_menu) {
            // The close button and the modules bar leave intent null, so nothing is launched.
            closeDrawer();
        } else if (id == R.id.app_bar_modules) {
            openDrawer();
        }
        // CLEAR_TOP brings back an instance of the target that is already in the task and finishes
        // the activities above it, instead of stacking a duplicate.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On Android 10 and up, the default night mode follows the system. It is set before
        // super.onCreate so that this activity is created in that mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toolbar = findViewById(R.id.toolbar_belvator);
        drawerLayout = findViewById(R.id.drawer_layout);
        updateSimWebcamLayout();
        setSupportActionBar(toolbar);
        if (!StaticUtils.isInfoCert() && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.hamburger);
        }
        // The drawer indicator is turned off, so the toolbar keeps the hamburger up indicator set
        // above. Toolbar navigation clicks go to the listener registered below, which opens the
        // drawer.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        titleView = findViewById(R.id.toolbar_title);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(this::onNavigationButtonClick);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        setClickListeners();
        // This registration is paired with ScreenReceiver.unregister in onDestroy.
        ScreenReceiver.register(this);
        // Every created instance is recorded in activeActivities until onDestroy removes it.
        activeActivities.add(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar menu is inflated only when isInfoCert() is false. Returning true lets the
        // menu display whenever it has items.
        if (!StaticUtils.isInfoCert()) {
            getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the ScreenReceiver registration and the activeActivities entry made in onCreate.
        super.onDestroy();
        ScreenReceiver.unregister(this);
        activeActivities.remove(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favorite action opens settings with a plain startActivity, without the CLEAR_TOP
        // flag or the suppressed animation used by the drawer path. On the settings screen itself,
        // it only closes the drawer.
        if (item.getItemId() == R.id.action_favorite) {
            if (this instanceof SettingsActivityNew) {
                closeDrawer();
                return true;
            } else {
                Intent intent = new Intent(this, SettingsActivityNew.class);
                this.startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The saved language is applied only after the wizardCompleted setting holds a non-empty
        // value. It is applied before super.onResume, so it is in place before the screen resumes.
        if (!TextUtils.isEmpty(ApplicationSettings.getInstance().get(this, "wizardCompleted"))) {
            LanguageUtils.setLocale(this, LanguageUtils.getLanguage());
        }
        super.onResume();
    }

    /**
     * Runs on the main thread because it creates and shows a dialog. It is delivered only while
     * the activity is between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerFinishedEvent(ScannerFinishedEvent event) {
        showScanResultDialog(event);
    }

    /**
     * Progress events are received but ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerProgressEvent(ScannerProgressEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerStart(ScannerStartEvent event) {
        logger.log("scanner started");
    }

    @Override
    public void onStart() {
        super.onStart();
        // This registration is balanced by the unregister in onStop, so a hidden activity never
        // receives scanner events.
        EventBus.getDefault().register(this);

        // Subclasses set checkPin to false to stay reachable without the app PIN. Otherwise the
        // PIN prompt is shown on every start until PinSession reports the app unlocked.
        if (checkPin && !PinSession.isUnlocked()) {
            PinSession.showPinPrompt(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates both the custom toolbar title and the framework title.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        super.setTitle(titleId);

    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        super.setTitle(title);
    }

    // Tags every launched intent with the class name of the launching activity
    @Override
    public void startActivity(Intent intent) {
        // Any callingActivity extra already on the intent is replaced. Calls from the drawer, the
        // options menu and openAppDetailsSettings all pass through here.
        intent.putExtra("callingActivity", getClass().getName());
        super.startActivity(intent);
    }

}
