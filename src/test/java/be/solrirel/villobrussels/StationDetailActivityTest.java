/*
 * Tests the station detail screen end to end against the server that AppRun provides. Records are
 * fetched through the app's own API client. The screen is then opened in one of two ways: with a
 * whole parcelled record (open), or with only a record id, as a pinned shortcut sends it
 * (shortcut), in which case the screen must fetch the station itself. The static helpers read what
 * the assertions need: view texts, the resource a drawable was created from, the favourite image
 * inside the fab container, the toolbar menu and the collapsing title. The favourites store and
 * default preferences persist across steps, so each test sets what it relies on.
 */
package be.solrirel.villobrussels;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.FavoritesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest extends AppRun {
    /**
     * These are record ids the server knows. The trailing notes give the availability and age that
     * the assertions below depend on.
     */
    static final String OPEN_BONUS = "4e710fed2c548e91b79dc6d433ad030c051e44d6"; // 001: 9 bikes, 15 stands, 1 min old
    static final String CLOSED = "22e57c496b2489b2c6db587982b87835e3e495b5"; // 006: 0 and 0, 90 min old
    static final String MAPS = "com.google.android.apps.maps";

    /** The record as the app fetches it. */
    static Record fetch(String id) throws Exception {
        // Queries "recordid:" plus the id and takes the first record. For an id the server lacks,
        // get(0) would throw, so the missing-station test launches by shortcut instead of calling
        // this.
        return ApiFactory.createApi(context()).searchStations("recordid:" + id).execute().body().getRecords().get(0);
    }

    static StationDetailActivity open(Record record) {
        // The intent carries the whole record, so the screen can bind at once without a network
        // call.
        return launch(StationDetailActivity.class, StationDetailActivity.createIntent(context(), record));
    }

    static Intent shortcut(String id) {
        // Only the id travels, as in the shortcut pinned further down. The screen therefore has to
        // load the record before it shows anything.
        return new Intent(context(), StationDetailActivity.class).putExtra("ARG_RECORD_ID", id);
    }

    static String text(StationDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(ImageView view) {
        // Robolectric's shadow remembers which resource a drawable was inflated from. This lets
        // icons be compared as resource ids instead of pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int statusIcon(StationDetailActivity activity) {
        // Index 0 of getCompoundDrawables is the drawable drawn at the start of the status label.
        return shadowOf(((TextView) activity.findViewById(R.id.villo_status_label)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    static ImageView fab(StationDetailActivity activity) {
        // The favourite image is taken as the container's second child. Reordering the fab layout
        // would break every icon check that uses this helper.
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.fab)).getChildAt(1);
    }

    /** The toolbar's menu, where the user taps the actions. */
    static Menu menu(StationDetailActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static String title(StationDetailActivity activity) {
        // The title joins the record's two-line name with " / ", while shared and routed texts
        // keep the line break, as the assertions further down show.
        return ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString();
    }

    @Test
    public void detailShowsAnOpenBonusStationAndRefreshes() throws Exception {
        StationDetailActivity activity = open(fetch(OPEN_BONUS));
        assertEquals("PLACE DES TISSERANDS / WEVERSPLEIN", title(activity));
        assertEquals("Open", text(activity, R.id.villo_status));
        assertEquals(R.drawable.ic_lock_open_24dp, statusIcon(activity));
        assertEquals("Yes", text(activity, R.id.villo_bonus));
        assertEquals("Yes", text(activity, R.id.villo_banking));
        assertEquals("Bruxelles-Capitale", text(activity, R.id.villo_city));
        assertEquals("weversstraat", text(activity, R.id.villo_address));
        // The record is one minute old, so the relative update time reads "1 min".
        assertEquals("Updated 1 min ago", text(activity, R.id.villo_last_update));
        assertEquals("9", text(activity, R.id.villo_available));
        assertEquals("15", text(activity, R.id.parking_available));

        activity.findViewById(R.id.villo_bonus_explaination).performClick();
        // Only the intent's data is checked; nothing is loaded, because Robolectric records
        // started activities instead of running them.
        assertEquals("https://www.villo.be/en/bonus-stations", shadowOf(activity).getNextStartedActivity().getDataString());
        final ImageView backdrop = (ImageView) activity.findViewById(R.id.backdrop);
        // The backdrop image arrives asynchronously, so the test polls for it rather than
        // asserting right away.
        waitFor(() -> backdrop.getDrawable() != null);

        final MenuItem refresh = menu(activity).findItem(R.id.action_refresh);
        menu(activity).performIdentifierAction(R.id.action_refresh, 0);
        // While a reload runs, the refresh item carries an action view as a spinner. Its removal
        // marks the end of the reload, which the wait observes.
        assertNotNull(refresh.getActionView()); // the spinner
        waitFor(() -> refresh.getActionView() == null);
    }

    @Test
    public void shortcutLaunchBindsAClosedFavouriteAboveTheLockScreen() throws Exception {
        // Saving the closed station as a favourite before launch is what later makes the button
        // show the filled icon. The preference that follows turns on showing the screen above the
        // lock screen.
        FavoritesStore.saveFavorites(context(), new ArrayList<>(Collections.singletonList(fetch(CLOSED))));
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("KEY_DETAIL_ABOVE_LOCK_SCREEN", true).commit();
        final StationDetailActivity activity = launch(StationDetailActivity.class, shortcut(CLOSED));
        // This check runs right after launch, before the record has loaded, so the flag must come
        // from the preference alone.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // A shortcut launch binds only after its fetch, so the status text stays empty until the
        // record arrives.
        waitFor(() -> text(activity, R.id.villo_status).length() > 0);
        assertEquals("COUR DES ORFEVRES / EDELSMIDSHOF", title(activity));
        assertEquals("Closed", text(activity, R.id.villo_status));
        assertEquals(R.drawable.ic_lock_24dp, statusIcon(activity));
        assertEquals("No", text(activity, R.id.villo_bonus));
        assertFalse(activity.findViewById(R.id.villo_bonus_explaination).isShown());
        // The record is 90 minutes old, which the relative time shows as "1 hour".
        assertEquals("Updated 1 hour ago", text(activity, R.id.villo_last_update));
        assertEquals("0", text(activity, R.id.villo_available));
        assertEquals(R.drawable.ic_favorite_24dp, icon(fab(activity)));
    }

    @Test
    public void favouriteTogglesFromTheButtonWithUndoAndFromTheToolbar() throws Exception {
        Record record = fetch(OPEN_BONUS);
        StationDetailActivity activity = open(record);
        ImageView fab = fab(activity);
        assertEquals(R.drawable.ic_not_favorite_24dp, icon(fab));
        fab.performClick();
        // idle runs the posted work, including the snackbar's appearance, before the store and
        // icon are checked.
        idle();
        assertTrue(FavoritesStore.isFavorite(context(), record));
        assertEquals(R.drawable.ic_favorite_24dp, icon(fab));
        assertEquals("PLACE DES TISSERANDS / WEVERSPLEIN added to favorites",
                text(activity, android.support.design.R.id.snackbar_text));
        // The snackbar's action reverses the add, restoring both the store and the icon.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick(); // undo
        idle();
        assertFalse(FavoritesStore.isFavorite(context(), record));
        assertEquals(R.drawable.ic_not_favorite_24dp, icon(fab));

        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
        idle();
        MenuItem favorite = menu(activity).findItem(R.id.action_favorite);
        assertTrue(favorite.isVisible());
        favorite.getActionView().performClick();
        idle();
        assertTrue(FavoritesStore.isFavorite(context(), record));
        // Tapping the toolbar action updates the fab as well, which the later fab check relies on.
        assertEquals(R.drawable.ic_favorite_24dp, icon((ImageView) favorite.getActionView()));

        // A broadcast about a different station must leave this screen alone. The fab keeps the
        // filled icon that the toolbar toggle gave it.
        FavoritesStore.broadcastFavoriteChange(context(), fetch(CLOSED)); // another station, e.g. from the list
        idle();
        assertEquals(R.drawable.ic_favorite_24dp, icon(fab));
    }

    /** Chooses an entry of the transport dialog the route button opens. */
    static Intent route(StationDetailActivity activity, int choice) {
        activity.findViewById(R.id.villo_maps).performClick();
        idle();
        // The route button opens a transport chooser. Choice 0 yields the bike route and choice 1
        // the walking one, as the dirflg values asserted below show.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(choice), choice, choice);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routeStreetViewAndShareHandTheStationToOtherApps() throws Exception {
        StationDetailActivity activity = open(fetch(OPEN_BONUS));
        activity.findViewById(R.id.villo_streetview).performClick();
        // Before any Maps app is registered, Street View only shows a toast and starts no
        // activity.
        assertEquals("Street View needs the Google Maps app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName maps = new ComponentName(MAPS, MAPS + ".Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("google.streetview");
        // Registering an activity under the Maps package, with a filter for http and
        // google.streetview data, lets the package manager resolve the route and Street View
        // intents aimed at that package.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(maps, filter);

        Intent bike = route(activity, 0);
        assertEquals(MAPS, bike.getPackage());
        // The destination is the station's coordinates followed by its name in brackets, with the
        // line break kept.
        assertEquals("http://maps.google.com/maps?f=d&daddr=50.8472,4.3531(PLACE DES TISSERANDS\nWEVERSPLEIN)&dirflg=b",
                bike.getDataString());
        // The walking choice differs from the bike route only in its dirflg value.
        assertTrue(route(activity, 1).getDataString().endsWith("&dirflg=w"));

        activity.findViewById(R.id.villo_streetview).performClick();
        Intent streetView = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAPS, streetView.getPackage());
        assertEquals("google.streetview:cbll=50.8472,4.3531&cbp=1,90,,0,1.0&mz=20", streetView.getDataString());

        menu(activity).performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text combines the name, the relative update time and both counts: 9 bikes and
        // 15 stands.
        assertEquals("PLACE DES TISSERANDS\nWEVERSPLEIN (updated 1 min ago): 9 bikes, 15 free stands",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shortcutPinsTheStationMapAsIconAndAFailedLoadSaysSo() throws Exception {
        StationDetailActivity activity = open(fetch(OPEN_BONUS));
        menu(activity).performIdentifierAction(R.id.action_shortcut, 0);
        // The shortcut's icon is built asynchronously, and a toast reports the outcome, so the
        // test waits for any toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Shortcut added to the home screen", ShadowToast.getTextOfLatestToast());
        ShortcutInfo pinned = context().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(OPEN_BONUS, pinned.getId());
        assertEquals("PLACE DES TISSERANDS / WEVERSPLEIN", pinned.getShortLabel().toString());
        assertEquals(StationDetailActivity.class.getName(), pinned.getIntent().getComponent().getClassName());
        assertEquals(OPEN_BONUS, pinned.getIntent().getStringExtra("ARG_RECORD_ID"));
        // getIcon is called reflectively. The icon bitmap's width must equal the platform's
        // launcher icon size.
        Icon icon = ReflectionHelpers.callInstanceMethod(pinned, "getIcon");
        assertEquals(context().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size), icon.getBitmap().getWidth());

        // The toast is reset so the wait below sees only the second attempt's toast.
        ShadowToast.reset();
        // Pointing the static map property at a path the server does not serve makes the icon load
        // fail. The finally block restores the working path for later tests.
        System.setProperty("villo.staticmap.url", server.baseUrl() + "nomap");
        try {
            menu(activity).performIdentifierAction(R.id.action_shortcut, 0);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("villo.staticmap.url", server.baseUrl() + "staticmap");
        }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutToAStationTheServiceNoLongerHasSaysSoAndItsActionsWait() throws Exception {
        // The server has no record with the id "gone", so the screen's own fetch fails.
        final StationDetailActivity activity = launch(StationDetailActivity.class, shortcut("gone"));
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Something went wrong", text(activity, android.support.design.R.id.snackbar_text));
        // With no record bound, share, shortcut and favourite must do nothing. No activity starts,
        // and the favourites store stays unset (null, not an empty list).
        menu(activity).performIdentifierAction(R.id.action_share, 0);
        menu(activity).performIdentifierAction(R.id.action_shortcut, 0);
        menu(activity).findItem(R.id.action_favorite).getActionView().performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(FavoritesStore.loadFavorites(context()));
    }

    @Test
    public void aSecondShortcutOverTheScreenBindsItsOwnStation() throws Exception {
        ActivityController<StationDetailActivity> controller =
                Robolectric.buildActivity(StationDetailActivity.class, shortcut(OPEN_BONUS)).setup();
        final StationDetailActivity activity = controller.get();
        waitFor(() -> text(activity, R.id.villo_status).equals("Open"));
        // The same activity instance receives the second shortcut and must rebind to the closed
        // station.
        controller.newIntent(shortcut(CLOSED)); // singleTop: the same screen gets the new intent
        waitFor(() -> text(activity, R.id.villo_status).equals("Closed"));
        assertEquals("COUR DES ORFEVRES / EDELSMIDSHOF", title(activity));
    }
}
