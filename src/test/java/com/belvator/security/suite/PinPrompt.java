package com.belvator.security.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/**
 * The PIN prompt a drawer screen shows while a PIN exists and no session is open
 * (PinSession.showPinPrompt): whether it shows, and typing a PIN into it as a user would.
 */
public final class PinPrompt {

    private PinPrompt() {
    }

    /** The prompt on screen, or null. */
    public static AlertDialog showing() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Types the PIN into the prompt on screen and presses OK; returns the PIN field. */
    public static EditText enter(String pin) {
        AlertDialog prompt = showing();
        EditText field = find(prompt.getWindow().getDecorView());
        field.setText(pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
