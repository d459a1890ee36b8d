/*
 * Plays the watch's side of the phone–watch link and checks what application start sets up.
 * fromWatch gives a message to ListenerService and, if that starts WearService, runs the service
 * until it stops itself. Answers are then read back from Wearable's recorded data items and from
 * the activities the app started. The other tests drive MainActivity's wear node check with a fake
 * node, and confirm the notification channel, the job creator and the analytics hits. Favourite
 * ids and the analytics assertions come from SettingsAndDrawerTest.
 */
package be.solrirel.villobrussels;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.job.RefreshJob;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.service.ListenerService;
import be.solrirel.villobrussels.service.WearService;

import static be.solrirel.villobrussels.SettingsAndDrawerTest.ST17;
import static be.solrirel.villobrussels.SettingsAndDrawerTest.ST21;
import static be.solrirel.villobrussels.SettingsAndDrawerTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch link (the test plays the watch; no watch is connected) and the application's start. */
@RunWith(RobolectricTestRunner.class)
public class WearAndBackgroundTest extends AppRun {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The watch sends a message; WearService, if started, runs as Android runs it, on its worker thread. */
    static void fromWatch(final String path, final String data) throws Exception {
        ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
        listener.onMessageReceived(new MessageEvent() {
            public String getPath() { return path; }
            // getBytes uses the platform default charset.
            public byte[] getData() { return data.getBytes(); }
        });
        // Only some messages start WearService. For the others no service intent is queued, and
        // the service step is skipped.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null) {
            WearService service = Robolectric.buildService(WearService.class, started).create().startCommand(0, 1).get();
            // The service has finished once it has stopped itself, so the wait polls for that
            // rather than for any single result.
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
        idle();
    }

    static DataMap lastDataItem(String path) {
        List<PutDataRequest> items = Wearable.getPutDataItems();
        // The newest item is the answer to the latest message. With no items at all, the index is
        // -1 and get throws.
        PutDataRequest item = items.get(items.size() - 1);
        assertEquals(path, item.getUri().getPath());
        return item.getDataMap();
    }

    @Test
    public void watchMessagesAreAnswered() throws Exception {
        fromWatch("/update_demand_favorites", "");
        // With no favourites stored, the watch gets an error item carrying the no_favorite
        // message.
        assertEquals(app().getString(R.string.no_favorite), lastDataItem("/error").getString("EXTRA_ERROR_MESSAGE"));
        SettingsAndDrawerTest.storeFavorites(ST17, ST21);
        fromWatch("/update_demand_favorites", "");
        // The favourites answer is a query that joins "recordid:" terms with OR, in the stored
        // order.
        assertEquals("recordid:" + ST17 + " OR recordid:" + ST21, lastDataItem("/favorites").getString("EXTRA_FAVORITE_RECORDS_PARAM"));

        fromWatch("/detail", ST21);
        // The detail message starts two activities, detail first and then main.
        // getNextStartedActivity returns them in that order.
        Intent detail = shadowOf(app()).getNextStartedActivity(), main = shadowOf(app()).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName() + " " + ST21, detail.getComponent().getClassName() + " " + ((Record) detail.getParcelableExtra("ARG_VILLO")).getRecordid());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        fromWatch("/navigation_walk", "http://maps.google.com/maps?daddr=50.8472,4.3531&dirflg=w");
        Intent walk = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?daddr=50.8472,4.3531&dirflg=w", walk.getAction() + " " + walk.getDataString());
        // The walk intent is started from outside an activity, so it carries the new-task flag.
        assertTrue((walk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Counting data items now lets the test prove that the theme and unknown messages put no
        // new items.
        int items = Wearable.getPutDataItems().size();
        fromWatch("/update_theme", "");
        SettingsAndDrawerTest.assertSent("Wear theme/null"); // its only trace with no watch to answer
        fromWatch("/unknown", "");
        // An unknown path starts no activity and sends no answer.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(items, Wearable.getPutDataItems().size());
    }

    @Test
    public void installPromptShowsOnlyForAWatchWithoutTheApp() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        String prompt = "The app is not installed on your watch ";
        assertNull(find(main.getWindow().getDecorView(), TextView.class, prompt + "Watch "));
        Node watch = new Node() {
            public String getId() { return "node-1"; }
            public String getDisplayName() { return "Watch"; }
        };
        // checkWearNodes is called reflectively with a single fake node, as if a watch without the
        // app were connected.
        ReflectionHelpers.callInstanceMethod(main, "checkWearNodes", ReflectionHelpers.ClassParameter.from(List.class, Collections.singletonList(watch)));
        idle();
        assertNotNull(find(main.getWindow().getDecorView(), TextView.class, prompt + "Watch "));
        find(main.getWindow().getDecorView(), TextView.class, main.getString(R.string.install)).performClick();
        idle();
        // With no real watch connection, the install request fails and the wear error toast
        // appears.
        assertEquals(main.getString(R.string.wear_error_request_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPreparesTheAppAndAnalyticsHitsReachTheTracker() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Application start creates exactly one notification channel, the alert channel checked
        // next.
        assertEquals(1, notifications.getNotificationChannels().size());
        assertNotNull(notifications.getNotificationChannel("be.solrirel.villobrussels.CHANNEL_ALERT"));
        Object creators = ReflectionHelpers.callInstanceMethod(JobManager.instance(), "getJobCreatorHolder");
        // The job creator holder is reached reflectively. Any tag, here "x", yields a RefreshJob.
        assertTrue(ReflectionHelpers.callInstanceMethod(creators, "createJob", ReflectionHelpers.ClassParameter.from(String.class, "x")) instanceof RefreshJob);

        MainActivity main = launch(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The expected hits are the two screens viewed, Nearby and Favorites, followed by the
        // refresh action from the action bar.
        SettingsAndDrawerTest.assertSent("Nearby", "Favorites", "Refresh/Action bar");
    }
}
