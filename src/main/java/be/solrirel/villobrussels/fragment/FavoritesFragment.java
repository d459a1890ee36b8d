/*
 * Shows the user's favorite stations in a list filled by loader 0 and keeps that list in step with
 * changes from three paths: loader reloads, a local broadcast when the favorites sort preference
 * changes, and a broadcast carrying a record that was added or removed elsewhere. onCreate builds
 * the adapter, applies the sort mode from preferences and registers both receivers, and onDestroy
 * unregisters them. onViewCreated starts the loader and reload() restarts it. The snackbar's undo
 * action toggles the record again through FavoritesStore, whose listener updates the adapter and
 * sends a FavoriteWidget refresh.
 */
package be.solrirel.villobrussels.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.appwidget.FavoriteWidget;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.loader.FavoritesLoader;
import be.solrirel.villobrussels.ui.MessageHelper;

import java.util.ArrayList;

public class FavoritesFragment extends BaseRecordListFragment {

    /**
     * Takes no arguments, because the favorites come from FavoritesLoader and not from fragment
     * arguments.
     */
    public static Fragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * Loader Callbacks for Favorites
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<Record>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Record>>() {
        @Override
        public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) {
            // Ignores id and args, so the same callbacks serve both initLoader and restartLoader
            // with id 0.
            return new FavoritesLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Record>> loader, ArrayList<Record> data) {
            // The adapter gets the new records only when MessageHelper.updateViewForEmpty returns
            // true. A non-null but empty list counts as data here, unlike in NearbyFragment.
            if (MessageHelper.updateViewForEmpty(getView(), loader, data != null, !adapter.isEmpty())) {
                adapter.updateRecords(data, getLocation());
            }
            // These two calls run whatever the helper returned, so a failed or null load still
            // ends the refresh state.
            updateEmptyView();
            stopRefreshing();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Record>> loader) {
            // Not used here
        }
    };
    /**
     * Receiver for reloading favorites when sort mode has changed
     */
    private final BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String mode = preferences.getString(
                    "KEY_FAVORITES_SORT",
                    getContext().getString(R.string.pref_favorite_sort_default));
            // Only mode "2" selects sort mode 0; the default and any other value give 1. This must
            // match the same mapping in onCreate(Bundle).
            final boolean sortByName = !"2".equals(mode);
            adapter.setSortMode(sortByName ? 1 : 0);
            // Restarting the loader makes onLoadFinished hand fresh records to the adapter after
            // the new sort mode is set. If the fragment is not added, reload() does nothing and
            // only the sort mode changes.
            reload();
        }
    };
    /**
     * Create Listener for adding or removing a favorite
     */
    private FavoritesStore.FavoriteListener favoriteListener = new FavoritesStore.FavoriteListener() {
        @Override
        public void onFavoriteAdded(Record record) {
            // The widget refresh is sent before the adapter changes and also runs when this
            // listener is reached through the snackbar undo.
            FavoriteWidget.sendRefreshBroadcast(getContext());
            // The adapter gets the current location before the record is added, as it does in
            // actionReceiver.
            adapter.setLocation(getLocation());
            adapter.addRecord(record);
            updateEmptyView();
        }

        @Override
        public void onFavoriteRemoved(Record record) {
            FavoriteWidget.sendRefreshBroadcast(getContext());
            adapter.removeRecord(record);
            updateEmptyView();
        }
    };
    /**
     * Receiver for favorites that were added or removed elsewhere, offering an undo action
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts without an action or extras are ignored completely, including the widget
            // refresh.
            if (intent.getAction() != null && intent.getExtras() != null) {
                final Record record = intent.getExtras().getParcelable("item");
                // Runs as soon as extras exist, even when the record is null or the view is
                // already gone.
                FavoriteWidget.sendRefreshBroadcast(getContext());
                // This receiver stays registered from onCreate to onDestroy, which outlasts the
                // view, so getView() can be null here.
                if (record != null && record.getFields() != null && getView() != null) {
                    // The snackbar starts with empty text. Each branch below sets the message, and
                    // the snackbar is shown only in those branches.
                    final Snackbar snackbar = Snackbar.make(
                            getView().getRootView().findViewById(R.id.coordinator), "",
                            Snackbar.LENGTH_LONG).setAction(android.R.string.cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggling the same record reverses the broadcast action,
                                    // added becomes removed and the reverse. The result reaches
                                    // favoriteListener, not this receiver.
                                    FavoritesStore.toggleFavorite(getContext(),
                                            record, favoriteListener);
                                }
                            });
                    // 0: favorite added, -1: favorite deleted
                    if (intent.getExtras().getInt("EXTRA_ACTION_FAVORITE")
                            == 0) {
                        // Bundle.getInt returns 0 for a missing key, so a broadcast without
                        // EXTRA_ACTION_FAVORITE is handled as an addition.
                        adapter.setLocation(getLocation());
                        adapter.addRecord(record);
                        snackbar.setText(getString(R.string.label_favorite_added,
                                record.getFields().getTitleName()
                        )).show();
                    } else if (-1 == intent.getExtras()
                            .getInt("EXTRA_ACTION_FAVORITE")) {
                        adapter.removeRecord(record);
                        snackbar.setText(getString(R.string.label_favorite_deleted,
                                record.getFields().getTitleName())
                        ).show();
                    }
                    // Any value other than 0 or -1 leaves the adapter unchanged and shows no
                    // snackbar, but the empty view is still updated.
                    updateEmptyView();
                }
            }
        }
    };

    /**
     * Each receiver registered here must be unregistered in onDestroy(). Unregistering a receiver that was
     * never registered throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before the receivers are registered, because both of them use it.
        adapter = new StationAdapter();

        final String mode = preferences.getString(
                "KEY_FAVORITES_SORT",
                getContext().getString(R.string.pref_favorite_sort_default));
        // Maps the preference the same way as sortReceiver: "2" gives 0, and the default or any
        // other string gives 1.
        final boolean sortByName = !"2".equals(mode);
        adapter.setSortMode(sortByName ? 1 : 0);

        // Handle favorite actions
        getActivity().registerReceiver(actionReceiver, new IntentFilter("ACTION_REFRESH"));

        // Register with LocalBroadcastManager
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(sortReceiver, new IntentFilter("ACTION_REFRESH_FAVORITE_SORT"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initLoader with id 0 reuses an existing loader and its last result when the view is
        // recreated, rather than starting a new load.
        super.onViewCreated(view, savedInstanceState);
        // Load items
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * Restarts loader 0 only while isAdded() holds. Otherwise the request is dropped.
     */
    @Override
    void reload() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void onRefresh() {
        // Only sends the analytics event and calls startRefreshing(). No loader is restarted
        // directly here.
        Analytics.sendEvent(getContext(),
                R.string.analytics_category_action,
                R.string.analytics_action_refresh,
                R.string.analytics_label_pull);
        startRefreshing();
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers from onCreate(Bundle), so the two methods must stay paired.
        super.onDestroy();
        // Unregister favorite action receiver
        getActivity().unregisterReceiver(actionReceiver);
        // Unregister from LocalBroadcastManager
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sortReceiver);
    }

}
