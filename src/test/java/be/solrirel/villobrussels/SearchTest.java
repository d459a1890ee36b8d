/*
 * Robolectric tests for station search. SearchActivity is reached from the main screen's search
 * action or from a system ACTION_SEARCH intent. The tests set text in the SearchView's field, wait
 * for the RecyclerView adapter to reach an exact row count, then read the visible rows. shown sets
 * the activity and list fields that every other helper reads, so it must run first. highlighted
 * collects the spans drawn in the accent colour, which is how match highlighting in names and
 * streets is checked.
 */
package be.solrirel.villobrussels;

import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import be.solrirel.villobrussels.activity.MainActivity;
import be.solrirel.villobrussels.activity.SearchActivity;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.LocationStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppRun {
    private SearchActivity activity;
    private RecyclerView list;

    @Before
    public void returningUser() {
        // Hides the main tutorial before every test so nothing covers the main screen's menu.
        context().getSharedPreferences("USER_PREF", 0).edit().putBoolean("SHOW_MAIN_TUTO", false).commit();
    }

    /**
     * Waits for at least one row, so the first station load has arrived before any text is typed.
     */
    private void shown(SearchActivity searchActivity) throws Exception {
        activity = searchActivity;
        list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Sets the text on the SearchView's inner field, which the SearchView reacts to as it would to
     * typing; idle then runs the filtering that was posted.
     */
    private void type(String text) throws Exception {
        EditText field = activity.findViewById(R.id.search_src_text);
        field.setText(text);
        idle();
    }

    private List<String> names() {
        return rowTexts(list, R.id.name);
    }

    /** The parts of the row's text drawn in the accent colour. */
    private String highlighted(int row, int viewId) {
        TypedValue accent = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        CharSequence text = ((TextView) list.getChildAt(row).findViewById(viewId)).getText();
        StringBuilder parts = new StringBuilder();
        // Plain strings carry no spans and give "", which is how a row without a match in that
        // view is asserted.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Every span must use the accent colour; each spanned part is followed by '|', so
            // "PARC|" means one span covering "PARC".
            for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                assertEquals(accent.data, span.getForegroundColor());
                parts.append(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append('|');
            }
        }
        return parts.toString();
    }

    /**
     * idle after the count matches, so the RecyclerView has laid out child views whose text can be
     * read.
     */
    private void waitForRows(int count) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        idle();
    }

    @Test
    public void searchActionListsFiltersAndOpensStations() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> main.provideLocation() != null);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LAT, ((Location) started.getParcelableExtra("ARG_LOCATION")).getLatitude(), 1e-9);
        shown(launch(SearchActivity.class, started));
        // An empty query lists all 40 stations, each with its distance.
        assertEquals(40, list.getAdapter().getItemCount());
        TextView distance = list.getChildAt(0).findViewById(R.id.distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertTrue(distance.getText().toString().endsWith("away"));

        // Mixed case still matches, and the highlight keeps the row's own case.
        type("pArC");
        waitForRows(2);
        assertEquals("PARC DES GLYCINES\nBLAUWEREGENPARK", names().get(0));
        assertEquals("PARC|", highlighted(0, R.id.name));

        // A street match leaves the name unhighlighted and marks the street text instead, which
        // the row holds in lower case.
        type("Weversstraat");
        waitForRows(1);
        assertEquals("PLACE DES TISSERANDS\nWEVERSPLEIN", names().get(0));
        assertEquals("", highlighted(0, R.id.name));
        assertEquals("weversstraat|", highlighted(0, R.id.street));

        type("nowhere street");
        waitForRows(0);
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_result), empty.getText().toString());

        // Clearing the query brings all 40 rows back and hides the empty view again.
        type("");
        waitForRows(40);
        assertEquals(View.GONE, empty.getVisibility());

        type("plumes");
        waitForRows(1);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ded22b7008aaeda8f6e38b4ad85a047f389a7f8a",
                ((Record) detail.getParcelableExtra("ARG_VILLO")).getRecordid());
        // A long click opens a popup menu; the overflow button opens a second, distinct popup.
        list.getChildAt(0).performLongClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.dismiss();
        list.getChildAt(0).findViewById(R.id.more_overflow).performClick();
        assertNotSame(menu, shadowOf(activity.getApplication()).getLatestPopupWindow());
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void systemSearchFillsTheSearchViewAlsoWhenAlreadyOpen() throws Exception {
        // No location goes with the intent, so the distance must come from this stored one.
        Location stored = new Location("test");
        stored.setLatitude(50.8555);
        stored.setLongitude(4.3951);
        LocationStore.saveLocation(context(), stored);
        Intent search = new Intent(context(), SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "square");
        // setup drives the whole lifecycle with ACTION_SEARCH, so the query arrives before the
        // options menu exists.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        shown(controller.get());
        waitForRows(4);
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        assertEquals("square", searchView.getQuery().toString());
        // No location came with the intent: the distance is from the stored one.
        assertEquals("2.0km away", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());

        // newIntent delivers a second query to the same running activity, and the SearchView
        // already in its menu takes the new text.
        controller.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "Tilleuls"));
        waitForRows(1);
        assertEquals("Tilleuls", searchView.getQuery().toString());
    }
}
