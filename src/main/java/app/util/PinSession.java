package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.AppLockedActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;

/**
 * The app PIN session. Once a PIN is created ("pinCreated", its md5 under "password"), the drawer
 * screens ask for it until a session is open ("is_logged"); the session ends when the screen turns
 * off. The PIN typed for the session is kept in memory only.
 */
public class PinSession {
    private static String sessionPin;

    /**
     * True while no PIN exists or a session is open.
     */
    public static boolean isUnlocked() {
        Context context = BelvatorApp.getAppContext();
        return !ApplicationSettings.getInstance().getBoolean(context, "pinCreated")
                || ApplicationSettings.getInstance().getBoolean(context, "is_logged");
    }

    /**
     * True while no app PIN has been created.
     */
    public static boolean isPinMissing() {
        return !ApplicationSettings.getInstance().getBoolean(BelvatorApp.getAppContext(), "pinCreated");
    }

    public static void setSessionPin(Context context, String pin) {
        sessionPin = pin;
    }

    public static String getSessionPin(Context context) {
        return sessionPin;
    }

    public static void updateSessionState(Context context) {
        ApplicationSettings.getInstance().putBoolean(context, "is_logged", true);
    }

    public static void clearSession(Context context) {
        sessionPin = null;
        ApplicationSettings.getInstance().putBoolean(context, "is_logged", false);
    }

    public static void saveLastLogin(String login) {
        ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "lastLogin", login);
    }

    /**
     * Asks for the PIN over the activity. The right PIN opens the session; a wrong one is refused
     * and the prompt stays. Back leaves the screen; "Forgot PIN" opens the reset screen.
     */
    public static void showPinPrompt(final Activity activity) {
        final EditText pinField = new EditText(activity);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setHint(R.string.pin_enter_hint);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.pin_enter_title)
                .setView(pinField)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.pin_forgot, (d, which) ->
                        activity.startActivity(new Intent(activity, AppLockedActivity.class)))
                .setOnCancelListener(d -> activity.finish())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = pinField.getText().toString().trim();
            String password = ApplicationSettings.getInstance().get(activity, "password");
            if (StaticUtils.md5(pin).equals(password)) {
                setSessionPin(activity, pin);
                updateSessionState(activity);
                dialog.dismiss();
            } else {
                pinField.setText("");
                pinField.setError(activity.getString(R.string.pin_wrong));
            }
        });
    }
}
