/*
 * Builds and posts the station-monitoring notifications: availability updates, errors and stop
 * notices, each keyed by a job id. Every public show method first posts a group summary, then
 * builds from one of two builders. Those builders share the channel id, group key, category and
 * the static wearable extender. Posting goes through a lazily cached NotificationManagerCompat.
 * createChannel has to run before posting on O and later, since every builder targets that one
 * channel id.
 */
package be.solrirel.villobrussels.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.filter.StatusMessage;
import be.solrirel.villobrussels.job.JobsReceiver;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

/**
 * Helper to display Notifications
 */
public class NotificationHelper {

    /**
     * Cached on first use by getNotificationManager, so the context of the first call is the one
     * used for the service lookup.
     */
    private static NotificationManager notificationManager = null;
    /**
     * One wearable extender shared by every notification. Both builder methods set its bitmap again
     * before each use.
     */
    private static NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setContentIcon(R.drawable.ic_notif);
    /**
     * Created from the first context seen by getCompatManager and reused for every notify call.
     */
    private static NotificationManagerCompat compatManager = null;


    /**
     * Does nothing below O. On O and later it creates the alert channel only when no channel with
     * that id exists yet, so calls after the first change nothing.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            NotificationManager notificationMng = getNotificationManager(context);
            // The null check covers getSystemService returning null. The lookup by id skips
            // creation when the channel already exists.
            if (notificationMng != null && notificationMng.getNotificationChannel("be.solrirel.villobrussels.CHANNEL_ALERT") == null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel("be.solrirel.villobrussels.CHANNEL_ALERT", context.getString(R.string.label_channel_alert),
                                                NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(context.getString(R.string.label_channel_alert));
                notificationMng.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Show an error notification for the given StatusMessage
     *
     * @param context
     * @param statusMessage the StatusMessage to display in the notification
     * @param jobParams     Params of the Job linked to the Notification
     * @param stationName   StationName linked to the Notification
     */
    public static void showErrorNotification(Context context, StatusMessage statusMessage, Job.Params jobParams,
                                             String stationName) {
        // The summary goes out before the child notification so that the group summary is present
        // when a grouped notification appears.
        showSummaryNotification(context);
        NotificationCompat.Builder builder = createBaseBuilder(context);
        // Uses the base builder, whose accent is the fixed red color resource, unlike availability
        // notifications, which take the theme color.
        builder.setContentTitle(context.getString(R.string.notif_surveillance_error, stationName)).setContentText(
                statusMessage.getMessage());
        // Posted under the id taken from jobParams. A later notify with the same id replaces this
        // notification.
        getCompatManager(context).notify(jobParams.getId(), builder.build());
    }

    /**
     * Show a notification for the given Villo
     *
     * @param context
     * @param villo   the Villo to display in the notification
     * @param jobParams Params of the Job linked to the notification
     */
    public static void showAvailabilityNotification(Context context, Record villo,
                                                    Job.Params jobParams) {
        showSummaryNotification(context);
        Villo recordFields = villo.getFields();
        // Two plural strings are joined by a newline for the expanded BigTextStyle text. The next
        // variable joins the same strings with a space for the collapsed line. Each count is
        // passed twice: once to pick the plural form and once as the format argument. For example,
        // 1 bike and 3 stands pick the singular and plural forms respectively.
        String notificationStringLines =
                context.getResources()
                        .getQuantityString(R.plurals.villo_available, recordFields.getAvailable_bikes(),
                                           recordFields.getAvailable_bikes())
                        + '\n' + context.getResources().getQuantityString(
                        R.plurals.stand_available, recordFields.getAvailable_bike_stands(),
                        recordFields.getAvailable_bike_stands());
        String notificationString =
                context.getResources()
                        .getQuantityString(R.plurals.villo_available, recordFields.getAvailable_bikes(),
                                           recordFields.getAvailable_bikes())
                        + ' '
                        + context.getResources().getQuantityString(
                        R.plurals.stand_available, recordFields.getAvailable_bike_stands(),
                        recordFields.getAvailable_bike_stands());
        NotificationCompat.Builder builder = createThemedBuilder(context);
        builder.setContentTitle(context.getString(R.string.notif_surveillance_run, recordFields.getName())).setContentText(
                notificationString).setStyle(
                new NotificationCompat.BigTextStyle().bigText(notificationStringLines));
        // A tap builds a back stack with MainActivity beneath StationDetailActivity, so Back from
        // the detail screen lands on the main screen.
        Intent detailIntent = new Intent(context, MainActivity.class);
        // The record id as data makes this intent differ per station.
        detailIntent.setData(Uri.parse(villo.getRecordid()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stackBuilder.addNextIntent(StationDetailActivity.createIntent(context, villo));
        // FLAG_CANCEL_CURRENT cancels a matching existing PendingIntent before creating this one,
        // so a tap never carries stale extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        int actionIconId = android.R.drawable.ic_menu_close_clear_cancel;
        builder.setContentIntent(pendingIntent);
        Intent cancelIntent = new Intent(context, JobsReceiver.class);
        cancelIntent.setData(Uri.parse("custom://" + villo.getRecordid()));
        cancelIntent.putExtra("ARG_DATA_KEY", villo.getRecordid());
        cancelIntent.putExtra("ARG_DATA_NAME", recordFields.getName());
        PendingIntent hideNotificationPendingIntent = PendingIntent
                .getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.addAction(actionIconId, context.getString(R.string.notif_action_stop),
                  hideNotificationPendingIntent);
        // Posted under the same job id as that job's error notification, so whichever comes later
        // replaces the earlier one.
        getCompatManager(context).notify(jobParams.getId(), builder.build());
    }

    /**
     * Show the associated notification when job stopped
     *
     * @param context
     * @param request
     * @param stationName station name linked to the job
     */
    public static void showStopNotification(Context context, JobRequest request, String stationName) {
        showSummaryNotification(context);
        String contentString =
                context.getString(R.string.notif_surveillance_stop, stationName);
        NotificationCompat.Builder builder = createBaseBuilder(context);
        builder.setContentTitle(contentString);
        // Keyed by the request's job id rather than Job.Params.
        getCompatManager(context).notify(request.getJobId(), builder.build());
    }


    //---------------------------- private methods ---------------------------------------------//
    private static NotificationManagerCompat getCompatManager(Context context) {
        // Created once from the first context passed in and then reused.
        if (compatManager == null) {
            compatManager = NotificationManagerCompat.from(context);
        }
        return compatManager;
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * Decodes the wear background on every call and stores it on the shared extender before extend
     * applies it to this builder. The accent color is the fixed red color resource.
     */
    private static NotificationCompat.Builder createBaseBuilder(Context context) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.wear_background);
        // The extender is static and shared, so its background must be set here before extend,
        // which applies its current settings to this builder.
        wearableExtender.setBackground(background);
        // PRIORITY_LOW affects devices before O. On O and later, the channel's IMPORTANCE_DEFAULT
        // governs instead.
        return new NotificationCompat.Builder(context, "be.solrirel.villobrussels.CHANNEL_ALERT")
                .setSmallIcon(R.drawable.ic_notif).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setCategory(
                        NotificationCompat.CATEGORY_TRANSPORT).setPriority(NotificationCompat.PRIORITY_LOW).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setColor(
                        ContextCompat.getColor(context, R.color.red_villo))
                .setGroup("KEY_NOTIFICATION_GROUP").extend(wearableExtender);
    }

    /**
     * Same as createBaseBuilder, except that the accent color is resolved from the theme's
     * colorPrimary instead of the fixed red.
     */
    private static NotificationCompat.Builder createThemedBuilder(Context context) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.wear_background);
        wearableExtender.setBackground(background);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        return new NotificationCompat.Builder(context, "be.solrirel.villobrussels.CHANNEL_ALERT")
                .setSmallIcon(R.drawable.ic_notif).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setCategory(
                        NotificationCompat.CATEGORY_TRANSPORT).setPriority(NotificationCompat.PRIORITY_LOW).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setColor(
                        color)
                .setGroup("KEY_NOTIFICATION_GROUP").extend(wearableExtender);
    }

    private static void showSummaryNotification(Context context) {
        // The test is strictly greater than N, so the summary is posted only from N_MR1 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // Create the summary notification for the notification group
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            NotificationCompat.Builder summaryNotification =
                    new NotificationCompat.Builder(context, "be.solrirel.villobrussels.CHANNEL_ALERT").setColor(
                            color).setContentTitle(context.getString(R.string.app_name))
                            .setSmallIcon(R.drawable.ic_notif).setGroupSummary(true)
                            .setGroup("KEY_NOTIFICATION_GROUP");
            // The fixed id 0 makes each call replace the single summary instead of adding another.
            // A job notification posted with id 0 would share this slot.
            getCompatManager(context).notify(0, summaryNotification.build());
        }
    }

}
