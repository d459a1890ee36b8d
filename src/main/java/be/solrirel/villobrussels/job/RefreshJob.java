/*
 * Background job that polls one station and turns the result into a notification. schedule stores
 * the station's record id and name in the job extras and tags the periodic request with that
 * record id, which is what lets a receiver cancel it by key. Each run reads those extras back and
 * asks the records API for that single record. It then shows either an availability notification
 * or an error notification, and returns SUCCESS or FAILURE to the job manager.
 */
package be.solrirel.villobrussels.job;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.filter.StatusMessage;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.Logger;
import be.solrirel.villobrussels.notification.NotificationHelper;

import retrofit2.Response;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

public class RefreshJob extends Job {

    public static final String TAG = RefreshJob.class.getCanonicalName();

    private Result performRefresh() {

        PersistableBundleCompat bundle = getParams().getExtras();
        String key = bundle.getString("ARG_DATA_KEY", null);
        String name = bundle.getString("ARG_DATA_NAME", null);
        Logger.logError("JOB " + key);
        // A missing key ends the run as a failure without any notification or analytics event.
        if (key == null) return Result.FAILURE;

        try {
            // execute() blocks until the response arrives, and any exception it throws, such as a
            // network error, lands in the catch below.
            Response<ResponseOpenData> responseApiRequest
                    = ApiFactory.createApi(getContext()).searchStations("recordid:" + key).execute();

            Logger.logError("JOB " + responseApiRequest.isSuccessful());
            if (responseApiRequest.isSuccessful()) {
                ResponseOpenData responseOpenData = responseApiRequest.body();
                if (responseOpenData != null) {
                    // Only the first record is used, since the query names a single record id. An
                    // empty list makes get(0) throw, and the catch reports that as a failure.
                    Record record = responseOpenData.getRecords().get(0);

                    Analytics.sendEvent(getContext(), R.string.analytics_category_network, R.string.analytics_network_name_watching_refresh);
                    NotificationHelper.showAvailabilityNotification(getContext().getApplicationContext(), record, getParams());

                    return Result.SUCCESS;
                } else {
                    // A successful HTTP response with no body is reported like an HTTP error,
                    // using the response code and message.
                    StatusMessage statusMessage = new StatusMessage(getContext(), getContext().getString(R.string.error_network, responseApiRequest.code(), responseApiRequest.message()));
                    //noinspection WrongThread
                    NotificationHelper.showErrorNotification(getContext().getApplicationContext(), statusMessage, getParams(), name);
                    Analytics.sendEvent(getContext(), R.string.analytics_category_network, R.string.analytics_network_name_watching_fail);
                    return Result.FAILURE;
                }
            } else {
                StatusMessage statusMessage = new StatusMessage(getContext(), getContext().getString(R.string.error_network, responseApiRequest.code(), responseApiRequest.message()));
                NotificationHelper.showErrorNotification(getContext().getApplicationContext(), statusMessage, getParams(), name);
                Analytics.sendEvent(getContext(), R.string.analytics_category_network, R.string.analytics_network_name_watching_fail);
                return Result.FAILURE;
            }
        } catch (Exception e) {
            // Here the error text is the exception's own localized message rather than an HTTP
            // code.
            StatusMessage statusMessage = new StatusMessage(getContext(), e.getLocalizedMessage());
            NotificationHelper.showErrorNotification(getContext().getApplicationContext(), statusMessage, getParams(), name);
            Analytics.sendEvent(getContext(), R.string.analytics_category_network, R.string.analytics_network_name_watching_fail);
            return Result.FAILURE;
        }
    }

    @Override
    protected Result onRunJob(Params params) {
        return performRefresh();
    }


    /**
     * Each call adds a new periodic request for the record, tagged with its record id. With
     * setUpdateCurrent(false), an existing request for the same tag is kept rather than replaced.
     * minutes is converted to milliseconds, so 30 gives 1,800,000.
     */
    public static void schedule(Record record, int minutes) {

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("ARG_DATA_KEY", record.getRecordid());
        bundle.putString("ARG_DATA_NAME", record.getFields().getName());

        new JobRequest.Builder(record.getRecordid())
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setPeriodic(TimeUnit.MINUTES.toMillis(minutes))
                .setUpdateCurrent(false)
                .setExtras(bundle)
                .build().schedule();
    }

}
