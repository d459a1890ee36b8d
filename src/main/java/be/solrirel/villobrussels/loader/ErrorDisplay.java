/*
 * Exposes the icon, user message and analytics label for a loader's error.
 */
package be.solrirel.villobrussels.loader;

import android.graphics.drawable.Drawable;

public interface ErrorDisplay {
    Drawable getErrorIcon();

    String getErrorMessage();

    String getAnalyticsErrorMessage();
}
