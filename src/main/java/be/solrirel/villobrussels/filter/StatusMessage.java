/*
 * Wraps a user-facing status text and, once at construction, derives a theme-tinted icon and an
 * analytics label from it. Both are derived by comparing the text against localized strings.
 * Nothing changes them afterwards, since there are no setters. The message must be assigned before
 * either resolver runs, because both read it through getMessage.
 */
package be.solrirel.villobrussels.filter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import be.solrirel.villobrussels.R;

public class StatusMessage {

    private String message;
    private Drawable icon;
    private String analyticsLabel;

    public StatusMessage(Context context, String msg) {
        message = msg;
        // The icon resolver calls contains on the message unless an earlier check matched, so a
        // null msg throws NullPointerException here.
        icon = resolveIcon(context);
        analyticsLabel = resolveAnalyticsLabel(context);
    }

    /**
     * Resolves the icon matching the message, tinted with the primary color.
     *
     * @param context
     * @return the tinted icon
     */
    private Drawable resolveIcon(Context context) {
        //Generate icon theming with primaryColor
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed until data holds the final color value of
        // colorPrimary in the current theme.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        //Linked drawable based on the message
        Drawable drawable = ContextCompat.getDrawable(context,
                                  context.getString(R.string.no_favorite).equals(getMessage())
                                          ? R.drawable.ic_not_favorite_48dp
                                          : (context.getString(R.string.no_location)
                                          .equals(getMessage())
                                             || getMessage().contains(
                                          context.getString(R.string.no_proximity,
                                                            ""))) ? R.drawable.ic_location_off_48dp
                                                                  : (context.getString(
                                                  R.string.error_no_connexion)
                                                  .equals(getMessage())) ? R.drawable.ic_wifi_off_48dp
                                                                         : R.drawable.ic_error_48dp);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Resolves the analytics label related to the status message, to collect the different
     * message types. Defaults to the message itself.
     *
     * @param context
     * @return the analytics label
     */
    private String resolveAnalyticsLabel(Context context) {
        int labelRes;
        // Checks run in order and the first match wins. The three exact-equality checks come
        // before the looser proximity check. That check matches any message that contains the
        // no_proximity template formatted with an empty argument.
        if (getMessage().equals(context.getString(R.string.no_location))) {
            labelRes = R.string.analytics_error_no_location;
        } else if (getMessage().equals(context.getString(R.string.error_no_connexion))) {
            labelRes = R.string.analytics_error_no_connexion;
        } else if (getMessage().equals(context.getString(R.string.no_favorite))) {
            labelRes = R.string.analytics_error_no_favorites;
        } else if (getMessage().contains(context.getString(R.string.no_proximity, ""))) {
            // This is the same contains test the icon resolver uses, so a message labelled
            // no_proximity here also gets the location-off icon.
            labelRes = R.string.analytics_error_no_proximity;
        } else {
            // Unrecognized messages are reported verbatim, so the analytics label is the message
            // text itself.
            return getMessage();
        }
        return context.getString(labelRes);
    }

    public String getMessage() {
        return message;
    }


    public Drawable getIcon() {
        return icon;
    }


    public String getAnalyticsLabel() {
        return analyticsLabel;
    }


}
