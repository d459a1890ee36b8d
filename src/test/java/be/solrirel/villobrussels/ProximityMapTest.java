/*
 * Robolectric tests for the proximity map screen. Each test opens ProximityMapActivity with an
 * intent that carries a location or a null one, and captures the GoogleMap through the nested map
 * fragment's getMapAsync. It then waits for an exact marker count before it drives the distance
 * menu, info windows, map style, favourites, refresh or the tutorial. The helpers share the
 * activity and map fields, so open must run before any helper that reads them, and each later open
 * replaces both. Preferences written during a test persist across reopens within that test, which
 * is how kept choices are checked.
 */
package be.solrirel.villobrussels;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.ProximityMapActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.fragment.ProximityMapFragment;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.FavoritesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProximityMapTest extends AppRun {
    private ProximityMapActivity activity;
    private GoogleMap map;

    /**
     * Runs before every test so the main and map tutorials stay hidden. commit writes
     * synchronously, so the flags are in place before any activity launches; only the tutorial
     * test removes SHOW_MAP_TUTO again.
     */
    @Before
    public void returningUser() {
        context().getSharedPreferences("USER_PREF", 0).edit()
                .putBoolean("SHOW_MAIN_TUTO", false).putBoolean("SHOW_MAP_TUTO", false).commit();
    }

    /**
     * The default preferences, where the chosen distance label is read back under
     * KEY_MAP_LABEL_VALUE.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Sets the shadow LocationManager's last known GPS fix; the no-location test passes null here.
     */
    private static void placeDevice(Location location) {
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs the main looper's tasks due within one second of simulated time, so delayed work such
     * as menu closing has finished before the next assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The map is not returned: the getMapAsync callback stores it in the map field, so the marker
     * helpers rely on that callback having run.
     */
    private void open(Intent intent) {
        activity = launch(ProximityMapActivity.class, intent);
        ProximityMapFragment fragment = (ProximityMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ProximityMapFragment.TAG);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fragment_map))
                .getMapAsync(googleMap -> map = googleMap);
    }

    /**
     * Uses the same ARG_LOCATION extra the main screen's map button puts on its intent; casting
     * null to Location selects this overload and sends a null location.
     */
    private void open(Location location) {
        open(new Intent(context(), ProximityMapActivity.class).putExtra("ARG_LOCATION", location));
    }

    /**
     * Matches the count exactly rather than as a minimum, so a reload to a smaller distance is
     * only seen as done once the old markers are gone.
     */
    private void waitForMarkers(int count) throws Exception {
        waitFor(() -> map.getMarkers().size() == count);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the first marker whose title contains the given part of a name; fails the test with
     * AssertionError when none does.
     */
    private Marker marker(String name) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().contains(name)) return marker;
        }
        throw new AssertionError("no marker " + name);
    }

    /**
     * Resolves a theme attribute to its colour value, so a button's tint can be compared with
     * colorAccent.
     */
    private int color(int attr) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * The menu keeps one exclusive choice: the selected button is the only one not clickable and
     * the only one tinted with the accent colour.
     */
    private void assertSelected(int selectedId) {
        for (int id : new int[]{R.id.fab_500_m, R.id.fab_1_km, R.id.fab_2_5_km, R.id.fab_5_km, R.id.fab_all}) {
            FloatingActionButton fab = (FloatingActionButton) view(id);
            assertEquals(id != selectedId, fab.isClickable());
            assertEquals(id == selectedId, fab.getBackgroundTintList().getDefaultColor() == color(R.attr.colorAccent));
        }
    }

    /**
     * A down and an up at the same point, 50 ms apart, in coordinates relative to the view, then
     * settle so the click's posted work runs.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Depth-first search of the view tree for the first TapTargetView; null when no tutorial
     * overlay is attached.
     */
    private static TapTargetView tutorial(View root) {
        if (root instanceof TapTargetView) return (TapTargetView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TapTargetView found = tutorial(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the tutorial step and taps its target, the given view. */
    private void tapTutorial(int targetId) throws Exception {
        // The overlay is attached later than the activity, so the wait finds it first and settle
        // lets its pending work run before it is tapped.
        waitFor(() -> tutorial(activity.getWindow().getDecorView()) != null);
        settle();
        View shown = tutorial(activity.getWindow().getDecorView()), target = view(targetId);
        // The tap goes to the overlay, which covers the target, so the target's centre is shifted
        // into overlay coordinates: an overlay at (0, 50) and a 100×100 target at (300, 500) give
        // a tap at (350, 500).
        int[] origin = new int[2], place = new int[2];
        shown.getLocationInWindow(origin);
        target.getLocationInWindow(place);
        tap(shown, place[0] - origin[0] + target.getWidth() / 2f, place[1] - origin[1] + target.getHeight() / 2f);
    }

    @Test
    public void mapButtonShowsStationsForChosenDistanceAndInfoWindowOpensDetail() throws Exception {
        // The map button's intent must carry the location MainActivity found, so the test waits
        // for provideLocation before clicking.
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> main.provideLocation() != null);
        main.findViewById(R.id.main_fab).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProximityMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LAT, ((Location) started.getParcelableExtra("ARG_LOCATION")).getLatitude(), 1e-9);
        open(started);

        // 1 km by default: 12 stations.
        waitForMarkers(12);
        assertSelected(R.id.fab_1_km);

        // The menu opens over a dimmed backdrop; picking 500 m reloads and closes it.
        view(R.id.main_distance_fab).performClick();
        settle();
        assertEquals(View.VISIBLE, view(R.id.fab_500_m).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.dimming_view).getVisibility());
        view(R.id.fab_500_m).performClick();
        waitForMarkers(6);
        assertEquals("500 m", prefs().getString("KEY_MAP_LABEL_VALUE", null));
        assertSelected(R.id.fab_500_m);
        // Lets the menu finish closing; a closed menu leaves its buttons INVISIBLE, not GONE.
        settle();
        assertEquals(View.INVISIBLE, view(R.id.fab_500_m).getVisibility());
        // A tap on the backdrop closes the menu too.
        view(R.id.main_distance_fab).performClick();
        settle();
        // A tap near the backdrop's corner, away from any menu button.
        tap(view(R.id.dimming_view), 10, 10);
        assertEquals(View.INVISIBLE, view(R.id.fab_1_km).getVisibility());

        // Info windows: an open bonus station, then a closed one.
        Marker open = marker("TISSERANDS");
        // performMarkerClick opens that marker's info window, which getInfoWindowView then returns
        // for inspection.
        map.performMarkerClick(open);
        View info = map.getInfoWindowView();
        TextView title = info.findViewById(R.id.title);
        assertEquals("PLACE DES TISSERANDS\nWEVERSPLEIN", title.getText().toString());
        // Index 2 is the right-hand drawable: present for this station, absent after clicking the
        // closed one, read from the same title view.
        assertNotNull(title.getCompoundDrawables()[2]);
        assertEquals(" 70m away", ((TextView) info.findViewById(R.id.distance)).getText().toString());
        // The update age depends on the clock, so only its wording and shape are checked.
        assertTrue(((TextView) info.findViewById(R.id.villo_last_update)).getText().toString().matches("Updated \\d+ min ago"));
        assertEquals("9", ((TextView) info.findViewById(R.id.villo_available)).getText().toString());
        assertEquals("15", ((TextView) info.findViewById(R.id.parking_available)).getText().toString());
        map.performMarkerClick(marker("ORFEVRES"));
        assertNull(title.getCompoundDrawables()[2]);

        // Clicking the info window starts the detail screen with the station's Record as
        // ARG_VILLO.
        map.performInfoWindowClick(open);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4e710fed2c548e91b79dc6d433ad030c051e44d6",
                ((Record) detail.getParcelableExtra("ARG_VILLO")).getRecordid());
    }

    @Test
    public void mapTypeIsKeptAndMyLocationZoomsAroundTheUser() throws Exception {
        open(at(LAT, LNG));
        waitForMarkers(12);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // The style button toggles from normal to satellite and marks itself selected.
        view(R.id.map_style).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(view(R.id.map_style).isSelected());

        float zoom = map.getCameraPosition().zoom;
        // true means the my-location click was handled; the camera then zooms in by exactly two
        // levels and centres on the user's latitude.
        assertTrue(map.performMyLocationButtonClick());
        assertEquals(zoom + 2, map.getCameraPosition().zoom, 0.01);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);

        // A second open in the same test shows satellite again, so the map type is read back from
        // stored state.
        open(at(LAT, LNG));
        waitForMarkers(12);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(view(R.id.map_style).isSelected());
    }

    @Test
    public void favouritesButtonOnlyWithFavouritesAndRefreshFollowsTheDevice() throws Exception {
        open((Location) null);
        waitForMarkers(12);
        ViewGroup menu = (ViewGroup) view(R.id.distance_menu_fab);
        // Without favourites the menu holds six children.
        assertEquals(6, menu.getChildCount());
        ArrayList<Record> favourites = new ArrayList<>();
        // The records come from the detail intents the info windows start, so the stored
        // favourites are the same records the map shows.
        for (String name : new String[]{"TISSERANDS", "HOUBLON"}) {
            map.performInfoWindowClick(marker(name));
            favourites.add(shadowOf(activity).getNextStartedActivity().getParcelableExtra("ARG_VILLO"));
        }
        FavoritesStore.saveFavorites(context(), favourites);

        // Reopening reads the stored favourites and inserts a seventh child, the favourites
        // button, at index 5.
        open((Location) null);
        waitForMarkers(12);
        menu = (ViewGroup) view(R.id.distance_menu_fab);
        assertEquals(7, menu.getChildCount());
        View favouritesFab = menu.getChildAt(5);
        assertEquals("Favorites", favouritesFab.getContentDescription());
        favouritesFab.performClick();
        waitForMarkers(2);
        // Like the distance buttons, the chosen favourites button stops being clickable.
        assertFalse(favouritesFab.isClickable());

        // Refresh gets the new place of the device and reloads around it.
        view(R.id.fab_500_m).performClick();
        waitForMarkers(6);
        // The new fix is only placed on the shadow; the refresh item is what reads it and reloads,
        // leaving CARILLON as the one station within 500 m.
        placeDevice(at(50.8503, 4.3826));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> map.getMarkers().size() == 1 && marker("CARILLON") != null);
    }

    @Test
    public void withoutLocationOrStationsNearbyAllStationsShow() throws Exception {
        // No device fix and a null intent location: even with 500 m stored, all 40 stations show
        // with All selected, and the stored label stays 500 m.
        placeDevice(null);
        prefs().edit().putString("KEY_MAP_LABEL_VALUE", "500 m").commit();
        open((Location) null);
        waitForMarkers(40);
        assertSelected(R.id.fab_all);
        assertEquals("500 m", prefs().getString("KEY_MAP_LABEL_VALUE", null));

        // 7 km from the nearest station nothing lies within 500 m: the map falls back to all.
        placeDevice(at(50.80, 4.48));
        open(at(50.80, 4.48));
        waitForMarkers(40);
        // the device's own fix arrives too and asks for 500 m once more before falling back again
        waitFor(() -> !view(R.id.fab_all).isClickable());
        assertSelected(R.id.fab_all);
    }

    @Test
    public void mapTutorialRunsOnceAndEndsOnTwoAndAHalfKm() throws Exception {
        // Removing the flag makes the map tutorial run again on this open.
        context().getSharedPreferences("USER_PREF", 0).edit().remove("SHOW_MAP_TUTO").commit();
        open((Location) null);
        waitForMarkers(12);
        // The first step targets the distance menu button and opens the menu; the second picks 2.5
        // km, which loads 31 stations and stores its label.
        tapTutorial(R.id.main_distance_fab);
        assertEquals(View.VISIBLE, view(R.id.fab_2_5_km).getVisibility());
        tapTutorial(R.id.fab_2_5_km);
        waitForMarkers(31);
        assertEquals("2.5 km", prefs().getString("KEY_MAP_LABEL_VALUE", null));
        assertFalse(context().getSharedPreferences("USER_PREF", 0).getBoolean("SHOW_MAP_TUTO", true));

        // With SHOW_MAP_TUTO now false, a reopen shows no overlay even after settling.
        open((Location) null);
        waitForMarkers(31);
        settle();
        assertNull(tutorial(activity.getWindow().getDecorView()));
    }
}
