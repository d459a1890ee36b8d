/*
 * Maps settings keys to analytics action strings and sends screen views and events through the
 * tracker that the application object supplies. Each public method casts the application context
 * to TrackerProvider, turns string resource IDs into text, and passes the result to one of two
 * private helpers that build the hit. A null label means the event is sent without one.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.support.annotation.StringRes;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import be.solrirel.villobrussels.library.R;
import be.solrirel.villobrussels.library.TrackerProvider;

public class Analytics {
    /**
     * Returns a string resource ID for a settings key; any key not listed falls back to the
     * settings category resource, so "KEY_OTHER" gives R.string.analytics_category_settings
     * instead of an action resource.
     */
    public static int getSettingActionResId(String settingKey) {
        switch (settingKey) {
            case "KEY_ANIMATION":
                return R.string.analytics_action_setting_animation;
            case "KEY_THEME":
                return R.string.analytics_action_setting_theme;
            case "KEY_DETAIL_ABOVE_LOCK_SCREEN":
                return R.string.analytics_action_setting_detail_above;
            case "KEY_FAVORITES_SORT":
                return R.string.analytics_action_setting_favorite_sort;
            case "KEY_DISTANCE_VALUE":
                return R.string.analytics_action_setting_distance;
            default:
                return R.string.analytics_category_settings;
        }
    }

    public static void sendScreen(Context context, @StringRes int screenNameResId) {
        // The application object must implement TrackerProvider, or this cast throws
        // ClassCastException; every public method here depends on that.
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        sendScreen(tracker, context.getString(screenNameResId));
    }

    public static void sendEvent(Context context, @StringRes int categoryResId, @StringRes int actionResId){
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        // Passes a null label, so the private helper leaves the label off the event.
        sendEvent(tracker,context.getString(categoryResId),context.getString(actionResId),null);
    }

    public static void sendEvent(Context context, @StringRes int categoryResId, @StringRes int actionResId, @StringRes int labelResId){
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        sendEvent(tracker,context.getString(categoryResId),context.getString(actionResId),context.getString(labelResId));
    }

    public static void sendEvent(Context context, @StringRes int categoryResId, @StringRes int actionResId, String label){
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        sendEvent(tracker,context.getString(categoryResId),context.getString(actionResId),label);
    }

    public static void sendScreen(Context context, String screenName) {
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        sendScreen(tracker, screenName);
    }

    /**
     * The screen name is set on the tracker before the screen view is built and sent, so the hit
     * carries that name.
     */
    private static void sendScreen(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static void sendEvent(Tracker tracker, String category, String action, String label) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        // The label is optional; the category and action are always set.
        if (label != null) {
            builder.setLabel(label);
        }
        tracker.send(builder.build());
    }

    public static void sendErrorEvent(Context context, String label) {
        Tracker tracker = ((TrackerProvider) context.getApplicationContext()).getTracker();
        // The caller's text goes into the action slot rather than the label, under the error
        // category, and no label is sent.
        sendEvent(tracker,context.getString(R.string.analytics_category_error),label,null);
    }
}
