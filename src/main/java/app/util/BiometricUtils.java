/*
 * Checks for and runs a biometric prompt through androidx.biometric, using weak-class biometrics
 * for both the check and the prompt.
 */
package app.util;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belvator.security.suite.R;

/**
 * Fingerprint (or other biometric) check through androidx.biometric.
 */
public class BiometricUtils {

    public static boolean isFingerprintAvailable(Context context) {
        // Any result other than success counts as unavailable, such as no hardware or no enrolled
        // biometric.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Shows the system biometric prompt; the outcome goes to callback on the main thread.
     */
    public static void authenticate(FragmentActivity activity, BiometricPrompt.AuthenticationCallback callback) {
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback);
        // The negative button text is required when device credentials are not allowed. Pressing
        // it reaches the callback as an authentication error, not as a success.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_prompt_title))
                .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
                .setNegativeButtonText(activity.getString(R.string.biometric_prompt_use_pin))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        prompt.authenticate(promptInfo);
    }
}
