/*
 * Robolectric tests for the settings screen, navigation drawer, info screen, contact dialog and
 * the launch counter behind the tutorial and rating prompt. Static helpers set up or drive the
 * app: storeFavorites fetches records through the API and saves them, drawer fires a navigation
 * item, choose picks a list preference value through its dialog, and hits and widgetUpdates read
 * what the app sent. The settings test keeps the main activity alive behind the settings one, so
 * each change is checked on both screens, in widget broadcasts and in analytics hits.
 */
package be.solrirel.villobrussels;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import be.solrirel.villobrussels.activity.InfoActivity;
import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.ProximityMapActivity;
import be.solrirel.villobrussels.activity.SettingsActivity;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.animation.RotatePageTransformer;
import be.solrirel.villobrussels.fragment.ContactDialogFragment;
import be.solrirel.villobrussels.fragment.FavoritesFragment;
import be.solrirel.villobrussels.fragment.NearbyFragment;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.ui.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerTest extends AppRun {
    /**
     * Record ids of two stations stored as favourites.
     */
    static final String ST17 = "b8ee98d56d67f95e1758da3fc6bc8ad44428984e", ST21 = "fefedb89dc73169f5ac860c3befdcef8adf347a2";
    /**
     * Prefix of the store page links that the drawer's app entries open.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Joins the ids into one OR query: ids a and b give "recordid:a OR recordid:b". The call runs
     * synchronously through execute, so the favourites are saved before the caller launches a
     * screen.
     */
    static void storeFavorites(String... ids) throws Exception {
        String query = "recordid:" + String.join(" OR recordid:", ids);
        FavoritesStore.saveFavorites(context(), ApiFactory.createApi(context()).searchStations(query).execute().body().getRecords());
    }

    /** An app with a launcher activity (or an activity for the given filter) on the device. */
    static void install(String pkg, IntentFilter filter) {
        // Registers a component named pkg.Main and gives it the filter, so the package manager
        // resolves matching intents to this package.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Taps a drawer entry and returns the screen it starts, if any. */
    static Intent drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks the entry with the given value in the list preference's dialog, as a user would. */
    static void choose(PreferenceFragment settings, String key, String value) {
        ListPreference preference = (ListPreference) settings.findPreference(key);
        preference.performClick(settings.getPreferenceScreen());
        idle();
        // findIndexOfValue maps the value to its entry's position, and the item click at that
        // position is what a user's tap in the dialog does.
        int index = preference.findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** The analytics hits the tracker got: a screen view's screen name, an event's action/label. */
    static List<String> hits() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> hit : ((VilloBrusselsApplication) context()).getTracker().getSentHits()) {
            // Uses the measurement protocol keys: &t is the hit type, &ea and &el an event's
            // action and label, &cd the screen name; an event with action Theme and label 3 gives
            // "Theme/3".
            names.add(hit.get("&t").equals("event") ? hit.get("&ea") + "/" + hit.get("&el") : hit.get("&cd"));
        }
        return names;
    }

    static void assertSent(String... hits) {
        // containsAll ignores order and any other hits; the message lists every hit sent, for a
        // failing run.
        assertTrue(hits().toString(), hits().containsAll(Arrays.asList(hits)));
    }

    static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Depth-first search for the first view of the type and, when text is given, with exactly that
     * text; a text match casts to TextView, so it needs a TextView type.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void settingsShowChoicesAndEachChangeReachesItsScreens() throws Exception {
        // Stored before the main screen launches, so its favourites list starts with these two
        // rows.
        storeFavorites(ST17, ST21);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView favorites = list(main.get(), FavoritesFragment.class), nearby = list(main.get(), NearbyFragment.class);
        waitFor(() -> favorites.getChildCount() == 2 && nearby.getAdapter().getItemCount() == 12);
        assertTrue(rowTexts(favorites, R.id.name).get(0).startsWith("CHAUSSEE DU HERON"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, drawer(main.get(), R.id.action_settings)).setup();
        PreferenceFragment settings = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.container);
        List<String> summaries = new ArrayList<>();
        for (String key : new String[]{"KEY_THEME", "KEY_ANIMATION", "KEY_FAVORITES_SORT", "KEY_DISTANCE_VALUE", "KEY_DETAIL_ABOVE_LOCK_SCREEN"}) {
            summaries.add(settings.findPreference(key).getSummary().toString());
        }
        // Each summary shows the current choice; these are the values with nothing chosen yet.
        assertEquals(Arrays.asList("Villo red", "None", "Name", "1 km", "Station details stay behind the lock screen"), summaries);

        // Value "2" sorts favourites by distance, which moves a different station to the top and
        // sends one widget update.
        choose(settings, "KEY_FAVORITES_SORT", "2");
        assertEquals("Distance", settings.findPreference("KEY_FAVORITES_SORT").getSummary());
        // the main screen, behind the settings, lays its rows out when it is back in front
        waitFor(() -> ((StationAdapter) favorites.getAdapter()).getRecords().get(0).getFields().getName().startsWith("PLACE DES BRASSEURS"));
        assertEquals(1, widgetUpdates());
        // 500 m cuts the nearby list from 12 stations to 6.
        choose(settings, "KEY_DISTANCE_VALUE", "500");
        waitFor(() -> nearby.getAdapter().getItemCount() == 6);
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        choose(settings, "KEY_ANIMATION", "3");
        // ViewPager keeps its transformer in the private mPageTransformer field, read here to
        // check that animation 3 installed a RotatePageTransformer.
        assertTrue(ReflectionHelpers.getField(pager, "mPageTransformer") instanceof RotatePageTransformer);

        // Theme 3 recolours both open activities and switches the detail theme, and sends a second
        // widget update.
        choose(settings, "KEY_THEME", "3");
        assertEquals(context().getColor(R.color.grey_red_primary), primaryColor(controller.get()));
        assertEquals(context().getColor(R.color.grey_red_primary), primaryColor(main.get()));
        assertEquals(R.style.Theme_GreyRed_Detail, VilloBrusselsApplication.getDetailThemeRes());
        assertEquals(2, widgetUpdates());
        assertSent("Favorite sort/2", "Distance/500", "Animation/3", "Theme/3");
    }

    static long widgetUpdates() {
        // Counts every app widget update broadcast sent so far, so the settings test's checks are
        // cumulative.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).count();
    }

    static Intent lastBroadcast() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    @Test
    public void infoShowsVersionLicencesAndLinks() throws Exception {
        InfoActivity info = launch(InfoActivity.class, drawer(launch(MainActivity.class, new Intent()), R.id.action_info));
        assertEquals("Version 2.3.1", ((TextView) info.findViewById(R.id.label_version)).getText().toString());
        info.findViewById(R.id.button_licences).performClick();
        idle();
        // With null text, find returns the first WebView in the licences dialog, whose loaded HTML
        // must name each library.
        String html = shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null)).getLastLoadDataWithBaseURL().data;
        for (String name : new String[]{"Retrofit", "Picasso", "Android-Job", "LicensesDialog"}) assertTrue(name, html.contains(name));
        info.findViewById(R.id.button_follow_dev_linkedin).performClick();
        assertEquals("https://www.linkedin.com/in/devexample", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndApps() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        List<String> opened = new ArrayList<>();
        // With no apps installed, the first two entries open store pages, rating opens the app's
        // own page and the terms entry opens its file URL.
        for (int item : new int[]{R.id.action_stib, R.id.action_collecto, R.id.action_rate, R.id.action_cgau}) {
            opened.add(drawer(main, item).getDataString());
        }
        assertEquals(Arrays.asList(STORE + "be.digitalia.stib", STORE + "be.digitalia.collecto", STORE + "be.solrirel.villobrussels",
                main.getString(R.string.cgau_file_url)), opened);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once launcher activities exist, the same entries start the installed apps; the first one
        // resolves to be.stib even though its store link names another package.
        install("be.stib", launcher);
        install("be.digitalia.collecto", launcher);
        assertEquals("be.stib", drawer(main, R.id.action_stib).getComponent().getPackageName());
        assertEquals("be.digitalia.collecto", drawer(main, R.id.action_collecto).getComponent().getPackageName());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // After tapping app once and library twice, the two app entries are hidden while the terms
        // and security entries are shown.
        drawer(main, R.id.app);
        drawer(main, R.id.library);
        drawer(main, R.id.library);
        assertFalse(menu.findItem(R.id.action_stib).isVisible() || menu.findItem(R.id.action_collecto).isVisible());
        assertTrue(menu.findItem(R.id.action_cgau).isVisible() && menu.findItem(R.id.action_security).isVisible());
    }

    /** Contact dialog: each channel; the hotline with no dialer gives a toast, then with one it dials. */
    @Test
    public void contactDialogOpensEachChannel() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        List<String> opened = new ArrayList<>();
        // Positions 0 to 3 pick a channel; -1 marks a last round that first installs a dialer and
        // then clicks position 0 again. The hotline at 0 gives a toast the first time and a dial
        // intent the last time.
        for (int item : new int[]{0, 1, 2, 3, -1}) {
            if (item < 0) {
                IntentFilter dialer = new IntentFilter(Intent.ACTION_DIAL);
                dialer.addCategory(Intent.CATEGORY_DEFAULT);
                dialer.addDataScheme("tel");
                install("com.example.dialer", dialer);
            }
            drawer(main, R.id.action_faq);
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ContactDialogFragment.TAG);
            ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, Math.max(item, 0), 0);
            idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            // When nothing was started, the latest toast's text is recorded instead.
            opened.add(started == null ? ShadowToast.getTextOfLatestToast() : started.getAction() + " " + started.getDataString());
        }
        assertEquals(Arrays.asList("No app can make phone calls", Intent.ACTION_VIEW + " https://www.villo.be/en/faq",
                Intent.ACTION_VIEW + " https://www.facebook.com/villobrussels", Intent.ACTION_VIEW + " https://twitter.com/villobrussels",
                Intent.ACTION_DIAL + " tel:+3278051110"), opened);
    }

    /** Launches below the threshold (3) show the tutorial on the map button until its step is done; then the rate prompt, next after twice as many. */
    @Test
    public void launchesShowTutorialThenRatePromptWithBackoff() throws Exception {
        List<String> shown = new ArrayList<>();
        // Every round builds a full main activity and destroys it, so the launch count rises by
        // one each time: tutorial on launches 1 and 2, rate on 3, nothing on 4 and 5, rate on 6.
        for (int launch = 1; launch <= 6; launch++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            idle();
            TapTargetView tutorial = find(main.getWindow().getDecorView(), TapTargetView.class, null);
            shown.add((tutorial != null ? "tutorial" : "") + (find(main.getWindow().getDecorView(), TextView.class, main.getString(R.string.rate_the_app)) != null ? "rate" : ""));
            if (launch == 2) {
                // The overlay ignores touches until its private isInteractable field turns true.
                waitFor(() -> ReflectionHelpers.getField(tutorial, "isInteractable"));
                View fab = main.findViewById(R.id.main_fab);
                int[] at = new int[2];
                fab.getLocationInWindow(at);
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // Window coordinates of the button's centre go straight to the overlay, which
                    // is then expected to treat them as a tap on its target.
                    tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + fab.getWidth() / 2f, at[1] + fab.getHeight() / 2f, 0));
                }
                idle();
                // Tapping the target ends the step: the flag is stored false and the map screen
                // starts, so launch 3 shows no tutorial.
                assertFalse(PreferenceUtils.loadBoolean(main, "SHOW_MAIN_TUTO"));
                assertEquals(ProximityMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            // Destroys this launch's activity before the next round builds a new one.
            controller.pause().stop().destroy();
        }
        assertEquals(Arrays.asList("tutorial", "tutorial", "rate", "", "", "rate"), shown);
    }
}
