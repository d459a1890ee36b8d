package be.solrirel.villobrussels.loader;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;

/**
 * Schedules a refresh after each onForceLoad() call and doubles the interval every time one fires: 1, 2, 4,
 * 8 minutes from a one-minute start.
 */
public abstract class AutoRefreshLoader<T> extends ResultLoader<T> {

    private final Handler handler;
    private long refreshIntervalMillis;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // report current interval duration for analytics (min unit)
            Analytics.sendEvent(getContext(), R.string.analytics_category_network,
                    R.string.analytics_network_name_auto_refresh,
                    String.valueOf(refreshIntervalMillis / DateUtils.MINUTE_IN_MILLIS));

            // Doubled after reporting, so analytics records the interval that just elapsed.
            refreshIntervalMillis *= 2;
            onContentChanged();
        }
    };

    public AutoRefreshLoader(Context context, long refreshInterval) {
        super(context);
        this.refreshIntervalMillis = refreshInterval;
        // Created on the constructing thread, which must have a Looper. Refreshes run on that
        // thread.
        handler = new Handler();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Removing first keeps at most one refresh pending.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, refreshIntervalMillis);
    }

    @Override
    public void onCanceled(T result) {
        super.onCanceled(result);
        onContentChanged();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Drops any pending refresh so it cannot fire after onReset().
        handler.removeCallbacks(refreshRunnable);
    }
}
