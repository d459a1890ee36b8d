/*
 * Stops watching a station when asked. A broadcast carrying a station key and name cancels every
 * scheduled job tagged with that key and shows a stop notification for each one. It then announces
 * the change with a single broadcast.
 */
package be.solrirel.villobrussels.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import be.solrirel.villobrussels.notification.NotificationHelper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;

public class JobsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            String key = intent.getExtras().getString("ARG_DATA_KEY", null);
            String name = intent.getExtras().getString("ARG_DATA_NAME", null);
            // Without a key nothing happens. The name may be null and is passed on as it is.
            if (key != null) {
                // Cancel every job watching this station, then tell listeners about it
                Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(key);
                if (!jobs.isEmpty()) {
                    for (JobRequest job : jobs) {
                        JobManager.instance().cancel(job.getJobId());
                        NotificationHelper.showStopNotification(context, job, name);
                    }
                    // Sent once after the loop, and only when at least one job was cancelled.
                    context.sendBroadcast(new Intent("INTENT_FILTER_JOB_UPDATE"));
                }
            }
        }
    }
}
