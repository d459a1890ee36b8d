/*
 * Launches MainActivity on a chosen tab (0 nearby, 1 all stations, 2 favourites) and checks,
 * against the served data, its theme, drawer, tab tints and titles, sorting, row colours, refresh
 * spinner, popup menus, undo snackbars, widget broadcasts, empty-list messages and the doubling
 * auto-refresh timer. start stores the controller and activity in fields that the helpers read,
 * and finish tears the activity down after every test. Reload detection compares list identity, so
 * it relies on the adapters receiving a new list object on each load.
 */
package be.solrirel.villobrussels;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.appwidget.FavoriteWidget;
import be.solrirel.villobrussels.fragment.FavoritesFragment;
import be.solrirel.villobrussels.fragment.NearbyFragment;
import be.solrirel.villobrussels.fragment.RecordListFragment;
import be.solrirel.villobrussels.fragment.TransportDialog;
import be.solrirel.villobrussels.library.TrackerProvider;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.FavoritesStore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    /**
     * Kept so that finish can end the activity and tests can drive its lifecycle (newIntent,
     * recreate); it stays null until start runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The tab fragments live in FilterType for the process: each test ends its activity. */
    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The index goes in as EXTRA_TAB_INDEX. The activity field is set here and read by fragment,
     * records, empty and the snackbar helpers.
     */
    private MainActivity start(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("EXTRA_TAB_INDEX", tab)).setup();
        idle();
        return activity = controller.get();
    }

    /**
     * Returns the first attached fragment of the type, or fails the test if there is none.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View page(Class<? extends Fragment> type) {
        return fragment(type).getView();
    }

    private List<Record> records(Class<? extends Fragment> type) {
        // Returns the adapter's own list object, so tests can tell a reload by reference
        // inequality.
        return ((StationAdapter) list(activity, type).getAdapter()).getRecords();
    }

    private String empty(Class<? extends Fragment> type) {
        return ((TextView) page(type).findViewById(R.id.empty)).getText().toString();
    }

    @Test
    public void launchOpensStoredThemeDrawerToolbarTabsAndMap() throws Exception {
        // commit() writes the value at once, so applyTheme already sees "3", which the assertion
        // below ties to Theme_GreyRed.
        prefs().putString("KEY_THEME", "3").commit();
        ((VilloBrusselsApplication) context()).applyTheme(); // as at the start of the app
        start(2);
        // A separate theme built from the expected style gives the colorPrimary the activity
        // should resolve.
        Resources.Theme greyRed = activity.getResources().newTheme();
        greyRed.applyStyle(R.style.Theme_GreyRed, true);
        assertEquals(color(greyRed, R.attr.colorPrimary), color(activity.getTheme(), R.attr.colorPrimary));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.label_favorites), toolbar.getTitle().toString());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs to record the state.
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerState[0] = state;
            }
        });
        navigationButton(toolbar).performClick(); // the drawer starts to slide in
        // The looper is not idled after the click, so the drawer is caught mid-animation in
        // SETTLING rather than open.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // The accent tint with SRC_IN marks the selected tab; at launch only tab 2 carries it, as
        // the loop checks with i == 2.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(color(activity.getTheme(), R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
        int[] icons = {R.drawable.ic_near_me_24dp, R.drawable.ic_all_24dp, R.drawable.ic_favorite_24dp};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            assertEquals(i == 2, tint.equals(tabs.getTabAt(i).getIcon().getColorFilter()));
        }
        tabs.getTabAt(0).select();
        idle();
        assertEquals(tint, tabs.getTabAt(0).getIcon().getColorFilter());
        // Selecting tab 0 resets the previously selected tab 2 to a white SRC_IN filter.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals(activity.getString(R.string.label_proximity), toolbar.getTitle().toString());

        // Brought back to the front with another tab asked for, as the widget does.
        controller.pause().stop().newIntent(new Intent().putExtra("EXTRA_TAB_INDEX", 1)).restart().resume();
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    private static int color(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at a colour resource yields the final
        // colour int in value.data.
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Takes the first ImageButton child, the navigation icon when no other image button
            // comes before it.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void nearbyListsStationsInRangeNearestFirst() throws Exception {
        start(0);
        final RecyclerView nearby = list(activity, NearbyFragment.class);
        waitFor(() -> nearby.getChildCount() > 0);
        // the 12 stations within the default 1000 m, nearest first
        assertEquals(asList("1", "2", "3", "4", "6", "5", "7", "8", "10", "9", "12", "11"), numbers(records(NearbyFragment.class)));
        // By the numbers list above, rows 1 to 4 hold stations "2", "3", "4" and "6".
        View first = nearby.getChildAt(0), noBikes = nearby.getChildAt(1), noStands = nearby.getChildAt(2);
        View old = nearby.getChildAt(3), closed = nearby.getChildAt(4);
        assertEquals("PLACE DES TISSERANDS\nWEVERSPLEIN", text(first, R.id.name));
        // The leading space is part of the distance text the row shows.
        assertEquals(" 70m away", text(first, R.id.distance));
        assertEquals("Updated 1 min ago", text(first, R.id.villo_last_update));
        assertEquals("9", text(first, R.id.villo_available));
        assertEquals("15", text(first, R.id.parking_available));
        int primary = color(activity.getTheme(), R.attr.colorPrimary);
        int red = activity.getColor(R.color.red_villo), enough = activity.getColor(R.color.availability_enough);
        assertEquals(primary, textColor(first, R.id.name));
        assertEquals(red, textColor(closed, R.id.name));
        assertEquals(enough, textColor(first, R.id.villo_available));
        assertEquals(red, textColor(noBikes, R.id.villo_available));
        assertEquals(red, textColor(noStands, R.id.parking_available));
        assertEquals(primary, textColor(first, R.id.villo_last_update));
        assertEquals(red, textColor(old, R.id.villo_last_update)); // 20 minutes old
        // The fast scroller is hidden on the short nearby list and shown on the full list, as
        // checked later.
        assertEquals(View.GONE, page(NearbyFragment.class).findViewById(R.id.fastscroller).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void launchListsAllStationsByName() throws Exception {
        start(1);
        final RecyclerView all = list(activity, RecordListFragment.class);
        waitFor(() -> all.getChildCount() > 0);
        // The adapter holds all 40 stations, while rowTexts sees only the rows laid out, so at
        // least three names are required to make the sort check meaningful.
        assertEquals(40, all.getAdapter().getItemCount());
        List<String> names = rowTexts(all, R.id.name), sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertTrue(names.size() >= 3);
        assertEquals(sorted, names);
        assertEquals(View.VISIBLE, page(RecordListFragment.class).findViewById(R.id.fastscroller).getVisibility());
    }

    @Test
    public void favouritesRefreshedSavedAndSortedBySetting() throws Exception {
        // The three favourites are read through the app's own client, so the saved copies match
        // what the app would store.
        List<Record> stored = stations("recordid:5abe41062269ac21951c01e777baddad231ffce7 OR recordid:1e7cae75427c454d2e766a2d5de9c34710b080d3 OR recordid:c5865c0b0ad8c28176d35cbf3d4f684fca5883ed");
        stored.get(1).getFields().setAvailable_bikes(99); // a stale copy of station 19
        FavoritesStore.saveFavorites(context(), new ArrayList<>(stored));
        prefs().putString("KEY_FAVORITES_SORT", "2").commit();
        // The saved copy says 99 bikes; after launch the store holds the served 10, so the
        // favourites were refreshed and written back.
        start(2);
        waitFor(() -> records(FavoritesFragment.class).size() == 3);
        // With sort value "2" the order is 19, 38, 14; switching to "1" below reverses it to 14,
        // 38, 19.
        assertEquals(asList("19", "38", "14"), numbers(records(FavoritesFragment.class)));
        assertEquals(10, FavoritesStore.loadFavorites(context()).get(1).getFields().getAvailable_bikes());
        prefs().putString("KEY_FAVORITES_SORT", "1").commit();
        // Sent through the LocalBroadcastManager that freshProcess reset, so only this activity's
        // receivers hear it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_REFRESH_FAVORITE_SORT"));
        final List<Record> before = records(FavoritesFragment.class);
        // The old list is captured first, so the wait ends only once the adapter holds a re-sorted
        // list.
        waitFor(() -> records(FavoritesFragment.class) != before);
        assertEquals(asList("14", "38", "19"), numbers(records(FavoritesFragment.class)));
    }

    @Test
    public void refreshSpinsGetsNewLocationAndReloadsEveryList() throws Exception {
        // One saved favourite keeps the favourites tab from being empty; contains uses equals, so
        // any empty tab list keeps the wait going.
        FavoritesStore.saveFavorites(context(), new ArrayList<>(stations("recordid:4e710fed2c548e91b79dc6d433ad030c051e44d6")));
        start(0);
        waitFor(() -> !lists().contains(Collections.<Record>emptyList()));
        final List<List<Record>> before = lists();
        final MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh);
        // The new fix must be set before the click, because the refresh reads the location when it
        // starts.
        placeAt(50.8450, 4.3547); // next to station 2, the same stations in range
        clickRefresh();
        // While loading, the refresh item gets an animated action view; clearing it back to null
        // marks the end of every reload.
        assertNotNull(refresh.getActionView().getAnimation());
        waitFor(() -> reloaded(before) && refresh.getActionView() == null);
        View top = list(activity, NearbyFragment.class).getChildAt(0);
        assertEquals("MARCHE AUX PLUMES\nVEDERMARKT", text(top, R.id.name));
        assertEquals(" 13m away", text(top, R.id.distance));

        final List<List<Record>> pulled = lists();
        placeAt(LAT, LNG);
        fragment(NearbyFragment.class).onRefresh(); // what the pull-to-refresh layout calls on release
        // Waiting for the spinner to appear first ensures the pull refresh has actually begun
        // before waiting for it to finish.
        waitFor(() -> refresh.getActionView() != null);
        waitFor(() -> reloaded(pulled) && refresh.getActionView() == null);
        assertEquals("1", numbers(records(NearbyFragment.class)).get(0));

        // recreate builds a new activity, so the menu item is looked up again from the new
        // toolbar.
        activity = controller.recreate().get(); // a rotation: the location comes back from the saved state
        idle();
        final MenuItem turned = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh);
        placeAt(50.8450, 4.3547);
        clickRefresh();
        // The same double literal was stored by placeAt, so exact equality holds when the value
        // reaches the activity unchanged.
        waitFor(() -> activity.provideLocation().getLatitude() == 50.8450 && turned.getActionView() == null);
    }

    private void clickRefresh() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
    }

    /**
     * Lists are collected in TABS order so that reloaded can compare them position by position.
     */
    private List<List<Record>> lists() {
        List<List<Record>> lists = new ArrayList<>();
        for (Class<? extends Fragment> type : TABS) {
            lists.add(records(type));
        }
        return lists;
    }

    /** Each tab's adapter holds a new list. */
    private boolean reloaded(List<List<Record>> before) {
        for (int i = 0; i < TABS.size(); i++) {
            // Reference comparison: a reload that returns equal content still counts as long as a
            // new list was set.
            if (records(TABS.get(i)) == before.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void rowTapOpensDetailAndMenuTogglesFavouriteAndRoutes() throws Exception {
        start(1);
        final RecyclerView all = list(activity, RecordListFragment.class);
        waitFor(() -> all.getChildCount() > 0);
        Record first = records(RecordListFragment.class).get(0);
        // A tap on the first row opens the detail screen with that row's Record as the ARG_VILLO
        // extra.
        all.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getParcelableExtra("ARG_VILLO"));

        all.getChildAt(0).performLongClick();
        assertEquals(activity.getString(R.string.action_add_favorite), popupItem(0).getTitle().toString());
        clickPopupItem(0);
        idle();
        assertEquals(1, records(FavoritesFragment.class).size());
        assertEquals(activity.getString(R.string.label_favorite_added, first.getFields().getTitleName()), snackbarText());
        // Every favourite change broadcasts a widget refresh; counted from the start of the test:
        // add 1, undo 2, add again 3, delete 4, undo delete 5.
        assertEquals(1, widgetRefreshes());
        activity.findViewById(R.id.snackbar_action).performClick(); // undo the addition
        idle();
        assertEquals(View.VISIBLE, page(FavoritesFragment.class).findViewById(R.id.empty).getVisibility());
        // Adds the station again so that the overflow menu below offers delete.
        all.getChildAt(0).performLongClick();
        clickPopupItem(0);
        idle();

        all.getChildAt(0).findViewById(R.id.more_overflow).performClick();
        assertEquals(activity.getString(R.string.action_delete_favorite), popupItem(0).getTitle().toString());
        clickPopupItem(0);
        idle();
        assertEquals(0, records(FavoritesFragment.class).size());
        assertEquals(activity.getString(R.string.label_favorite_deleted, first.getFields().getTitleName()), snackbarText());
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(1, records(FavoritesFragment.class).size());
        assertTrue(FavoritesStore.isFavorite(context(), first));
        assertEquals(View.GONE, page(FavoritesFragment.class).findViewById(R.id.empty).getVisibility());
        assertEquals(5, widgetRefreshes());

        // Registering an activity for the exact route URI lets the intent resolve, and the app
        // then targets the package set here.
        ResolveInfo info = new ResolveInfo(); // a maps app is installed
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Maps";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(routeUri(first, "b"))), info);
        all.getChildAt(0).findViewById(R.id.more_overflow).performClick();
        clickPopupItem(1);
        idle();
        AlertDialog route = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TransportDialog.TAG)).getDialog();
        // Position 0 in the transport dialog is by bike, which matches the "b" mode in the
        // expected URI.
        route.getListView().performItemClick(null, 0, 0); // by bike
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(routeUri(first, "b"), directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    private static String routeUri(Record record, String mode) {
        // Builds the URI the app should send, from the station's latitude, longitude and name,
        // with the travel mode in dirflg.
        Location at = record.getFields().getLocation();
        return "http://maps.google.com/maps?f=d&daddr=" + at.getLatitude() + "," + at.getLongitude()
                + "(" + record.getFields().getName() + ")&dirflg=" + mode;
    }

    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the ListView.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static MenuItem popupItem(int position) {
        return (MenuItem) popupList().getAdapter().getItem(position);
    }

    private static void clickPopupItem(int position) {
        // The position is passed as both position and id, as the list's click listener receives
        // them.
        popupList().performItemClick(null, position, position);
    }

    private String snackbarText() {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static int widgetRefreshes() {
        // Counts every widget refresh broadcast the application has sent during the current test,
        // so the count only grows.
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (FavoriteWidget.ACTION_REFRESH_WIDGET.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void listsTellWhyTheyAreEmpty() throws Exception {
        // With the permission denied, the test then calls onRequestPermissionsResult directly, as
        // the system would after the user refuses (request code 1).
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(0);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> empty(NearbyFragment.class).equals(activity.getString(R.string.no_location)));
        // No favourites were saved, so the favourites tab shows its own reason.
        assertEquals(activity.getString(R.string.no_favorite), empty(FavoritesFragment.class));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        placeAt(50.8587, 4.3525); // 650 m from the nearest station
        // With the range set to 500 the nearest station, 650 m away, is out of range, so the
        // message is shown with "500 m".
        prefs().putString("KEY_DISTANCE_VALUE", "500").commit();
        clickRefresh();
        waitFor(() -> empty(NearbyFragment.class).equals(activity.getString(R.string.no_proximity, "500 m")));
        assertEquals(View.VISIBLE, page(NearbyFragment.class).findViewById(R.id.empty).getVisibility());

        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next refresh report no connection instead of an empty
        // range.
        shadowOf(network).setActiveNetworkInfo(null);
        clickRefresh();
        waitFor(() -> empty(NearbyFragment.class).equals(activity.getString(R.string.error_no_connexion)));
    }

    @Test
    public void loadersRefreshThemselvesAfterOneTwoFourMinutes() throws Exception {
        start(1);
        waitFor(() -> records(RecordListFragment.class).size() > 0 && records(NearbyFragment.class).size() > 0);
        final List<Record> before = records(RecordListFragment.class);
        // Each idleFor advances the looper clock; after 1 + 2 + 4 = 7 minutes each of the three
        // tabs has reported three automatic refreshes, labelled 1, 2 and 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> records(RecordListFragment.class) != before);
        assertEquals(asList("1", "1", "1"), autoRefreshes()); // one per tab, in minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(asList("1", "1", "1", "2", "2", "2"), autoRefreshes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(asList("1", "1", "1", "2", "2", "2", "4", "4", "4"), autoRefreshes());
    }

    private static List<String> autoRefreshes() {
        List<String> labels = new ArrayList<>();
        // Keeps only hits whose "&ea" entry equals the auto-refresh string and collects their
        // "&el" labels, in the order they were sent.
        for (Map<String, String> hit : ((TrackerProvider) context()).getTracker().getSentHits()) {
            if (context().getString(R.string.analytics_network_name_auto_refresh).equals(hit.get("&ea"))) {
                labels.add(hit.get("&el"));
            }
        }
        return labels;
    }

    private static SharedPreferences.Editor prefs() {
        // Returns an editor; callers must commit so the app reads the value before the next step.
        return PreferenceManager.getDefaultSharedPreferences(context()).edit();
    }

    /** The stations the service returns for the query, as the app's own client reads them. */
    private static List<Record> stations(String query) throws Exception {
        // Runs the query on the calling thread and returns the records in the order the server
        // sent them.
        return ApiFactory.createApi(context()).searchStations(query).execute().body().getRecords();
    }

    private static List<String> numbers(List<Record> records) {
        List<String> numbers = new ArrayList<>();
        for (Record record : records) {
            numbers.add(record.getFields().getNumber());
        }
        return numbers;
    }

    /**
     * The order matches the tab indices passed to start: 0 nearby, 1 all, 2 favourites.
     */
    private static final List<Class<? extends Fragment>> TABS = asList(NearbyFragment.class, RecordListFragment.class, FavoritesFragment.class);

    private static void placeAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped one second past the fix from placeDevice, so the new fix is never older than it.
        location.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
