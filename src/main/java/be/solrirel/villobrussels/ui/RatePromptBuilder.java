/*
 * A builder is set up with the with/anchor/message/... calls, and then showIfNeeded runs once per
 * launch. It stores a launch count and the next threshold in the default preferences. Each time
 * the count reaches the threshold, a snackbar on the anchor asks for a rating, and its action logs
 * an analytics event and opens the app's store listing. After each prompt the threshold at least
 * doubles.
 */
package be.solrirel.villobrussels.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;

/**
 * Counts launches in the default preferences and, from the threshold on, shows a snackbar asking
 * to rate the app, with an action that opens its store listing. The next threshold doubles each
 * time the prompt is shown (3, 6, 12 ... launches).
 */
public class RatePromptBuilder {
    /**
     * Both keys live in the app's default preferences, shared with the rest of the app, so the
     * names must stay unique there.
     */
    private static final String KEY_LAUNCH_COUNT = "KEY_RATE_LAUNCH_COUNT";
    private static final String KEY_THRESHOLD = "KEY_RATE_THRESHOLD";

    private final Activity activity;
    private View anchor;
    private int duration = Snackbar.LENGTH_LONG;
    private boolean debug = false;
    @StringRes
    private int message;
    /**
     * The default of 1 prompts on the very first launch unless the caller sets a threshold.
     */
    private int launchThreshold = 1;

    private RatePromptBuilder(Activity activity) {
        this.activity = activity;
    }

    public static RatePromptBuilder with(Activity activity) {
        return new RatePromptBuilder(activity);
    }

    public RatePromptBuilder anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * Snackbar duration in milliseconds, or one of the Snackbar LENGTH_ constants.
     */
    public RatePromptBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * When true, the prompt is shown on every launch.
     */
    public RatePromptBuilder debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RatePromptBuilder message(@StringRes int message) {
        this.message = message;
        return this;
    }

    /**
     * Number of launches before the first prompt.
     */
    public RatePromptBuilder launchThreshold(int launchThreshold) {
        this.launchThreshold = launchThreshold;
        return this;
    }

    /**
     * Exponential backoff, the only mode, is always on.
     */
    public RatePromptBuilder backoff(BackoffMode backoff) {
        return this;
    }

    /**
     * Counts this launch and shows the prompt when the count reaches the stored threshold. Returns
     * whether the prompt was shown.
     */
    public boolean showIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The count includes the launch being handled now.
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        // launchThreshold is used only until a threshold has been stored by a first prompt. After
        // that, changing it has no effect on that install.
        int threshold = preferences.getInt(KEY_THRESHOLD, launchThreshold);
        SharedPreferences.Editor editor = preferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount);

        // With no anchor nothing is shown, but the launch is still counted.
        boolean show = anchor != null && (debug || launchCount >= threshold);
        if (show) {
            // With threshold 3, launch 3 shows the prompt and stores 6, and launch 6 stores 12. In
            // debug mode, a prompt at launch 10 with threshold 3 stores max(6, 11) = 11.
            editor.putInt(KEY_THRESHOLD, Math.max(threshold * 2, launchCount + 1));

            Snackbar.make(anchor, message, duration)
                    .setAction(R.string.rate_prompt_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The event is sent before the store is opened, while the activity is
                            // still in front.
                            Analytics.sendEvent(activity,
                                    R.string.analytics_category_action,
                                    R.string.analytics_action_launch_playstore,
                                    R.string.analytics_label_villo_brussels);
                            ExternalIntents.openOwnPlayStore(activity);
                        }
                    })
                    .show();
        }
        // Runs whether or not the prompt was shown, so the new count is always saved.
        editor.apply();
        return show;
    }

    public enum BackoffMode {
        EXPONENTIAL
    }
}
