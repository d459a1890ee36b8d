/*
 * Stores and reads boolean flags in the private USER_PREF preferences file. Reads default to true
 * when a key was never saved, so a flag counts as on until it is stored as false.
 */
package be.solrirel.villobrussels.ui;

import android.content.Context;

public class PreferenceUtils {

    public static void saveBoolean(Context context, boolean value, String key) {
        context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(Context context, String key) {
        return loadBooleanFromPrefs(context, "USER_PREF", key);
    }

    public static boolean loadBooleanFromPrefs(Context context, String userPref, String key) {
        return context.getSharedPreferences(userPref, Context.MODE_PRIVATE)
                .getBoolean(key, true);
    }
}
