package be.solrirel.villobrussels.library;

import com.google.android.gms.analytics.Tracker;

public interface TrackerProvider {
    /**
     * Implementers supply the Tracker instance. Nothing else is required here.
     */
    Tracker getTracker();
}
