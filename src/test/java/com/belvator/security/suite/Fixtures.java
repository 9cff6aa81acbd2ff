package com.belvator.security.suite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.belvator.security.suite.utils.StaticUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.base.BaseDrawerActivity;

/**
 * What tests start from. associate() seeds the settings a successful licence association stores;
 * signIn() adds the account's e-mail and password and the app PIN PIN (the protection tests),
 * signInWithPermissions() the permissions the drawer screens ask for (the scanner and safe
 * browsing tests), and both start the stand-in server clean; lockWithPin() closes the session so
 * that the drawer screens ask for the PIN. Also the accessibility service switched on in the
 * system settings, and installed apps.
 */
public final class Fixtures {
    /** The app PIN that signIn() and lockWithPin() store. */
    public static final String PIN = "1234";

    private Fixtures() {
    }

    /**
     * Seeds what a successful licence association stores: the account token, the tutorial done, a
     * PIN created and its session open. Returns the application.
     */
    public static Context associate() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.put(context, "log_token", "token");
        settings.putBoolean(context, "tutorialCompleted", true);
        settings.putBoolean(context, "pinCreated", true);
        settings.putBoolean(context, "is_logged", true);
        return context;
    }

    /** associate(), with the account's e-mail and password and the app PIN PIN stored, and the stand-in clean. */
    public static Context signIn() throws Exception {
        Context context = associate();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.put(context, "login", "owner@example.com");
        settings.put(context, "reg_password", "secret");
        settings.put(context, "password", StaticUtils.md5(PIN));
        StandIn.startClean();
        return context;
    }

    /** associate(), with the permissions the drawer screens ask for granted, and the stand-in clean. */
    public static Context signInWithPermissions() throws Exception {
        Context context = associate();
        grantPermissions();
        StandIn.startClean();
        return context;
    }

    /** Grants the permissions the drawer screens ask for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseDrawerActivity.getRequiredPermissions());
    }

    /** Stores the app PIN PIN and closes its session: the drawer screens ask for the PIN. */
    public static void lockWithPin() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationSettings.getInstance().putBoolean(context, "is_logged", false);
        ApplicationSettings.getInstance().put(context, "password", StaticUtils.md5(PIN));
    }

    public static void enableAccessibilityService(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + MSSAccessibilityService.class.getName());
    }

    /** Installs an app labelled label with the ApplicationInfo flags, whose APK is apk (or none when null). */
    public static void install(String packageName, String label, int flags, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
