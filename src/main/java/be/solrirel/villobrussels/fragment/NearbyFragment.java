package be.solrirel.villobrussels.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.a.aa;
import android.support.v4.a.j;
import android.support.v4.b.c_2;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.loader.NearbyRecordsLoader;
import be.solrirel.villobrussels.ui.MessageHelper;

import java.util.ArrayList;

public class NearbyFragment extends BaseRecordListFragment {

    public static j newInstance() {
        return new NearbyFragment();
    }

    /**
     * Loader Callbacks for Nearby stations
     */
    private final aa.a_2<ArrayList<Record>> loaderCallbacks = new aa.a_2<ArrayList<Record>>() {
        @Override
        public c_2<ArrayList<Record>> a(int id, Bundle args) {
            // Args come from a(View, Bundle) or reload(). reload() does not check the location, so
            // it may be null here.
            final Location location = args.getParcelable(
                    "ARG_LOCATION");
            return new NearbyRecordsLoader(l(), location,
                    preferences.getString(
                            "KEY_DISTANCE_VALUE",
                            NearbyFragment.this.a(R.string.pref_distance_default)));
        }

        @Override
        public void a(c_2<ArrayList<Record>> loader, ArrayList<Record> data) {
            // Unlike favorites, an empty list fails the data check just as null does.
            if (MessageHelper.updateViewForEmpty(u(), loader,
                    data != null && !data.isEmpty(), !adapter.isEmpty())) {
                adapter.updateRecords(data, getLocation());
            }
            updateEmptyView();
            stopRefreshing();
        }

        @Override
        public void a(c_2<ArrayList<Record>> loader) {
            // Not used here
        }
    };

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        adapter = new StationAdapter();
        // Sort mode is fixed at 0; the favorites sort preference does not apply here.
        adapter.setSortMode(0);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Without a known location no initial load starts here; a later reload() can still start
        // loader 0.
        if (getLocation() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_LOCATION",
                    getLocation());
            t().a(0, bundle, loaderCallbacks);
        }
    }

    @Override
    void reload() {
        // Reload the nearby stations for the selected position
        if (q()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_LOCATION", getLocation());
            t().b(0, bundle, loaderCallbacks);
        }
    }

    @Override
    public void c_() {
        Analytics.sendEvent(k(),
                R.string.analytics_category_action,
                R.string.analytics_action_refresh,
                R.string.analytics_label_pull);
        startRefreshing();
    }

}
