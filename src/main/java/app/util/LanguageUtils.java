package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app language, saved by id under "language". The ids follow the order of the languages and
 * language_codes arrays (id 4 is not used); English (2) is the default.
 */
public class LanguageUtils {
    private static final int[] LANGUAGE_IDS = {1, 2, 3, 5, 6, 7, 8, 9, 10, 11};
    private static final int DEFAULT_LANGUAGE = 2;

    public static List<String> getLanguages(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.languages));
    }

    public static int getCurrentLanguage() {
        return ApplicationSettings.getInstance().getInt(BelvatorApp.getAppContext(), "language", DEFAULT_LANGUAGE);
    }

    /**
     * Saves the language and applies it; false when it already was the current one.
     */
    public static boolean setLanguage(Context context, int languageId) {
        boolean changed = languageId != getCurrentLanguage();
        ApplicationSettings.getInstance().putInt(context, "language", languageId);
        setLocale(context, getLanguage());
        return changed;
    }

    /**
     * The code of the saved language, such as "en".
     */
    public static String getLanguage() {
        String[] codes = BelvatorApp.getAppContext().getResources().getStringArray(R.array.language_codes);
        int current = getCurrentLanguage();
        for (int i = 0; i < LANGUAGE_IDS.length; i++) {
            if (LANGUAGE_IDS[i] == current) {
                return codes[i];
            }
        }
        return codes[1];
    }

    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLanguageCode(Context context) {
        return getLanguage();
    }

    public static Locale getCurrentLocale() {
        return new Locale(getLanguage());
    }
}
