/*
 * Shows every station in a staggered grid and filters it as the user types into the toolbar search
 * view. onViewCreated sets up the adapter and starts loader 0, which fetches all records. When the
 * records arrive the adapter gets them together with a location, and the current query is applied
 * again so the filter runs over the new data. The query moves from the arguments or saved state
 * into the query field, then into the search view through setSearchQuery, and back into the field
 * on each non-empty text change. The empty view is updated after each filter pass and after each
 * load.
 */
package be.solrirel.villobrussels.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.adapter.SearchAdapter;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.LocationStore;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.listener.ItemClickListener;
import be.solrirel.villobrussels.loader.AllRecordsLoader;
import be.solrirel.villobrussels.ui.MessageHelper;
import be.solrirel.villobrussels.ui.OverflowMenuHelper;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key used both for the fragment argument and for the saved-state entry, so either one fills
     * the same field.
     */
    private static final String ARG_QUERY = "ARG_QUERY";
    private static final String ARG_LOCATION = "ARG_LOCATION";
    public static final String TAG = SearchFragment.class.getCanonicalName();

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;

    private SearchAdapter adapter;
    private SearchView searchView;
    /**
     * Last non-empty search text. Text changes that produce an empty string leave it untouched, so
     * clearing the box does not lose it.
     */
    private String query;
    /**
     * Comes only from the arguments and is not saved with the instance state. It may be null, in
     * which case onLoadFinished uses the location held by LocationStore.
     */
    private Location location;

    /**
     * Both values go into the arguments even when null. A null location still creates the key, so
     * onCreate reads back null and the stored location is used later.
     */
    public static Fragment newInstance(String query, Location location) {
        Fragment fragment = new SearchFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_LOCATION, location);
        arguments.putString(ARG_QUERY, query);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value is read only if its key is present, so a missing argument leaves the field at
        // null.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_QUERY)) {
                query = getArguments().getString(ARG_QUERY);
            }

            if (getArguments().containsKey(ARG_LOCATION)) {
                location = getArguments().getParcelable(ARG_LOCATION);
            }
        }

        if (savedInstanceState != null) {
            query = savedInstanceState.getString(ARG_QUERY);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Kept in a field because setSearchQuery and onSaveInstanceState need it after the menu is
        // built.
        searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);

        // in case the SearchManager is not available
        if (searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);

            // Opens the search box already expanded instead of as an icon.
            searchView.setIconified(false);
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(queryListener);

            // Applies any query restored in onCreate. onLoadFinished does the same, so the query
            // reaches the filter whichever of the two runs last.
            setSearchQuery(query);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the options menu only here, after the adapter exists. queryListener and
        // setSearchQuery rely on that adapter.
        setHasOptionsMenu(true);

        emptyView.setText(R.string.no_result);

        // setup recyclerview
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.num_column), StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SearchAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index into the filtered list, so they match the rows currently on
                // screen and not the full record list.
                StationDetailActivity.start(getActivity(), adapter.getFilteredRecords().get(position), view);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                OverflowMenuHelper.showOverflowMenu(getContext(), adapter.getFilteredRecords().get(position), view);
            }

            @Override
            public void onItemMenuClick(View view, int position) {
                OverflowMenuHelper.showOverflowMenu(getContext(), adapter.getFilteredRecords().get(position), view);
            }
        });

        // Loader id 0 is also used by onRefresh(), so both calls share these callbacks.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Closes the activity through a shared-element transition, then still passes the item
            // on to super.
            android.support.v4.app.ActivityCompat.finishAfterTransition(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    void updateEmptyView() {
        // Shows the no-result text only when the adapter reports zero items.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void setSearchQuery(String query) {
        if (query != null && !query.isEmpty() && searchView != null) {
            // Clearing and then setting the text causes two text changes, so onQueryTextChange
            // filters with the full query against the adapter's current records. The empty pass
            // does not overwrite the query field because of the guard in onQueryTextChange.
            // Nothing happens if the search view does not exist yet or the query is null or empty.
            searchView.setQuery("", false);
            searchView.setQuery(query, false);
        }
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Every text, including an empty one, goes to the filter below, but only non-empty
            // text is remembered for reapplying after a reload.
            if (!newText.isEmpty()) {
                query = newText;
            }

            adapter.getFilter().filter(newText, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int i) {
                    updateEmptyView();
                }
            });
            // Returning false leaves the search view's default handling in place.
            return false;
        }
    };

    private final LoaderManager.LoaderCallbacks<ArrayList<Record>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Record>>() {
        @Override
        public android.support.v4.content.Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) {
            return new AllRecordsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<ArrayList<Record>> loader, ArrayList<Record> records) {
            // The adapter is refreshed only when MessageHelper returns true. The progress bar and
            // empty view below are updated either way.
            if (MessageHelper.updateViewForEmpty(getView(), loader, records != null, !adapter.isEmpty())) {
                // The argument location takes priority; otherwise the location from LocationStore
                // is used.
                adapter.updateRecords(records, location == null ? LocationStore.loadLocation(getContext()) : location);
                setSearchQuery(query);
            }

            progressBar.setVisibility(View.GONE);
            updateEmptyView();
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<ArrayList<Record>> arrayListLoader) {

        }
    };

    @Override
    public void onRefresh() {
        // Throws away the current loader and builds a new AllRecordsLoader through onCreateLoader,
        // so a fresh fetch starts.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under ARG_QUERY so onCreate(Bundle) restores it in place of the argument query.
        if (searchView != null && searchView.getQuery() != null) {
            outState.putString(ARG_QUERY, searchView.getQuery().toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent every time onResume() runs, not only on first display.
        Analytics.sendScreen(getActivity(), R.string.analytics_screen_name_search);
    }
}
