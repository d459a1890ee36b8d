/*
 * Drives the favourites widget the way a launcher would. placeWidget creates the widget through
 * the shadow AppWidgetManager, pulls the list's adapter intent out of the last RemoteViews the
 * provider pushed, and binds WidgetService with that intent, keeping the factory in a field.
 * showRows asks the factory to reload, inflates each row and lays the rows out in the widget's
 * ListView, so clicks and visibility behave as on a screen. The tests check row contents, the
 * icon, row and refresh clicks, and reloads after the favourites or their sort order change.
 */
package be.solrirel.villobrussels;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.appwidget.FavoriteWidget;
import be.solrirel.villobrussels.appwidget.WidgetService;
import be.solrirel.villobrussels.fragment.NearbyFragment;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.LocationStore;

import static be.solrirel.villobrussels.SettingsAndDrawerTest.ST17;
import static be.solrirel.villobrussels.SettingsAndDrawerTest.ST21;
import static be.solrirel.villobrussels.SettingsAndDrawerTest.lastBroadcast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The favourites widget as a launcher drives it: placed, updated, its list bound to WidgetService, rows tapped. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppRun {
    /**
     * This manager is taken when the test instance is created, after Robolectric has set up the
     * application, so it is the shadowed one.
     */
    AppWidgetManager manager = AppWidgetManager.getInstance(context());
    IRemoteViewsFactory factory;
    Intent listIntent;

    /** The launcher unbinds the list when the widget goes (RemoteViewsService keeps its factories in a static). */
    @After
    public void removeWidget() throws Exception {
        // Destroying the factory matters only if placeWidget ran. Otherwise factory is null and
        // nothing is unbound.
        if (factory != null) factory.onDestroy(listIntent);
    }

    /** Places a widget and binds WidgetService with the intent the update gave its list, as the launcher does. */
    ListView placeWidget() {
        int id = shadowOf(manager).createWidget(FavoriteWidget.class, R.layout.favorite_widget_base);
        // widgetInfos and lastRemoteViews are private fields of the shadow, read reflectively.
        // They hold the views from the provider's latest update.
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(manager), "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            // The scan keeps the last adapter-intent action it finds. If there is none, listIntent
            // stays null and the next assertion throws.
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) listIntent = ReflectionHelpers.getField(action, "mIntent");
        }
        assertEquals(WidgetService.class.getName(), listIntent.getComponent().getClassName());
        // onBind returns a binder, which is wrapped as IRemoteViewsFactory so the test can call it
        // the way a launcher does.
        factory = IRemoteViewsFactory.Stub.asInterface(Robolectric.buildService(WidgetService.class, listIntent).create().get().onBind(listIntent));
        return (ListView) shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_listview);
    }

    /** Reloads the factory and shows its rows in the widget's list, as the launcher's adapter does. */
    List<View> showRows(ListView list) throws Exception {
        // The factory must reload before getCount, or the count would be stale after a change to
        // favourites or preferences.
        factory.onDataSetChanged();
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) rows.add(factory.getViewAt(i).apply(list.getContext(), list));
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) { return rows.get(i); }
        });
        // An exact 720 × 1000 measure and layout give the list real child views, which
        // performItemClick and the empty-view checks depend on.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return rows;
    }

    static List<Object> texts(View row, int... ids) {
        List<Object> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void widgetListsFavouritesAndOpensTheTappedStation() throws Exception {
        SettingsAndDrawerTest.storeFavorites(ST17, ST21);
        Location here = new Location("gps");
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        LocationStore.saveLocation(context(), here);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("KEY_THEME", "3").commit();
        ((VilloBrusselsApplication) context()).applyTheme();
        ListView list = placeWidget();
        View widget = list.getRootView();
        int greyRed = context().getColor(R.color.grey_red_primary);
        assertEquals(greyRed, ((ColorDrawable) ((View) widget.findViewById(R.id.appwidget_label).getParent()).getBackground()).getColor());
        widget.findViewById(R.id.appwidget_icon).performClick();
        Intent favourites = startedActivity();
        // The widget icon opens MainActivity at tab index 2.
        assertEquals(MainActivity.class.getName() + " 2", favourites.getComponent().getClassName() + " " + favourites.getIntExtra("EXTRA_TAB_INDEX", -1));

        List<View> rows = showRows(list);
        // Distances are measured from the location saved above. The first row shows an update
        // time, while the second row's check leaves that field out.
        assertEquals(Arrays.asList("CHAUSSEE DU HERON\nREIGERSTEENWEG", "Updated 1 day ago", "2.1km away", "0", "0"),
                texts(rows.get(0), R.id.name, R.id.villo_last_update, R.id.distance, R.id.villo_available, R.id.parking_available));
        assertEquals(Arrays.asList("PLACE DES BRASSEURS\nBROUWERSPLEIN", "1.3km away", "15", "14"),
                texts(rows.get(1), R.id.name, R.id.distance, R.id.villo_available, R.id.parking_available));
        // The bonus badge is hidden on the first row and shown on the second.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(rows.get(0).findViewById(R.id.bonus).getVisibility(), rows.get(1).findViewById(R.id.bonus).getVisibility()));

        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // Tapping a row starts the station's detail screen and then MainActivity, which again
        // carries tab index 2.
        Intent detail = startedActivity(), main = startedActivity();
        assertEquals(StationDetailActivity.class.getName() + " " + ST21, detail.getComponent().getClassName() + " " + ((Record) detail.getParcelableExtra("ARG_VILLO")).getRecordid());
        assertEquals(2, main.getIntExtra("EXTRA_TAB_INDEX", -1));

        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("KEY_FAVORITES_SORT", "2").commit();
        // With sort value "2", PLACE DES BRASSEURS comes first, whereas in the default order above
        // it came second.
        assertEquals(Arrays.asList("PLACE DES BRASSEURS\nBROUWERSPLEIN"), texts(showRows(list).get(0), R.id.name));
    }

    /** No favourite: the empty view; the refresh button, and a favourite added from the main screen's row menu, reload the list. */
    @Test
    public void emptyWidgetFillsWhenAFavouriteIsAddedInTheApp() throws Exception {
        ListView list = placeWidget();
        assertEquals(0, showRows(list).size());
        assertEquals(R.id.appwidget_empty, list.getEmptyView().getId());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        // The second widget is created but never bound. It exists so the test can show that its
        // refresh button targets only its own widget, while an app-side change targets all
        // widgets.
        int second = shadowOf(manager).createWidget(FavoriteWidget.class, R.layout.favorite_widget_base); // each refreshes its own
        list.getRootView().findViewById(R.id.appwidget_refresh).performClick();
        assertEquals(FavoriteWidget.ACTION_REFRESH_WIDGET, lastBroadcast().getAction());
        // The first widget's id is read from its own list intent, the only id the refresh
        // broadcast carries.
        int[] widgets = {listIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)};
        assertArrayEquals(widgets, lastBroadcast().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        MainActivity activity = launch(MainActivity.class, new Intent());
        RecyclerView nearby = list(activity, NearbyFragment.class);
        waitFor(() -> nearby.getChildCount() > 0);
        // A long click on the first nearby row opens a popup menu, whose first item adds that
        // station to favourites.
        nearby.getChildAt(0).performLongClick();
        idle();
        ListView menu = SettingsAndDrawerTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, null);
        menu.performItemClick(null, 0, 0);
        idle();
        assertEquals(FavoriteWidget.ACTION_REFRESH_WIDGET, lastBroadcast().getAction());
        // Adding a favourite in the app broadcasts a refresh to both widgets, listed in creation
        // order.
        assertArrayEquals(new int[]{widgets[0], second}, lastBroadcast().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        List<View> rows = showRows(list);
        assertEquals(Arrays.asList("PLACE DES TISSERANDS\nWEVERSPLEIN"), texts(rows.get(0), R.id.name));
        // Once the list has a row, the empty view is hidden.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
    }
}
