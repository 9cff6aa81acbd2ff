/*
 * Abstract base for the app's screens. onCreate builds a shared drawer layout with a toolbar and a
 * navigation menu, and subclasses put their own content into it through addViewToDrawer. Clicks on
 * the drawer rows go through onClick to the module activities. Lifecycle hooks add shared
 * behaviour: onStart registers with EventBus and shows the PIN login when needed, onStop
 * unregisters, onResume may recreate the screen for a language change, and onDestroy unregisters
 * the screen receiver and removes the instance from activityStack. Static helpers check and
 * request a fixed set of runtime permissions.
 */
package com.belvator.security.suite.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.ActivityLogNew;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.NewAntitheftActivity;
import com.belvator.security.suite.activities.NewApplicationLockingActivity;
import com.belvator.security.suite.activities.NewApplicationManagerActivity;
import com.belvator.security.suite.activities.QuarantineActivityNew;
import com.belvator.security.suite.activities.SafeBrowsingActivityNew;
import com.belvator.security.suite.activities.SchedulerActivity;
import com.belvator.security.suite.activities.SettingsActivityNew;
import com.belvator.security.suite.activities.SimProtectionActivityNew;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.activities.WebCamBlockerActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.events.ScannerFinishedEvent;
import com.belvator.security.suite.events.ScannerProgressEvent;
import com.belvator.security.suite.events.ScannerStartEvent;
import com.belvator.security.suite.utils.LocaleUtils;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.PinUtils;
import com.belvator.security.suite.utils.ScreenReceiver;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.utils.VirusScannerUtils;
import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the NavigationView item listener and the click listener. The drawer rows use
 * onClick for navigation, while onNavigationItemSelected only closes the drawer.
 */
public abstract class DroidBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Every log line from this class carries a tag made of "(MSS)" followed by the simple class
     * name.
     */
    private static final Logger logger = Logger.withTag("(MSS)" + DroidBaseActivity.class.getSimpleName());
    /**
     * Request code that askAllPermissions passes to ActivityCompat.requestPermissions, so the
     * grant results reach the given activity under this code.
     */
    public static final int PERMISSION_ALL = 1;
    public static final int PERMISSION_BACKGROUND_LOCATION = 10502;

    /**
     * Read in onStart on every start. A subclass that sets this to false before onStart is never
     * sent to the PIN login.
     */
    protected boolean requireToBeLogged = true;

    /**
     * Keeps the last scanner result dialog so the next ScannerFinishedEvent can dismiss it before
     * creating a new one.
     */
    private Dialog globalScannerResultDialog;

    /**
     * Set in onCreate and used by addViewToDrawer, so it is null until onCreate has run.
     */
    public LayoutInflater inflater;
    /**
     * Set in onCreate. openNavigationDrawer and both lock methods use it without a null check, so
     * they need onCreate to have run first.
     */
    public DrawerLayout drawerLayout;
    private Toolbar toolBar;

    /**
     * Shared by all subclasses. onCreate appends every instance and onDestroy removes it, so
     * only activities not yet destroyed are held.
     */
    public static Vector<Activity> activityStack = new Vector<>();

    /**
     * Both setTitle overrides write here, so setTitle must not be called before onCreate has
     * looked this view up.
     */
    TextView toolbarTitle;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The default night mode is set before super.onCreate so this activity is created with
        // that mode already in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        super.onCreate(savedInstanceState);
        // The base layout is always drawer_layout. Subclasses add their screens with
        // addViewToDrawer rather than replacing this layout.
        setContentView(R.layout.drawer_layout);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolBar = findViewById(R.id.toolbar_belvator);
        setSupportActionBar(toolBar);
        // In InfoCert mode no hamburger home button is set up, and the app_bar_modules view opens
        // the drawer instead (it is wired in findViewsForNavigationDrawerMenu).
        if (!StaticUtils.isInfoCert()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.hamburger);
            }
        }

        // Both description string ids are 0. The drawer indicator is turned off, so the toolbar
        // shows the hamburger home-as-up icon, and taps on it reach the navigation click listener
        // below, which opens the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, 0, 0);
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNavigationDrawer();
            }
        });
        // Item selection here only closes the drawer. Routing happens through the row containers
        // wired by findViewsForNavigationDrawerMenu.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewsForNavigationDrawerMenu();
        // Paired with the unregisterReceiver call in onDestroy.
        ScreenReceiver.registerReceiver(this);
        // Paired with activityStack.remove in onDestroy.
        activityStack.add(this);
    }

    /**
     * Returns at once when the accessibility service is enabled. Otherwise it shows a dialog that
     * cannot be cancelled and whose only button leads to the accessibility settings.
     */
    public void displayAccessibilityServiceDialog() {
        if (StaticUtils.isAccessibilityServiceEnabled(DroidBaseActivity.this)) {
            return;
        }
        logger.log("accessibility service is not enabled");
        // Full AppTheme dialog with no title, a transparent background and the content centred in
        // the window.
        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_dialog);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        dialog.show();
        TextView popupText = dialog.findViewById(R.id.generic_popup_text);
        if (popupText != null) {
            popupText.setText(R.string.pls_enable_acc_service);
        }
        // Only the OK button stays visible, so the dialog can be left only by going to the
        // settings.
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);

        Button okButton = dialog.findViewById(R.id.btn_confirm);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first. If no activity handles the settings intent, the
                // exception is printed and the user simply stays on this screen; the result would
                // arrive under request code 111.
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(intent, 111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The key is the app_name string followed by versionCode; for example, name "Suite" and
     * versionCode 42 give the key "Suite42". Each new versionCode starts at false until acceptance
     * is stored again, and the method also returns false when the package lookup fails.
     */
    public boolean isEulaAccepted() {
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo == null) {
            return false;
        }

        String versionAppName = this.getString(R.string.app_name) + packageInfo.versionCode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BelvatorApp.getAppContext());

        return sharedPreferences.getBoolean(versionAppName, false);
    }

    /**
     * Returns null when the package manager reports NameNotFoundException for this app's own
     * package name.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Asks for at most one running task and returns the class name of its top activity. It returns
     * "" when the service is null or when any step throws, for example on an empty task list.
     */
    public String getCurrentActivityName() {
        String activityName = "";
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            if (am != null) {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                activityName = componentInfo.getClassName();
            }
        } catch (Exception e) {
            logger.log("error " + e);
        }
        return activityName;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        // isDrawerVisible also covers a drawer that is still opening or closing, so back closes it
        // in that state too.
        if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(GravityCompat.START) || mDrawerLayout.isDrawerVisible(GravityCompat.START))) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // On the dashboard, finish is called explicitly before the default back handling.
            if (this instanceof DashboardActivity){
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * The layout is inflated without a parent, so the root's layout params are not applied from a
     * container. It goes in at index 0 because DrawerLayout treats its first child as the main
     * content. Without a drawer, the whole content view is replaced instead.
     */
    public void addViewToDrawer(int layoutId) {
        View childView = inflater.inflate(layoutId, null, false);
        if (drawerLayout != null) {
            drawerLayout.addView(childView, 0);
        } else {
            super.setContentView(layoutId);
        }
    }

    public void hideToolbar() {
        if (toolBar != null) {
            toolBar.setVisibility(View.GONE);
        }
        // In InfoCert mode the app_bar_modules bar is hidden as well.
        if (StaticUtils.isInfoCert()) {
            findViewById(R.id.app_bar_modules).setVisibility(View.GONE);
        }
    }

    /**
     * Only the toolbar is shown again; app_bar_modules keeps whatever visibility it has.
     */
    public void showToolbar() {
        if (toolBar != null) {
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses Gravity.LEFT, while onBackPressed checks GravityCompat.START; both name the same edge
     * in a left-to-right layout.
     */
    public void openNavigationDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Locked closed, the drawer cannot be opened by a swipe until unLockNavigationDrawer runs.
     */
    public void lockNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unLockNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Points every drawer row and the close button at this activity's onClick, which dispatches on
     * the view id. Each of these ids must exist in drawer_layout, or the setOnClickListener call
     * throws.
     */
    private void findViewsForNavigationDrawerMenu() {

        LinearLayout dashboard = findViewById(R.id.dashboard_container);
        dashboard.setOnClickListener(this);

        LinearLayout virusScannerContainer = findViewById(R.id.virus_scanner_container);
        virusScannerContainer.setOnClickListener(this);

        LinearLayout scannerSchedulerContainer = findViewById(R.id.scanner_scheduler_container);
        scannerSchedulerContainer.setOnClickListener(this);

        LinearLayout antitheftContainer = findViewById(R.id.antitheft_container);
        antitheftContainer.setOnClickListener(this);

        LinearLayout applicationLockingContainer = findViewById(R.id.application_locking_container);
        applicationLockingContainer.setOnClickListener(this);

        LinearLayout browserProtectionContainer = findViewById(R.id.browser_protection_container);
        browserProtectionContainer.setOnClickListener(this);

        LinearLayout quarantineContainer = findViewById(R.id.ll_quarantineContainer);
        quarantineContainer.setOnClickListener(this);

        LinearLayout webCamBlockerContainer = findViewById(R.id.webcam_blocker_container);
        webCamBlockerContainer.setOnClickListener(this);

        LinearLayout simProtectionContainer = findViewById(R.id.sim_protection_container);
        simProtectionContainer.setOnClickListener(this);

        LinearLayout activityLogContainer = findViewById(R.id.activity_log_container);
        activityLogContainer.setOnClickListener(this);

        LinearLayout applicationManagerContainer = findViewById(R.id.application_manager_container);
        applicationManagerContainer.setOnClickListener(this);

        LinearLayout settingContainer = findViewById(R.id.setting_container);
        settingContainer.setOnClickListener(this);

        ImageView imageButtonCloseMainMenu = findViewById(R.id.imageButton_close_main_menu);
        imageButtonCloseMainMenu.setOnClickListener(this);

        // app_bar_modules is wired only in InfoCert mode, which matches the missing hamburger in
        // onCreate.
        if (StaticUtils.isInfoCert()) {
            RelativeLayout appBarModules = findViewById(R.id.app_bar_modules);
            appBarModules.setOnClickListener(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!StaticUtils.isInfoCert()) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_action_bar, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // action_favorite opens the settings screen; when the settings screen is already open, it
        // only closes the drawer.
        if (item.getItemId() == R.id.action_favorite) {
            if (this instanceof SettingsActivityNew) {
                closeNavigationDrawer();
                return true;
            }
            Intent intent = new Intent(this, SettingsActivityNew.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbarTitle.setText(title);
        super.setTitle(title);
    }

    @Override
    public void setTitle(int stringId) {
        toolbarTitle.setText(stringId);
        super.setTitle(stringId);
    }

    public void setDisplayHomeEnabled(boolean visible) {
        // Has no effect in InfoCert mode, where no home button was configured.
        if (!StaticUtils.isInfoCert()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenReceiver.unregisterReceiver(this);
        activityStack.remove(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }



    @Override
    public void onResume() {
        // A non-empty wizardCompleted value marks setup as done. When changeLanguage reports a
        // change, recreate rebuilds the activity so resources load in the selected language.
        if (!TextUtils.isEmpty(ApplicationSettings.getInstance().get(this, "wizardCompleted")) && LocaleUtils.changeLanguage(this, LocaleUtils.getSelectedLanguageIndex())) {
            recreate();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop, paired with registering in onStart, keeps the subscription
        // limited to the started state and avoids registering twice.
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // Checked on every start, so returning to any screen that requires login shows the PIN
        // login while no user is logged in.
        if (requireToBeLogged && !PinUtils.isUserLogged()) {
            PinUtils.showLogin(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerProgressEvent(ScannerProgressEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerFinishedEvent(ScannerFinishedEvent event) {
        // Delivered on the main thread, so the dialog can be built here directly.
        showScannerResultDialog(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannerStart(ScannerStartEvent event) {
        logger.log("scanner started");
    }


    public void showScannerResultDialog(ScannerFinishedEvent event) {
        // Dismisses a result dialog that is still showing, so only one is on screen at a time.
        // VirusScannerUtils builds the new dialog and its reference is kept here.
        if (globalScannerResultDialog != null && globalScannerResultDialog.isShowing()) {
            globalScannerResultDialog.dismiss();
        }
        globalScannerResultDialog = VirusScannerUtils.createScannerResultDialog(this, event);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start made through this activity, including goToSettingsMenu, adds the caller's
        // full class name to the given intent under "callingActivity".
        intent.putExtra("callingActivity", this.getClass().getName());
        super.startActivity(intent);
    }

    private static boolean doesAppNeedPermissions() {
        // True from API 23 upward, where permissions are granted at runtime.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static String[] getPermissionList() {
        // Returns a new array of six permissions on each call, which askAllPermissions requests
        // together.
        return new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
    }

    public static void askAllPermissions(Activity activity) {

        // The whole list is requested as soon as any one permission is missing. Exceptions are
        // printed and no request is made.
        if (doesAppNeedPermissions()) {
            try {
                String[] permissions = getPermissionList();
                if (!checkPermissions(activity, permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_ALL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true below API 23, for a null context or a null array, and for an empty array.
     * Otherwise it returns false at the first permission not granted, after logging that
     * permission.
     */
    public static boolean checkPermissions(@Nullable Context activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    logger.log("permission  " + permission + " not granted");
                    return false;
                }
            }
        }
        return true;
    }

    public void goToSettingsMenu() {
        // Opens this package's system app-details page in a new task, then finishes this activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    public void showDialogWizardCanNotCompleted() {
        String popupText = getString(R.string.setup_can_not_be_completed_without_all_permissions);
        // The single button leads to goToSettingsMenu, so confirming the dialog also finishes this
        // activity.
        StaticUtils.showGenericDialog_1btn(this, getString(R.string.caution), popupText, 3, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSettingsMenu();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row first checks whether this activity is already the target; if so it only closes
        // the drawer and returns, so no duplicate screen is started.
        int viewId = v.getId();
        Intent intent = null;
        switch (viewId) {
            case R.id.dashboard_container:
                if (this instanceof DashboardActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, DashboardActivity.class);
                break;
            case R.id.virus_scanner_container:
                if (this instanceof VirusScannerActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, VirusScannerActivity.class);
                break;
            case R.id.scanner_scheduler_container:
                if (this instanceof SchedulerActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, SchedulerActivity.class);
                break;
            case R.id.antitheft_container:
                if (this instanceof NewAntitheftActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, NewAntitheftActivity.class);
                break;
            case R.id.application_locking_container:
                if (this instanceof NewApplicationLockingActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, NewApplicationLockingActivity.class);
                break;
            case R.id.browser_protection_container:
                if (this instanceof SafeBrowsingActivityNew) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, SafeBrowsingActivityNew.class);
                break;
            case R.id.ll_quarantineContainer:
                if (this instanceof QuarantineActivityNew) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, QuarantineActivityNew.class);
                break;
            case R.id.webcam_blocker_container:
                if (this instanceof WebCamBlockerActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, WebCamBlockerActivity.class);
                break;
            case R.id.sim_protection_container:
                if (this instanceof SimProtectionActivityNew) {
                    closeNavigationDrawer();
                    return;
                }
                // From API 29 the SIM protection screen is never opened; a toast is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Toast.makeText(this, getString(R.string.toast_sim_protection_not_avalaible), Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, SimProtectionActivityNew.class);
                break;
            case R.id.activity_log_container:
                if (this instanceof ActivityLogNew) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, ActivityLogNew.class);
                break;
            case R.id.application_manager_container:
                if (this instanceof NewApplicationManagerActivity) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, NewApplicationManagerActivity.class);
                break;
            case R.id.setting_container:
                if (this instanceof SettingsActivityNew) {
                    closeNavigationDrawer();
                    return;
                }
                intent = new Intent(DroidBaseActivity.this, SettingsActivityNew.class);
                // The settings branch starts its own activity through the overridden
                // startActivity, skipping the transition both before and after the start, and then
                // returns.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            // These cases leave intent null, so nothing is started below.
            case R.id.imageButton_close_main_menu:
                closeNavigationDrawer();
                break;
            case R.id.app_bar_modules:
                openNavigationDrawer();
                break;
            default:
                break;
        }

        if (intent != null) {
            // CLEAR_TOP reuses the target if it is already in the task and finishes the activities
            // above it. overridePendingTransition(0, 0) removes the transition animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
}
