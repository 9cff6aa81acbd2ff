package com.belvator.security.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;
import java.util.List;

/**
 * Bounded waits for the app's work on other threads (scans, its calls to the stand-in server):
 * until() runs the main looper while it waits, so that what the threads post there is delivered;
 * the request waits only watch what the stand-in recorded. Also reads what the app then showed
 * in a dialog or sent in a form.
 */
public final class Await {
    private static final long TIMEOUT_MS = 60_000;

    /** A state of the app that a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Whether a recorded request is the one a test waits for. */
    public interface Match {
        boolean test(JSONObject request) throws Exception;
    }

    private interface Find<T> {
        /** The value once it is there, else null. */
        T get() throws Exception;
    }

    private Await() {
    }

    /** Runs the main looper until done holds; fails after 60 s. */
    public static void until(Condition done) throws Exception {
        poll(() -> done.holds() ? Boolean.TRUE : null, true, "the app did not get there in time");
    }

    /** The latest dialog, once it shows and holds the view viewId. */
    public static Dialog dialog(int viewId) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the view viewId in the latest dialog, once it shows. */
    public static String dialogText(int viewId) throws Exception {
        return ((TextView) dialog(viewId).findViewById(viewId)).getText().toString();
    }

    /** The body of the app's generic one-button dialog (StaticUtils.showGenericDialog_1btn), once it shows. */
    public static String genericDialogBody() throws Exception {
        return dialogText(R.id.genericDialogBody);
    }

    /** The first request to path the stand-in recorded, once it arrived. */
    public static JSONObject request(String path) throws Exception {
        return request(path, request -> true);
    }

    /**
     * The first request to path the stand-in recorded that matches, once one arrived. The stand-in
     * lists a request as it comes in and adds its form (empty for a JSON body) once it has read it
     * all: a request without one yet is passed over.
     */
    public static JSONObject request(String path, Match match) throws Exception {
        return poll(() -> {
            for (JSONObject request : StandIn.requests(path)) {
                if (request.has("form") && match.test(request)) {
                    return request;
                }
            }
            return null;
        }, false, "no such request to " + path);
    }

    /** The form of the first request to path with a field holding text, once one arrived. */
    public static JSONObject form(String path, String text) throws Exception {
        return request(path, request -> {
            JSONObject form = request.getJSONObject("form");
            for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
                if (form.getString(keys.next()).contains(text)) {
                    return true;
                }
            }
            return false;
        }).getJSONObject("form");
    }

    /** The form of the last request the stand-in recorded on path, or null when there is none. */
    public static JSONObject lastForm(String path) throws Exception {
        List<JSONObject> requests = StandIn.requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).getJSONObject("form");
    }

    /** Asks find every 10 ms, running the main looper first if asked, until it gives a value; fails after 60 s. */
    private static <T> T poll(Find<T> find, boolean runMainLooper, String failure) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            if (runMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            T found = find.get();
            if (found != null) {
                return found;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            Thread.sleep(10);
        }
    }
}
