/*
 * Opens other apps and web pages through intents on behalf of the caller's context. Several
 * methods ask the package manager which activities can handle a view intent and pin the intent to
 * a preferred package when that package is among them; otherwise the intent stays implicit and the
 * system chooses. Other methods check whether a package is installed with getPackageInfo and fall
 * back to a web address when it is not. Some methods also send an analytics event before
 * launching.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import be.solrirel.villobrussels.library.R;

import java.util.List;
import java.util.Locale;

public class ExternalIntents {

    /**
     * Goes through openMapsIntent, so every URI opened here gets the same preference for the maps
     * package.
     */
    private static void openUri(Context context, String uri) {
        openMapsIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static void openMapsIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents in the default
        // category, which are the ones startActivity could pick.
        List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (availableResolveInfos != null) {
            boolean hasMapsForIntent = false;
            for (ResolveInfo info : availableResolveInfos) {
                if ("com.google.android.apps.maps".equals(info.activityInfo.packageName)) {
                    hasMapsForIntent = true;
                    break;
                }
            }

            // Pinning the package sends the intent straight to that app. If the package is absent,
            // the intent stays implicit; if no activity at all can handle it, startActivity throws
            // ActivityNotFoundException.
            if (hasMapsForIntent) {
                intent.setPackage("com.google.android.apps.maps");
            }
        }

        context.startActivity(intent);
    }

    /**
     * Starts the dial screen only when some activity can handle ACTION_DIAL; otherwise it shows an
     * error toast instead of throwing.
     */
    public static void dial(Context context, Uri telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);

        List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (availableResolveInfos != null && availableResolveInfos.size() > 0) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.error_no_dialer, Toast.LENGTH_LONG).show();
        }
    }

    public static void openAppOrStore(Context context, String appPackageName) {
        // The launch intent is fetched first and is replaced by a store-page view intent when the
        // package is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if(!isPackageInstalled(context, appPackageName)){
            // App not installed, go to play store
            String playStorePackageName = "com.android.vending";
            // When the store app is among the handlers, the page is pinned to it; otherwise any
            // activity that handles the web address may open it.
            intent=new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", appPackageName)));

            final List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (availableResolveInfos != null) {
                boolean hasPlayStoreForIntent = false;
                for (final ResolveInfo info : availableResolveInfos) {
                    if (playStorePackageName.equals(info.activityInfo.packageName)) {
                        hasPlayStoreForIntent = true;
                        break;
                    }
                }

                if (hasPlayStoreForIntent) {
                    intent.setPackage(playStorePackageName);
                }
            }

        }
        context.startActivity(intent);
    }

    public static void openDirections(Context context, String address, String name, String directionMode) {
        // The address becomes the destination with the name in parentheses after it, and
        // directionMode fills the dirflg parameter. The values are inserted as given, and the URI
        // then goes through openUri to the maps preference.
        openUri(context, String.format(Locale.US, "http://maps.google.com/maps?f=d&daddr=%1$s(%2$s)&dirflg=%3$s", address, name, directionMode));
    }

    public static String getPlayStoreUrl(String packageName) {
        return String.format("https://play.google.com/store/apps/details?id=%s", packageName);
    }

    /**
     * Returns true only when getPackageInfo returns info for the store package. A missing package
     * throws NameNotFoundException, which prints a stack trace and leaves the result false.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        boolean isInstalled = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            if (info != null) {
                Logger.logError(info.toString());
            }
            if (info != null && "com.android.vending".equals(info.packageName)) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInstalled;
    }

    /**
     * Parses the same web address that getPlayStoreUrl builds.
     */
    public static Uri getPlayStoreUri(String packageName) {
        return Uri.parse(getPlayStoreUrl(packageName));
    }

    /**
     * Uses the same store-pinning steps as openAppOrStore, but for a fixed package and without
     * checking whether it is installed.
     */
    public static void openOwnPlayStore(Context context) {
        String appPackageName = "be.solrirel.villobrussels";
        String playStorePackageName = "com.android.vending";
        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", appPackageName)));

        final List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (availableResolveInfos != null) {
            boolean hasPlayStoreForIntent = false;
            for (final ResolveInfo info : availableResolveInfos) {
                if (playStorePackageName.equals(info.activityInfo.packageName)) {
                    hasPlayStoreForIntent = true;
                    break;
                }
            }

            if (hasPlayStoreForIntent) {
                intent.setPackage(playStorePackageName);
            }
        }

        context.startActivity(intent);
    }

    public static void openFacebookPage(Context context, String facebookPageId) {
        try {
            // This line throws when the app is absent. The catch covers the startActivity call
            // below as well, so a failed app-scheme launch also falls back to the web page.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebookPageId)));
        } catch (Exception ignored) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookPageId)));
        }
    }

    /**
     * The result depends only on whether getPackageInfo throws; the GET_ACTIVITIES flag does not
     * affect it.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openStib(Context context) {
        Intent intent;
        // Tries the first package, then the second, and otherwise opens the store page for the
        // first package. Each branch sends its own analytics event before the intent is built.
        if (isPackageInstalled(context, "be.digitalia.stib")) {
            Analytics.sendEvent(context,R.string.analytics_category_action,R.string.analytics_action_launch_app,R.string.analytics_label_brussels_transport);
            intent = context.getPackageManager().getLaunchIntentForPackage("be.digitalia.stib");
        } else if (isPackageInstalled(context, "be.stib")) {
            Analytics.sendEvent(context,R.string.analytics_category_action,R.string.analytics_action_launch_app,R.string.analytics_label_stib);
            intent = context.getPackageManager().getLaunchIntentForPackage("be.stib");
        } else {
            Analytics.sendEvent(context,R.string.analytics_category_action,R.string.analytics_action_launch_playstore,R.string.analytics_label_brussels_transport);
            String playStorePackageName = "com.android.vending";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", "be.digitalia.stib")));

            final List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (availableResolveInfos != null) {
                boolean hasPlayStoreForIntent = false;
                for (final ResolveInfo info : availableResolveInfos) {
                    if (playStorePackageName.equals(info.activityInfo.packageName)) {
                        hasPlayStoreForIntent = true;
                        break;
                    }
                }

                if (hasPlayStoreForIntent) {
                    intent.setPackage(playStorePackageName);
                }
            }
        }
        context.startActivity(intent);
    }

    public static void openTwitterProfile(Context context, String twitterUsername) {
        Intent intent;
        try {
            // Here only getPackageInfo is inside the try, because startActivity comes after the
            // block. A failed app-scheme launch therefore throws to the caller, and only that
            // intent gets FLAG_ACTIVITY_NEW_TASK.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterUsername));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception ignored) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterUsername));
        }
        context.startActivity(intent);
    }

    public static void openLinkedInProfile(Context context, String linkedinUsername) {
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            // Both branches build the same web address; they differ only in the
            // FLAG_ACTIVITY_NEW_TASK added when the package is installed.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/" + linkedinUsername));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception ignored) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/" + linkedinUsername));
        }
        context.startActivity(intent);
    }

    /**
     * Unlike openMapsIntent, this starts the intent only when the maps package can handle it and
     * shows a toast otherwise. When the query returns null it does nothing.
     */
    public static void openStreetView(@NonNull Context context, String streetView) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(streetView));
        final List<ResolveInfo> availableResolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (availableResolveInfos != null) {
            boolean hasMapsForIntent = false;
            for (final ResolveInfo info : availableResolveInfos) {
                if ("com.google.android.apps.maps".equals(info.activityInfo.packageName)) {
                    hasMapsForIntent = true;
                    break;
                }
            }
            if (hasMapsForIntent) {
                intent.setPackage("com.google.android.apps.maps");
                context.startActivity(intent);
            } else
                Toast.makeText(context, context.getString(R.string.error_streetview), Toast.LENGTH_SHORT).show();
        }
    }
}
