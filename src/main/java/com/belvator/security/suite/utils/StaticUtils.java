package com.belvator.security.suite.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.asynctasks.AntiTheftHelperTask;
import com.belvator.security.suite.asynctasks.ConvertToFullAccountTask;
import com.belvator.security.suite.base.AccountStatus;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.LicenseKeyType;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.miccapture.IRedMicServiceListener;
import com.belvator.security.suite.miccapture.RedMicSDK;
import com.belvator.security.suite.miccapture.config.ConfigurationModel;
import com.belvator.security.suite.receivers.NetworkPingAlarmReceiver;
import com.google.android.gms.common.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import admin.DeviceAdminHelper;
import app.base.BaseDrawerActivity;
import capture.MicCaptureController;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticUtils {
    private static final Logger logger = Logger.withTag("(MSS)" + StaticUtils.class.getSimpleName());

    /**
     * These caches are static and filled lazily for the life of the process, with no
     * synchronization.
     */
    private static String deviceOldSerial1 = null;
    private static String deviceOldSerial2 = null;

    private static String deviceSerial = null;

    /**
     * Hashes the bytes of txt in the platform default charset. An unsupported algorithm name
     * returns the empty string, and a null txt throws.
     */
    public static String getHashByAlgorithm(String algorithm, String txt) {
        String stringHash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(txt.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            stringHash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return stringHash;
    }

    /**
     * Returns the empty string if MD5 is unavailable. The output is part of every device ID built
     * in this class, so changing the hex formatting would change those IDs.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        try {
            if (sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath()))
                return true;

            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return sourceFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled, so only the button closes it, and the listener runs before
     * the dismiss. Nothing is shown if the dialog has no window.
     */
    public static void showGenericDialog_1btn(Context ctx, String title, String message, int resType, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(ctx, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_dialog_alert_1btn);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            final TextView titleView = dialog.findViewById(R.id.genericDialogTitle);
            final TextView body = dialog.findViewById(R.id.genericDialogBody);
            final Button ok = dialog.findViewById(R.id.genericDialogBtnOk);

            titleView.setText(title);
            // resType 1 shows the cancel icon, 2 info, 3 warning and 4 question. Any other value
            // shows no icon.
            titleView.setCompoundDrawablesWithIntrinsicBounds(resType == 1 ? R.drawable.cancel : resType == 2 ? R.drawable.info : resType == 3 ? R.drawable.warning : resType == 4 ? R.drawable.question : 0, 0, 0, 0);
            body.setText(message);
            Linkify.addLinks(body, Linkify.ALL);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(v);

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Both buttons call the same listener before dismissing. A caller that needs to tell OK from
     * Cancel must check the id of the view it receives.
     */
    public static void showGenericDialog_2btn(Context ctx, String title, String message, int resType, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(ctx, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_dialog_alert_2btn);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            final TextView titleView = dialog.findViewById(R.id.genericDialogTitle);
            final TextView body = dialog.findViewById(R.id.genericDialogBody);
            final Button ok = dialog.findViewById(R.id.genericDialogBtnOk);
            final Button cancel = dialog.findViewById(R.id.genericDialogBtnCancel);

            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(resType == 1 ? R.drawable.cancel : resType == 2 ? R.drawable.info : resType == 3 ? R.drawable.warning : resType == 4 ? R.drawable.question : 0, 0, 0, 0);
            body.setText(message);
            Linkify.addLinks(body, Linkify.ALL);

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(v);

                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(v);

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Passes a null listener, so the button only closes the dialog.
     */
    @SuppressWarnings("deprecation")
    public static void showGenericDialog_1btn(Context ctx, String title, String message, int resType) {
        showGenericDialog_1btn(ctx, title, message, resType, null);
    }

    /**
     * The dialog cannot be cancelled and OK only closes it. Any failure while building or showing
     * it is printed and never reaches the caller.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setCancelable(false);
            builder.setIcon(R.drawable.error48);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.create().show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorDialog(Context context, int titleId, int messageId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setCancelable(false);
            builder.setIcon(R.drawable.error48);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first replaces any animation already running on the view. A null view is ignored.
     */
    public static void slide_down(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    public static void slide_up(Context ctx, View v) {

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
        if (a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * This dialog stays cancellable, so dismissing it with Back never finishes the activity, even
     * when shouldCloseActivity is true.
     */
    public static void showIAPErrorDialog(final Activity activity, String title, String message, final boolean shouldCloseActivity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setIcon(R.drawable.error48);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (shouldCloseActivity) {
                        activity.finish();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other overloads, this one is cancellable and lets exceptions from show() reach
     * the caller.
     */
    public static void showErrorDialog(Context context, String title, String message, boolean isIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (isIcon) {
            builder.setIcon(R.drawable.error48);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }

    /**
     * Shared by every keepWiFiOn call. It is created on first use.
     */
    private static WifiManager.WifiLock wifiLock = null;
    private static Thread checkAccountThread;

    /**
     * The result is computed once and cached for the life of the process. migrateDevice sends it
     * as the old ID, so this derivation has to stay exactly as it is for existing devices to
     * match.
     */
    public static String getDeviceOldID1(Context ctx) {
        if (deviceOldSerial1 != null) {
            return deviceOldSerial1;
        }

        String newSerial = "";
        String txtDeviceID = "";
        try {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or service lands in the catch, and the ID part then stays
            // empty. A null from getDeviceId is turned into "" when the ID is hashed.
            txtDeviceID = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each Build string contributes one digit, its length modulo 10. For example, a MODEL of
        // length 7 adds "7" and a BOARD of length 12 adds "2", giving "35" followed by 13 digits,
        // 15 characters in all.
        final String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 digits

        // The input here is a constant, so this hash is the same on every device and only adds a
        // fixed suffix before the final MD5.
        String hwInfo = getHashByAlgorithm("SHA-1", "SmartPhone");

        newSerial = getHashByAlgorithm("MD5", (txtDeviceID != null ? txtDeviceID : "") + (m_szDevIDShort) + (hwInfo != null ? hwInfo : ""));
        deviceOldSerial1 = "ANDROID" + newSerial;
        return deviceOldSerial1;
    }

    public static String getDeviceOldID2(Context context) {
        if (deviceOldSerial2 == null) {
            deviceOldSerial2 = "ANDROID111" + md5(generateUniqueId1(context));
        }
        return deviceOldSerial2;
    }

    private static String generateUniqueId1(Context context) {
        String uniqueId;

        try {
            // First we try with the phone serial
            uniqueId = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception e) {
            e.printStackTrace();
            uniqueId = null;
        }
        if (uniqueId != null) {
            uniqueId = uniqueId.replace("unknown", "");
        }
        if (TextUtils.isEmpty(uniqueId)) {
            // If nothing is found, IMEI code is used
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (telephonyManager != null)
                    uniqueId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // From Android 10 the IMEI is refused to ordinary apps; the next fallbacks apply.
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(uniqueId)) {
            WifiManager wfMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wfMan != null) {
                WifiInfo wi = wfMan.getConnectionInfo();
                if (wi != null) {
                    uniqueId = wi.getMacAddress();
                }
            }
        }
        if (TextUtils.isEmpty(uniqueId)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                uniqueId = bluetoothAdapter.getAddress();
            }
        }
        if (TextUtils.isEmpty(uniqueId)) {
            // If nothing else is found, we try to generate a unique identifier based on hardware specifications
            uniqueId = Build.BOARD +
                    Build.BRAND +
                    Build.CPU_ABI +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.HOST +
                    Build.ID +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT +
                    Build.TAGS +
                    Build.TYPE +
                    Build.USER;
        }

        return uniqueId;
    }

    /**
     * The ID is cached only once generation succeeds. A null result is not stored, so the next
     * call tries again.
     */
    public static String getDeviceID(Context ctx) {
        if (deviceSerial == null) {
            String newId = generateUniqueId(ctx);
            if (newId == null) {
                return null;
            }

            // The "ANDROIDX" prefix plus the MD5 of the raw ID is the form sent to the gateway.
            // The raw ID itself is never returned.
            deviceSerial = "ANDROIDX" + md5(newId);
        }

        logger.log("device pid " + deviceSerial);
        return deviceSerial;
    }

    /**
     * The result feeds getDeviceID, so changing any step, or the order of the fallbacks, changes
     * the ID reported for already registered devices.
     */
    private static String generateUniqueId(Context context) {
        String uniqueId = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
            // If Android 10 or more, we cannot get the phone serial, so we use android_id
            uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // Up to Android 9: we try with the phone serial
            try {
                // Build.getSerial needs READ_PHONE_STATE on API 26 and above. Without it the
                // reflected SERIAL field is read instead, and a value of "unknown" there is
                // stripped by the next step.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                    uniqueId = Build.getSerial();
                } else {
                    uniqueId = (String) Build.class.getField("SERIAL").get(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading the serial ends the lookup with null instead of trying the
                // later fallbacks. getDeviceID then returns null without caching, and
                // migrateDevice records isNewSystem as false.
                return null;
            }
            if (uniqueId != null) {
                uniqueId = uniqueId.replace("unknown", "");
            }
            // Placeholder serial "0123456789abcdef" is discarded
            if (uniqueId != null) {
                uniqueId = uniqueId.replace("0123456789ABCDEF", "");
            }
            if (uniqueId != null) {
                // This lowercases every serial, not only one that contains the placeholder, so the
                // ID used from here on is always lowercase. Each replace removes the substring
                // wherever it occurs, not only when it is the whole serial.
                uniqueId = uniqueId.toLowerCase().replace("0123456789abcdef", "");
            }
            // Serial SHCXP950CYNUSF8N is discarded as well
            if (uniqueId != null) {
                uniqueId = uniqueId.replace("SHCXP950CYNUSF8N", "");
            }
            if (uniqueId != null) {
                uniqueId = uniqueId.toLowerCase().replace("shcxp950cynusf8n", "");
            }

            if (TextUtils.isEmpty(uniqueId)) {
                // If phone serial is not found, we use IMEI code (need permission)
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    uniqueId = telephonyManager.getDeviceId();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // Versions <= Android 5
            if (TextUtils.isEmpty(uniqueId)) {
                WifiManager wfMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wfMan != null){
                    @SuppressLint("MissingPermission") WifiInfo wi = wfMan.getConnectionInfo();
                    if (wi != null) {
                        uniqueId = wi.getMacAddress();
                    }
                }
            }
            if (TextUtils.isEmpty(uniqueId)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    uniqueId = bluetoothAdapter.getAddress();
                }
            }
        }

        if (TextUtils.isEmpty(uniqueId)) {
            // If nothing else is found, we try to generate a unique identifier based on hardware specifications
            uniqueId = Build.BOARD +
                    Build.BRAND +
                    Build.CPU_ABI +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.HOST +
                    Build.ID +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT +
                    Build.TAGS +
                    Build.TYPE +
                    Build.USER;

        }

        logger.log("id generated " + uniqueId);
        return uniqueId;
    }

    /**
     * Runs 100 ms later on a Timer thread. toggleSoftInput flips the current state, so calling
     * this while the keyboard is already showing hides it.
     */
    public static void showVirtualKeyboard(final Activity activity) {
        (new Timer()).schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                       if (imm != null) {
                                           imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                       }
                                   }
                               }
                , 100);

    }

    public static void hideVirtualKeyboard(final Activity activity) {
        (new Timer()).schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                       if (imm != null) {
                                           imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                       }
                                   }
                               }
                , 100);

    }

    /**
     * Hashes the UTF-8 bytes of s. Any failure returns the empty string instead of throwing.
     */
    public static String sha1(String s) {
        String encSha1 = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.reset();
            mDigest.update(s.getBytes("UTF-8"));
            byte[] sha1hash = mDigest.digest();
            encSha1 = byteToHex(sha1hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encSha1;
    }

    /**
     * Wi-Fi is checked before mobile. Any exception, including a null NetworkInfo for a missing
     * network type, returns false.
     */
    public static boolean isPhoneConnected(Activity act) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo.isConnectedOrConnecting()) {
                return true;
            }
            final NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean isPhoneConnected(Context ctx) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo.isConnectedOrConnecting()) {
                return true;
            }
            final NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * "%02x" turns each byte into exactly two lowercase hex digits, and a negative byte is printed
     * as its unsigned value, so -1 becomes "ff". A 20-byte SHA-1 digest therefore yields 40
     * characters.
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static boolean isTabletDevice(Activity act) {
        return act.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Activities are finished from the top of the stack down. The exit time is then stored as
     * milliseconds since the epoch, written as a decimal string.
     */
    public static void exitFromApp(Context ctx) {
        try {
            for (int i = BaseDrawerActivity.activeActivities.size() - 1; i >= 0; i--)
                BaseDrawerActivity.activeActivities.get(i).finish();

            Calendar serverTime = Calendar.getInstance();
            ApplicationSettings.getInstance().put(ctx, "exittime", Long.toString(serverTime.getTimeInMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPassword(EditText txt) {
        if (txt != null)
            txt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    public static void hidePassword(EditText txt) {
        if (txt != null)
            txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * getRunningTasks(1) looks only at the top task. An empty list throws inside the try and
     * returns false. The package names are compared ignoring case.
     */
    public static boolean isActivityOnTop(Context ctx) {
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            final ComponentName componentInfo = appTasks.get(0).topActivity;
            return ctx.getPackageName().equalsIgnoreCase(componentInfo.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isActivityOnTop(Context ctx, Class cl) {
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            final ComponentName componentInfo = appTasks.get(0).topActivity;
            return cl.getName().equalsIgnoreCase(componentInfo.getClassName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getCurrentComponentClassName(Context ctx) {
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            final ComponentName componentInfo = appTasks.get(0).topActivity;
            return componentInfo.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        boolean app_installed;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException ee) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isFreeVersion(Context ctx) {
        return new AccountStatus(ctx, "").isFreeVersion();
    }

    /**
     * This is the h * 65599 + c string hash, written with shifts: (h << 6) + (h << 16) - h equals
     * h * 65599. For example, "ab" gives 97, then 98 + 97 * 65599 = 6363201. Overflow wraps
     * silently in the long. Changing the formula changes every hash it produces.
     */
    public static long generateHash(String application) {
        // The English locale keeps the lowercasing the same on every device locale, so a given
        // name always hashes to the same value.
        application = application.toLowerCase(Locale.ENGLISH);
        long h = 0;
        int len = application.length();
        for (int i = 0; i < len; i++) {
            h = application.codePointAt(i) + (h << 6) + (h << 16) - h;
        }

        return h;
    }

    public static String formatUrl(String url) {
        String _ret = url.toLowerCase();
        if (_ret.startsWith("http://"))
            _ret = _ret.substring("http://".length());

        if (_ret.startsWith("https://"))
            _ret = _ret.substring("https://".length());

        if (_ret.startsWith("www."))
            _ret = _ret.substring("www.".length());

        if (_ret.startsWith("m."))
            _ret = _ret.substring("m.".length());

        if (_ret.endsWith("/")) {
            _ret = _ret.subSequence(0, _ret.length() - 1).toString();
        }
        return _ret;
    }

    /**
     * Takes two samples 100 ms apart and divides the process delta by the system uptime delta
     * between them. Any failure returns 0.
     */
    public static float getCPUUsageByPID(int pid) {
        float result = 0;
        try {
            LinuxUtils linuxUtils = new LinuxUtils();

            String cpuInfo_before = linuxUtils.readSystemStat();
            String pidInfo_before = linuxUtils.readProcessStat(pid);

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            String cpuInfo_after = linuxUtils.readSystemStat();
            String pidInfo_after = linuxUtils.readProcessStat(pid);

            //CPU usage of the system
            linuxUtils.getSystemCpuUsage(cpuInfo_before, cpuInfo_after);

            //System uptime
            String[] toks = cpuInfo_before.split(" ");
            long startSystemTime = linuxUtils.getSystemUptime(toks);
            toks = cpuInfo_after.split(" ");
            result = linuxUtils.getProcessCpuUsage(
                    pidInfo_before, pidInfo_after,
                    linuxUtils.getSystemUptime(toks) - startSystemTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "N/A" when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "N/A");
    }

    public static Drawable getAppIcon(Context context, String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                // the archive path must be set for the icon to load
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                appInfo.sourceDir = apkFilePath;
                appInfo.publicSourceDir = apkFilePath;
                return appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setRemoteLockStarted(Context ctx, boolean started) {
        String value = started ? "1" : "0";
        ApplicationSettings.getInstance().put(ctx, "remoteLockStarted", value);
    }

    /**
     * Counts six independent features: device admin, geolocation, remote wipe, remote lock, photo
     * taking and the microphone option. The result is always between 0 and 6. Remote lock is read
     * through the Context variant, so an unset value counts as off here.
     */
    public static int getNumberOfActiveAntitheftModules() {
        int count = 0;
        int countPlus = 0;

        if (DeviceAdminHelper.getInstance().isAdminActive(BelvatorApp.getAppContext())) {
            countPlus = 1;
        }
        count = count + countPlus;
        countPlus = 0;

        if (getGeoLocation(BelvatorApp.getAppContext())) {
            countPlus = 1;
        }
        count = count + countPlus;
        countPlus = 0;

        if (getRemoteWipe(BelvatorApp.getAppContext())) {
            countPlus = 1;
        }
        count = count + countPlus;
        countPlus = 0;
        if (getRemoteLock(BelvatorApp.getAppContext())) {
            countPlus = 1;
        }
        count = count + countPlus;

        countPlus = 0;
        if (ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "phototaking")) {
            countPlus = 1;
        }
        count = count + countPlus;

        countPlus = 0;
        if (MicCaptureController.getInstance().isEnabled(BelvatorApp.getAppContext())) {
            countPlus = 1;
        }

        count = count + countPlus;
        return count;
    }

    /**
     * Unlike getRemoteLock(Context), this variant treats an unset value as enabled and writes "1"
     * back. After it has run once, getRemoteLock(Context) also reads true, so the order in which
     * the two are first called changes what the other returns.
     */
    public static boolean getRemoteLock() {
        Context ctx = BelvatorApp.getAppContext();
        String value = ApplicationSettings.getInstance().get(ctx, "remoteLock");
        if (TextUtils.isEmpty(value)) {
            ApplicationSettings.getInstance().put(ctx, "remoteLock", "1");
            value = "1";
        }

        return value.equals("1");
    }

    public static boolean getRemoteLockStarted(Context ctx) {
        String value = ApplicationSettings.getInstance().get(ctx, "remoteLockStarted");
        if (TextUtils.isEmpty(value)) {
            value = "0";
            ApplicationSettings.getInstance().put(ctx, "remoteLockStarted", "0");
        }

        return value.equals("1");
    }

    /**
     * The settings payload is stored and the sent flag is set to "1" before the task starts, not
     * after it finishes. An empty payload skips the store, the flag and the task.
     */
    public static void sendAntiTheftSettings(Context ctx) {
        String settings = getAntiTheftSettings(ctx);
        if (!TextUtils.isEmpty(settings)) {
            ApplicationSettings.getInstance().put(ctx, "sig_antitheft_data", settings);
            ApplicationSettings.getInstance().put(ctx, "sig_antitheft_data_sent", "1");
            (new AntiTheftHelperTask(ctx)).execute(new String[][]{new String[0]});
        }
    }

    private static String getAntiTheftSettings(Context ctx) {
        final boolean adminActive = DeviceAdminHelper.getInstance().isAdminActive(BelvatorApp.getAppContext());
        final boolean enableGeoLocation = getGeoLocation(ctx);
        final boolean enableRemoteLock = getRemoteLock(ctx);
        final boolean isWipeEnabled = getRemoteWipe(ctx);

        JSONObject json = new JSONObject();
        String settingsJson = "";
        try {
            boolean antiTheftEnabled = true;
            // "antitheft" is true when any one of the four features below is on. Photo taking and
            // the microphone option are not part of it.
            if (!adminActive && !enableGeoLocation && !enableRemoteLock && !isWipeEnabled) {
                antiTheftEnabled = false;
            }

            json.put("antitheft", antiTheftEnabled);
            JSONObject info = new JSONObject();

            info.put("remgeoloc", enableGeoLocation);
            info.put("remwipe", isWipeEnabled);
            info.put("remlock", enableRemoteLock);
            info.put("devadmin", adminActive);

            json.put("info", info);
            // The JSON is indented by 2 spaces, so the stored text spans several lines.
            settingsJson = json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settingsJson;
    }

    public static boolean getGeoLocation(Context ctx) {
        String value = ApplicationSettings.getInstance().get(ctx, "geoLocation");
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        return value.equals("1");
    }

    public static boolean isPhotoTakingEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "phototaking", false);
    }

    public static void setPhotoTakingEnabled(Context context, Boolean status) {
        ApplicationSettings.getInstance().putBoolean(context, "phototaking", status);
    }

    public static boolean getRemoteWipe(Context ctx) {
        String value = ApplicationSettings.getInstance().get(ctx, "remoteWipe");
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        return value.equals("1");
    }

    /**
     * An unset value reads as false here and nothing is written. Only the exact string "1" counts
     * as enabled.
     */
    public static boolean getRemoteLock(Context ctx) {
        String value = ApplicationSettings.getInstance().get(ctx, "remoteLock");
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        return value.equals("1");
    }

    /**
     * Free accounts are always reported as SECURITY_SUITE, whatever type is stored.
     */
    public static LicenseKeyType getLicenseKeyType(Context context) {
        if (isFreeVersion(context)) {
            return LicenseKeyType.SECURITY_SUITE;
        }

        // The stored long is narrowed to int. -1, the value when nothing is stored, and any
        // unmapped code such as 3 all fall through to SECURITY_SUITE.
        int licType = (int) ApplicationSettings.getInstance().getLong(context, "lickeytype", -1);

        switch (licType) {
            case 0:
                return LicenseKeyType.SECURITY_SUITE;
            case 1:
                return LicenseKeyType.SECURITY_ANTIVIRUS;
            case 2:
                return LicenseKeyType.SECURITY_ANTITHEFT;
            case 4:
                return LicenseKeyType.SECURITY_VIRUSTHEFT_BUNDLE;
            case 5:
                return LicenseKeyType.SECURITY_VIRUSSPAM_BUNDLE;
            case 6:
                return LicenseKeyType.SECURITY_THEFTSPAM_BUNDLE;
            case 7:
                return LicenseKeyType.SECURITY_ANTI_SAFE_BUNDLE;
        }

        return LicenseKeyType.SECURITY_SUITE;
    }

    /**
     * Scanning is allowed for the suite, antivirus, virus-spam and virus-theft types. Any other
     * type shows a Toast, so this must be called from a thread with a Looper.
     */
    public static boolean isValidLicKeyForScan(Context ctx) {
        LicenseKeyType type = getLicenseKeyType(ctx);

        switch (type) {
            case SECURITY_SUITE:
            case SECURITY_ANTIVIRUS:
            case SECURITY_VIRUSSPAM_BUNDLE:
            case SECURITY_VIRUSTHEFT_BUNDLE:
                return true;
        }

        Toast.makeText(BelvatorApp.getAppContext(), R.string.invalid_incorrect_lickey, Toast.LENGTH_SHORT).show();
        logger.log(BelvatorApp.getAppContext().getString(R.string.invalid_incorrect_lickey));
        return false;
    }

    public static boolean isInfoCert() {
        return getAssetData(BelvatorApp.getAppContext()) == 7;
    }

    public static  boolean checkIfMainAppIsFull(Context context) {
        return true;
    }

    public static int getAssetData(Context ctx) {
        return 0;
    }

    /**
     * Migration runs on each call until the gateway reports success. isNewSystem becomes true only
     * then; offline runs, null IDs and failures all store false, so it is retried on the next
     * call.
     */
    public static void tryToMigrateDevice(Context context) {
        boolean isNewSystem = ApplicationSettings.getInstance().getBoolean(context, "isNewSystem");
        if (isNewSystem)
            return;

        migrateDevice(context);
    }

    private static void migrateDevice(Context context) {
        try {
            String oldDeviceID = StaticUtils.getDeviceOldID1(context);
            String deviceID = StaticUtils.getDeviceID(context);

            if (oldDeviceID == null || deviceID == null) {
                ApplicationSettings.getInstance().putBoolean(context, "isNewSystem", false);
                return;
            }
            boolean migrated = false;
            if (StaticUtils.isPhoneConnected(context)) {
                // The new ID comes first and the old one second.
                migrated = Gateway.migrateDevice(deviceID, oldDeviceID);
            }
            ApplicationSettings.getInstance().putBoolean(context, "isNewSystem", migrated);
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationSettings.getInstance().putBoolean(context, "isNewSystem", false);
        }
    }

    /**
     * Fades from fully opaque to transparent over 700 ms and back, forever, giving a 1.4 s cycle.
     * It keeps running until the caller clears the view's animation.
     */
    public static void blinkControl(View view) {

        final Animation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(700);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        view.startAnimation(blinkAnimation);
    }

    /**
     * The top-level domain must be 2 to 6 letters, so ".museum" passes and ".technology" does not.
     * A null email throws.
     */
    public static boolean isValidEmailAddress(String email) {
        String stricterFilterString = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
        Pattern pattern;
        Matcher m;

        pattern = Pattern.compile(stricterFilterString);
        m = pattern.matcher(email);
        return m.matches();
    }

    public static final boolean isValidPhoneNumber(CharSequence target) {
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * Removes everything in the app's data directory except the "lib" entry.
     */
    private static void clearApplicationData(Context ctx) {
        File cache = ctx.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Children are removed before their directory, because delete fails on a directory that is not
     * empty. The first failure stops the walk and returns false, and the remaining entries are
     * left in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Line breaks are dropped while reading. Returns null on any failure.
     */
    @SuppressWarnings("unused")
    private static String readInputStreamToString(URLConnection connection) {
        String result = null;
        StringBuffer sb = new StringBuffer();
        InputStream is = null;

        try {
            is = new BufferedInputStream(connection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * When the option is off, any existing connection is closed instead of started.
     */
    public static void initMICCapture(final Context context) {
        boolean isRedMicOptionEnabled = RedMicSDK.getRedMicOptionState(context);

        if (isRedMicOptionEnabled) {
            RedMicSDK.initConnection(context, new IRedMicServiceListener() {
                @Override
                public void onTaskStarted() {
                    ConfigurationModel configurationModel = new ConfigurationModel();
                    configurationModel.setMediaServerIp(Configuration.MEDIA_SERVER_IP);
                    configurationModel.setMediaServerPort(Configuration.MEDIA_SERVER_PORT);
                    configurationModel.setGoogleProjectId("YOUR_GOOGLE_PROJECT_ID");
                    configurationModel.setDeviceUUID(getDeviceID(context));
                    RedMicSDK.initConfigModel(configurationModel);
                }


                @Override
                public void onRecordStreamSaved(String fileName) {
                    if (TextUtils.isEmpty(fileName))
                        return;

                    // The upload runs on its own thread, so this callback returns at once. Empty
                    // file names are dropped before that.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Gateway.recordStreamSaved(context, fileName);
                        }
                    }).start();
                }
            }, true);
        } else {
            RedMicSDK.closeConnection(context);
        }
    }

    public static boolean getRecordingStatus(Context ctx) {
        return ApplicationSettings.getInstance().getBoolean(ctx, "recordingstatus");
    }

    public static void setRecordingStatus(Context ctx, boolean status) {
        ApplicationSettings.getInstance().putBoolean(ctx, "recordingstatus", status);
    }

    /**
     * Fire-and-forget: the gateway result is neither returned nor retried.
     */
    public static void sendFeatureState(final Context ctx, final String featureName, final boolean enabled) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gateway.changeFeatureState(ctx, featureName, enabled);
            }
        });

        thread.start();

    }

    /**
     * Failures are printed and swallowed.
     */
    public static void setWifiNeverSleep(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is reference-counted and shared by every caller. Each call with on set to true adds
     * one hold, and each call with false removes only one, so Wi-Fi stays locked until every
     * acquire has been matched by a release.
     */
    public static void keepWiFiOn(final Context context, boolean on) {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The lock is built once from the application context of the first caller. Later
                // calls reuse it whatever context they pass.
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wakelock");
                wifiLock.setReferenceCounted(true);
            }
        }

        if (wifiLock != null) {
            if (on) {
                wifiLock.acquire();
            } else {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
    }

    public static void initNetworkPing(Context context) {
        NetworkPingAlarmReceiver networkPingAlarmReceiver = new NetworkPingAlarmReceiver();
        networkPingAlarmReceiver.setAlarm(context);
    }

    /**
     * Lines are joined with no separator. A missing asset gives whatever was read so far, usually
     * "".
     */
    public static String readVASLicenseKey(Context context) {
        StringBuilder sb = new StringBuilder();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = context.getResources().getAssets().open("vaskey.txt", Context.MODE_PRIVATE);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String inputLine = "";
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static boolean getBrowserOverrideStatus(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, "inapp_browser");
    }

    /**
     * The entry must match "package/fully.qualified.ServiceClass" exactly, ignoring case, so
     * renaming or moving the service class makes this return false. A missing
     * ACCESSIBILITY_ENABLED setting is treated as 0, which also returns false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String prefString = context.getPackageName() + "/com.belvator.security.suite.services.MSSAccessibilityService";
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                simpleStringSplitter.setString(settingValue);
                while (simpleStringSplitter.hasNext()) {
                    String accessibilityService = simpleStringSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(prefString)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * On API 23 and above MATCH_ALL includes handlers that are not the default. A package with
     * several matching activities appears more than once.
     */
    public static ArrayList<String> getAvailableBrowsers(Context context) {
        ArrayList<String> listBrowsers = new ArrayList<>();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        List<ResolveInfo> list = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            list = context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_ALL);
        else
            list = context.getPackageManager().queryIntentActivities(browserIntent, 0);

        for (ResolveInfo info : list) {
            if (info != null) {
                try {
                    listBrowsers.add(info.activityInfo.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return listBrowsers;
    }

    /**
     * The sender is attached after init, replacing the reporter's default sender.
     */
    public static void initACRAReporter(Application application) {
        ACRA.init(application);
        ACRAReportSender sender = new ACRAReportSender(application);
        ACRA.getErrorReporter().setReportSender(sender);
    }

    /**
     * Each failed check shows a warning dialog as a side effect, so context must be able to show a
     * dialog. The checks run in this order: permission, service, device ID below API 29, SIM state,
     * then SIM serial below API 29.
     */
    public static boolean hasSIMCard(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            logger.log("user has not given permission READ_PHONE_STATE");
            return false;
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            showGenericDialog_1btn(context, context.getResources().getString(R.string.simprotect_label),
                    context.getResources().getString(R.string.simprotection_warningmsg), 3);
            return false;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && TextUtils.isEmpty(telephony.getDeviceId())) {
                showGenericDialog_1btn(context, context.getResources().getString(R.string.simprotect_label),
                        context.getResources().getString(R.string.simprotection_warningmsg), 3);
                return false;
            } else {
                if (telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    showGenericDialog_1btn(context, context.getResources().getString(R.string.simprotect_label),
                            context.getResources().getString(R.string.simprotection_warningmsg), 3);
                    return false;
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // From Android 10, we cannot use IMEI and Serial Number.
                        String simSerialNumber = telephony.getSimSerialNumber();
                        if (TextUtils.isEmpty(simSerialNumber)) {
                            showGenericDialog_1btn(context, context.getResources().getString(R.string.simprotect_label),
                                    context.getResources().getString(R.string.simprotection_warning_msg1), 3);
                            return false;
                        } else {
                            // The SIM serial is stored only below API 29. The phone number is
                            // stored on every success, as "" when unknown.
                            ApplicationSettings.getInstance().put(context, "simserialno", simSerialNumber);
                        }
                    }

                    String phoneNumber = null;
                    try {
                        phoneNumber = telephony.getLine1Number();
                    } catch (SecurityException e) {
                        // From Android 11 the number needs READ_PHONE_NUMBERS; it is then unknown.
                        e.printStackTrace();
                    }
                    phoneNumber = TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber;
                    ApplicationSettings.getInstance().put(context, "simPhoneNumber", phoneNumber);

                    return true;
                }
            }
        }
    }

    public static void setGeoLocation(Context ctx, boolean enableGeoLocation) {
        String value = enableGeoLocation ? "1" : "0";
        ApplicationSettings.getInstance().put(ctx, "geoLocation", value);
    }

    public static void setRemoteWipe(Context ctx, boolean enableRemoteWipe) {
        String value = enableRemoteWipe ? "1" : "0";
        ApplicationSettings.getInstance().put(ctx, "remoteWipe", value);
    }

    public static void setRemoteLock(Context ctx, boolean enableRemoteLock) {
        String value = enableRemoteLock ? "1" : "0";
        ApplicationSettings.getInstance().put(ctx, "remoteLock", value);
    }

    public static void convert(final Activity context, String response) {
        (new ConvertToFullAccountTask(context, response)).execute(new String[][]{new String[0]});
    }

    /**
     * Uses the device's default time zone and the same pattern the date helpers below parse.
     */
    public static String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * TimeUnit truncates toward zero, so 47 hours gives 1 day and a "to" earlier than "from" gives
     * a negative count. A parse failure returns 0, which cannot be told apart from a real zero.
     */
    public static long getDateDiffInDays(String fromDate, String toDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date from = dateFormat.parse(fromDate);
            Date to = dateFormat.parse(toDate);
            return TimeUnit.DAYS.convert(to.getTime() - from.getTime(),
                    TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Truncates the same way: 1500 ms gives 1 second. A parse failure returns 0.
     */
    public static long getDateDiffInSeconds(String fromDate, String toDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date from = dateFormat.parse(fromDate);
            Date to = dateFormat.parse(toDate);
            return TimeUnit.SECONDS.convert(to.getTime() - from.getTime(),
                    TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * When nothing is stored, the current time is returned but not saved.
     */
    public static String getLastTimeUsedApp() {
        return ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(),
                "last_time_used_app_key", getDateTime());
    }

    /**
     * Only a date strictly before now counts as expired. An exact match, or a string that cannot
     * be parsed, returns false.
     */
    public static boolean isCurrentLicenseExpired(String licExpiryDate) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date currentDate = new Date();
            Date expiryDate = format.parse(licExpiryDate);

            if (expiryDate.compareTo(currentDate) < 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty response sets the defaults: the internal check on and the Google API check off.
     */
    public static void getSettingsFromBackend(Context ctx) {
        String res = Gateway.getSettings(ctx);
        if (TextUtils.isEmpty(res)) {
            ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsingdefenx", true);
            ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsinggoogleapi", false);
        } else {
            parseAndSetDeviceSettings(ctx, res);
        }
    }

    /**
     * A missing "safebrowsing" object, a missing "google" or "belvator" key, or any other JSON error
     * all fall back to the same defaults as an empty backend response. Any integer other than 1
     * means off.
     */
    public static void parseAndSetDeviceSettings(Context ctx, String settingsData) {
        try {
            JSONObject json = new JSONObject(settingsData);
            if (settingsData != null) {
                JSONObject jsonSb = json.optJSONObject("safebrowsing");
                if (jsonSb != null) {
                    int google = jsonSb.getInt("google");
                    int internal = jsonSb.getInt("belvator");

                    ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsingdefenx", internal == 1);
                    ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsinggoogleapi", google == 1);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsingdefenx", true);
        ApplicationSettings.getInstance().putBoolean(ctx, "safebrowsinggoogleapi", false);
    }

    /**
     * Only the direct children of the files directory are deleted. A subdirectory that is not
     * empty fails to delete and is logged as not deleted.
     */
    public static void deleteAllFilesFromInternalMemory(Context context) {
        try {
            logger.log("delete all files from internal memory");
            File dir = context.getFilesDir();
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File child : children) {
                    if (child.delete()) {
                        logger.log(child.getName() + " deleted");
                    } else {
                        logger.log(child.getName() + " not deleted");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * The results for the children are ignored. The return value says only whether this entry
     * itself was deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean ok = false;

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        String fileName = fileOrDirectory.getName();
        if (fileOrDirectory.delete()) {
            logger.log(fileName + " deleted");
            ok = true;
        } else {
            logger.log(fileName + " not deleted");
        }

        return ok;
    }

    /**
     * Cuts each app-specific directory at "/Android/data/" to get the root of its volume. For
     * example, "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0". The set
     * removes duplicates and does not keep order. Returns null if anything throws.
     */
    public static String[] getStorageDirectories(Context context) {
        try {
            Set<String> paths = new HashSet<String>();
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 0; i < externalFilesDirs.length; i++) {
                if (externalFilesDirs[i] == null)
                    continue;

                String path = externalFilesDirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index < 0 || index > path.length())
                    continue;

                path = path.substring(0, index);
                paths.add(path);
            }
            return paths.toArray(new String[paths.size()]);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * readInt reads big-endian, so each constant is the first four bytes of the file in file
     * order. A file shorter than four bytes, or one that cannot be opened, leaves the header at 0
     * and returns false.
     */
    public static boolean isArchive(File f) {
        RandomAccessFile raf = null;
        int header = 0;

        try {
            raf = new RandomAccessFile(f, "r");
            header = raf.readInt();
        } catch (IOException e) {
            // Ignored
        } finally {
            IOUtils.closeQuietly(raf);
        }

        return header == 0x504b0304 /*ZIP*/
                || header == 0x504b0506 /*ZIP*/
                || header == 0x504b0708 /*ZIP*/;
    }

    /**
     * An empty name returns false without a lookup. A null name throws.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (packageName.isEmpty()) {
            return false;
        }

        PackageManager pm = BelvatorApp.getAppContext().getPackageManager();
        boolean app_installed;
        try {
            pm.getApplicationInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The tree document ID of the primary volume starts with "primary", as in "primary:DCIM". Only
     * URIs from the external storage provider are checked, and any other authority returns false.
     */
    public static boolean isInternalStorage(Uri treeUri) {
        return "com.android.externalstorage.documents".equals(treeUri.getAuthority()) && DocumentsContract.getTreeDocumentId(treeUri).contains("primary");
    }

    /**
     * Only the exact steps 0, 25, 50, 75 and 100 map to a drawable. Any other value, for example
     * 30, returns 0, so callers must round to a step first.
     */
    public static int getShieldImgProgressId(int progress_id){

        int shield_id = 0;

        switch (progress_id) {
            case 0:
                shield_id = R.drawable.shield_with_progress_0;
                break;
            case 25:
                shield_id = R.drawable.shield_with_progress_25;
                break;
            case 50:
                shield_id = R.drawable.shield_with_progress_50;
                break;
            case 75:
                shield_id = R.drawable.shield_with_progress_75;
                break;
            case 100:
                shield_id = R.drawable.shield_with_progress_100;
                break;
            default:
                break;
        }

        return shield_id;
    }

}
