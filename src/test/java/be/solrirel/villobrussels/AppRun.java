/*
 * Prepares every Robolectric test of the app: a local open-data server whose base URL goes into
 * system properties, a reset of per-process singletons, the granted location permission and a
 * fixed last known GPS fix. The helpers then launch activities and pump the main looper, so tests
 * can wait for loader results and read the rows of a RecyclerView. The server lives for a whole
 * test class, while both @Before methods run before every test.
 */
package be.solrirel.villobrussels;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import be.solrirel.villobrussels.filter.FilterType;
import be.solrirel.villobrussels.fragment.FavoritesFragment;
import be.solrirel.villobrussels.fragment.NearbyFragment;
import be.solrirel.villobrussels.fragment.RecordListFragment;
import be.solrirel.villobrussels.notification.NotificationHelper;
import stubs.OpenDataServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every run of the app shares: the open data stand-in on this machine, the location
 * permission granted, the device placed at the Grand-Place, and waiting for the loaders.
 */
public abstract class AppRun {
    /**
     * The device's fixed position; placeDevice stamps it as the last known GPS fix before each
     * test.
     */
    public static final double LAT = 50.8467, LNG = 4.3525;
    protected static OpenDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once per class and shared by all its tests; its base URL is only
        // read after start returns.
        server = OpenDataServer.start(0);
        // Both keys are set in @BeforeClass, so they are in place before any test launches an
        // activity.
        System.setProperty("villo.api.url", server.baseUrl());
        System.setProperty("villo.staticmap.url", server.baseUrl() + "staticmap");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A new process for each test: Robolectric keeps one for the whole run, with the singletons
     * that a real process would start afresh (the tabs' fragments, the broadcast manager, the
     * notification manager).
     */
    @Before
    public void freshProcess() {
        // Nulling the cached instance makes the next getInstance build a new manager, so receivers
        // registered by an earlier test's activity are dropped.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "compatManager", null);
        // The fragment fields of these constants outlive any single test, so each one gets a newly
        // created fragment instead of one already attached to a finished activity.
        ReflectionHelpers.setField(FilterType.PROXIMITY, "fragment", NearbyFragment.newInstance());
        ReflectionHelpers.setField(FilterType.ALL, "fragment", RecordListFragment.newInstance());
        ReflectionHelpers.setField(FilterType.FAVORITE, "fragment", FavoritesFragment.newInstance());
    }

    @Before
    public void placeDevice() {
        // Sends android.util.Log output to the console while the tests run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        // The current time marks this fix as fresh; placeAt later stamps one second past it.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible; idle() then runs
        // work posted during those steps.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper, drawing frames as the screen would. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the loaders' background threads and the main looper run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15000 ms deadline. Each round sleeps 20 ms of real time for the worker threads, then
        // advances the main looper by 20 ms so their results get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The station list of the given tab or screen fragment. */
    protected static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the type; the fragment must already have its view, so call
        // this after the activity is set up.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        // Reached only when no attached fragment matches the type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the given view in each row the list shows. */
    protected static List<String> rowTexts(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        // Only rows that are laid out count as children, so a long adapter yields fewer texts than
        // items, in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(viewId);
            // The viewId must name a TextView in every row; otherwise the cast or the null lookup
            // throws.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
