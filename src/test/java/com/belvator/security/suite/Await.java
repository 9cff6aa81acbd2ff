package com.belvator.security.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Waits, for a bounded time, for the app's work on real threads (its HTTP calls to the stand-in)
 * to come back to the main looper, and reads what it showed or sent.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** The body of the app's generic one-button dialog (StaticUtils.showGenericDialog_1btn), once it shows. */
    public static String genericDialogBody() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.genericDialogBody) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.genericDialogBody)).getText().toString();
    }

    /** The form of the last request the stand-in recorded on path, or null when there is none. */
    public static JSONObject lastForm(String path) throws Exception {
        JSONArray requests = new JSONArray(StandIn.requests());
        JSONObject form = null;
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("path").equals(path)) {
                form = requests.getJSONObject(i).getJSONObject("form");
            }
        }
        return form;
    }
}
