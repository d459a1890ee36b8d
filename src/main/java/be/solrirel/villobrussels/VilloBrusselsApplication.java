/*
 * Sets up process-wide state when the app starts: a notification channel, the job creator that the
 * job scheduling library uses to build watch jobs, and the theme chosen in preferences. applyTheme
 * stores the chosen style ids in static fields so screens can read them through the static
 * getters. getTracker hands out one analytics tracker, built on first request with exception
 * reporting turned on.
 */
package be.solrirel.villobrussels;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import be.solrirel.villobrussels.job.WatchingJobCreator;
import be.solrirel.villobrussels.library.TrackerProvider;
import be.solrirel.villobrussels.notification.NotificationHelper;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class VilloBrusselsApplication extends Application implements TrackerProvider {
    private Tracker tracker;
    /**
     * Static, so activities can read the chosen style without a reference to the Application; it
     * is 0 until applyTheme has run.
     */
    private static int themeRes;
    private static int detailThemeRes;

    public static int getThemeRes() {
        return themeRes;
    }

    public static int getDetailThemeRes() {
        return detailThemeRes;
    }

    @Override
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    /**
     * Maps the KEY_THEME preference ("1" to "4") to a main style and a matching detail style,
     * using pref_theme_default when the key is unset. For any other value no branch matches and
     * both fields keep their previous values.
     */
    public void applyTheme(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VilloBrusselsApplication.this);

        if ("1".equals(sp.getString("KEY_THEME", getResources().getString(R.string.pref_theme_default)))) { // Default
            themeRes = R.style.Theme_Default;
            detailThemeRes = R.style.Theme_Default_Detail;
        } else if ("2".equals(sp.getString("KEY_THEME", getResources().getString(R.string.pref_theme_default)))) {
            themeRes = R.style.Theme_BlueYellow;
            detailThemeRes = R.style.Theme_BlueYellow_Detail;
        } else if ("3".equals(sp.getString("KEY_THEME", getResources().getString(R.string.pref_theme_default)))) {
            themeRes = R.style.Theme_GreyRed;
            detailThemeRes = R.style.Theme_GreyRed_Detail;
        } else if ("4".equals(sp.getString("KEY_THEME", getResources().getString(R.string.pref_theme_default)))) {
            themeRes = R.style.Theme_GreenBlue;
            detailThemeRes = R.style.Theme_GreenBlue_Detail;
        }

        // Applies the style to the application context as well, not just recording it for
        // activities.
        setTheme(themeRes);
    }

    @Override
    public void onCreate() {
        // The channel and the job creator are registered before any theme work, so jobs scheduled
        // earlier can be rebuilt and post notifications from the start.
        super.onCreate();
        NotificationHelper.createChannel(this);
        JobManager.create(this).addJobCreator(new WatchingJobCreator());
        applyTheme();
    }

}
