/*
 * Tests watching a station. The watch button opens a period dialog, and accepting a period
 * schedules a periodic android-job request tagged with the record id. Running that job posts a
 * notification with the station's availability, and the notification's Stop action cancels the
 * job. Jobs are run directly through JobProxy.Common, as the platform job service would run them,
 * and notifications are looked up by title through the shadow notification manager. Because
 * scheduled jobs survive the test application, every test cancels them afterwards.
 */
package be.solrirel.villobrussels;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import be.solrirel.villobrussels.activity.StationDetailActivity;

import static be.solrirel.villobrussels.StationDetailActivityTest.OPEN_BONUS;
import static be.solrirel.villobrussels.StationDetailActivityTest.fetch;
import static be.solrirel.villobrussels.StationDetailActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchingTest extends AppRun {
    static final String NAME = "PLACE DES TISSERANDS\nWEVERSPLEIN";

    @After
    public void cancelJobs() {
        JobManager.instance().cancelAll(); // the job manager outlives the test's application
    }

    /** Drags the period bar to the given minutes as a finger would. */
    static void drag(SeekBar bar, int minutes) {
        // The drag maps minutes to an x position proportionally across the bar's track. For
        // example, with 20 px padding on each side, a width of 1040 and a max of 60, 30 minutes
        // gives 20 + 1000 × 30 / 60 = 520.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * minutes / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // The down, move and up events all share one time and one x, at mid-height. The SeekBar
        // sets its progress from that x, just as it would for a real tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
        idle();
    }

    /** Opens the period dialog from the watch button and accepts the given period. */
    static Dialog watch(StationDetailActivity activity, int minutes) {
        activity.findViewById(R.id.villo_watch).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drag((SeekBar) dialog.findViewById(R.id.period_minute_seekBar), minutes);
        dialog.findViewById(R.id.button_ok).performClick();
        idle();
        return dialog;
    }

    /** Runs the station's job the way android-job's platform service does. */
    static Job.Result runJob() {
        // iterator().next() throws if no request has this tag, so a station must be watched before
        // this runs.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(OPEN_BONUS).iterator().next();
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        // The job executes synchronously in this call, and its Result is returned.
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Titles are compared as strings, because the extra is a CharSequence and may be
            // styled text.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        // A missing notification fails the test here, so calling notification for its side effect
        // alone works as an assertion.
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void watchPostsAvailabilityAndStopsFromTheNotification() throws Exception {
        StationDetailActivity activity = open(fetch(OPEN_BONUS));
        Button watchButton = (Button) activity.findViewById(R.id.villo_watch);
        assertEquals("Watch", watchButton.getText().toString());
        watchButton.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.period_minute_seekBar);
        drag(bar, 10);
        // 10 minutes is below the 15-minute minimum named in the title, so OK stays disabled.
        assertFalse(dialog.findViewById(R.id.button_ok).isEnabled());
        drag(bar, 30);
        assertEquals("Check the station every 30 min (15 min at least)",
                ((TextView) dialog.findViewById(R.id.period_title_textview)).getText().toString());
        assertTrue(dialog.findViewById(R.id.button_ok).isEnabled());
        dialog.findViewById(R.id.button_ok).performClick();
        idle();

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(OPEN_BONUS);
        assertEquals(1, jobs.size());
        // A 30-minute period is stored as a 1,800,000 ms interval.
        assertEquals(30 * 60 * 1000L, jobs.iterator().next().getIntervalMs());
        assertEquals("Stop watching", watchButton.getText().toString());

        assertEquals(Job.Result.SUCCESS, runJob());
        Notification availability = notification(NAME);
        assertEquals("9 bikes 15 free stands", String.valueOf(availability.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Stop", availability.actions[0].title.toString());

        // Sending the Stop action's PendingIntent cancels the job, posts a "Stopped watching"
        // notification and switches the open screen's button back to Watch.
        availability.actions[0].actionIntent.send();
        idle();
        assertTrue(JobManager.instance().getAllJobRequestsForTag(OPEN_BONUS).isEmpty());
        notification("Stopped watching " + NAME);
        assertEquals("Watch", watchButton.getText().toString());
    }

    @Test
    public void failedFetchNotifiesAndTheButtonStops() throws Exception {
        StationDetailActivity activity = open(fetch(OPEN_BONUS));
        watch(activity, 15);
        // Port 1 on the loopback address is given as an unreachable API, so the job fails. The
        // finally block restores the server URL for later tests.
        System.setProperty("villo.api.url", "http://127.0.0.1:1/");
        try {
            assertEquals(Job.Result.FAILURE, runJob());
        } finally {
            System.setProperty("villo.api.url", server.baseUrl());
        }
        notification("Watching " + NAME + " failed");

        // After the failure, the button still acts as a stop button: tapping it cancels the job
        // and posts the stopped notification.
        activity.findViewById(R.id.villo_watch).performClick();
        idle();
        assertTrue(JobManager.instance().getAllJobRequestsForTag(OPEN_BONUS).isEmpty());
        notification("Stopped watching " + NAME);
        assertEquals("Watch", ((Button) activity.findViewById(R.id.villo_watch)).getText().toString());
    }
}
