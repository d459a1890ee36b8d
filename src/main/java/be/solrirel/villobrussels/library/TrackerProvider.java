package be.solrirel.villobrussels.library;

import com.google.android.gms.analytics.g;

public interface TrackerProvider {
    /**
     * Implementers supply the g instance. Nothing else is required here.
     */
    g getTracker();
}
