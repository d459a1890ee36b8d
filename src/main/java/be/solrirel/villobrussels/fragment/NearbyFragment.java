/*
 * Lists stations near the current location, with the adapter's sort mode fixed at 0, using loader
 * 0, whose arguments carry that location under "ARG_LOCATION". onViewCreated starts the loader
 * only when a location is known, while reload() restarts it with whatever getLocation() returns at
 * that moment. The distance setting is read from preferences each time a loader is created.
 */
package be.solrirel.villobrussels.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.loader.NearbyRecordsLoader;
import be.solrirel.villobrussels.ui.MessageHelper;

import java.util.ArrayList;

public class NearbyFragment extends BaseRecordListFragment {

    public static Fragment newInstance() {
        return new NearbyFragment();
    }

    /**
     * Loader Callbacks for Nearby stations
     */
    private final LoaderManager.LoaderCallbacks<ArrayList<Record>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Record>>() {
        @Override
        public Loader<ArrayList<Record>> onCreateLoader(int id, Bundle args) {
            // Args come from onViewCreated(View, Bundle) or reload(). reload() does not check the location, so
            // it may be null here.
            final Location location = args.getParcelable(
                    "ARG_LOCATION");
            // The distance preference is read as a string each time a loader is created, so a
            // changed setting takes effect on the next reload().
            return new NearbyRecordsLoader(getActivity(), location,
                    preferences.getString(
                            "KEY_DISTANCE_VALUE",
                            getString(R.string.pref_distance_default)));
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Record>> loader, ArrayList<Record> data) {
            // A null list and an empty list both pass false, so an empty result counts as no data
            // here.
            if (MessageHelper.updateViewForEmpty(getView(), loader,
                    data != null && !data.isEmpty(), !adapter.isEmpty())) {
                adapter.updateRecords(data, getLocation());
            }
            updateEmptyView();
            stopRefreshing();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Record>> loader) {
            // Not used here
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new StationAdapter();
        // No preference is read here. The value 0 is the one FavoritesFragment uses for preference
        // mode "2".
        adapter.setSortMode(0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a location, no loader is created here. A later reload() creates it, because
        // restartLoader starts a loader when none exists.
        if (getLocation() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_LOCATION",
                    getLocation());
            getLoaderManager().initLoader(0, bundle, loaderCallbacks);
        }
    }

    @Override
    void reload() {
        // Reload the nearby stations for the selected position
        if (isAdded()) {
            // A new Bundle is built on each reload so that the loader receives the location
            // current at that moment.
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_LOCATION", getLocation());
            getLoaderManager().restartLoader(0, bundle, loaderCallbacks);
        }
    }

    @Override
    public void onRefresh() {
        Analytics.sendEvent(getContext(),
                R.string.analytics_category_action,
                R.string.analytics_action_refresh,
                R.string.analytics_label_pull);
        startRefreshing();
    }

}
