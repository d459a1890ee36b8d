/*
 * Gives the configuration's main locale through the API that each Android version offers, so
 * callers need no version check of their own.
 */
package be.solrirel.villobrussels.library.util;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The first locale of the configuration: from the locale list on API 24 and later, else the
     * single locale field.
     */
    @SuppressWarnings("deprecation")
    public static Locale fromConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
