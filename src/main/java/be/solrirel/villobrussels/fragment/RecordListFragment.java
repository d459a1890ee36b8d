/*
 * Lists all station records: loader 0 builds an AllRecordsLoader, and its results go into the
 * adapter along with the host's current location. After each load the empty view is updated and
 * the refreshing state ends. The refresh broadcast handled in the base class restarts the loader
 * through reload; pull-to-refresh logs an event and shows the spinner.
 */
package be.solrirel.villobrussels.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.loader.AllRecordsLoader;
import be.solrirel.villobrussels.ui.MessageHelper;

import java.util.ArrayList;

public class RecordListFragment extends BaseRecordListFragment{
    private final LoaderManager.LoaderCallbacks<ArrayList<Record>> loaderCallbacks=new LoaderManager.LoaderCallbacks<ArrayList<Record>>(){
        @Override
        public android.support.v4.content.Loader<ArrayList<Record>> onCreateLoader(int id,Bundle args){
            return new AllRecordsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<ArrayList<Record>> loader,ArrayList<Record> data){
            // MessageHelper decides whether the result should be applied, given whether data is
            // non-null and whether the adapter already has items; records are replaced only when
            // it returns true, but the empty view and refresh state are updated either way.
            if(MessageHelper.updateViewForEmpty(getView(),loader,data != null,!adapter.isEmpty())){
                adapter.updateRecords(data,getLocation());
            }

            updateEmptyView();
            stopRefreshing();
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<ArrayList<Record>> loader){
        }
    };

    public static Fragment newInstance(){

        return new RecordListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Created after super.onCreate and before onCreateView, which hands this adapter to the
        // RecyclerView.
        adapter=new StationAdapter();
        adapter.setSortMode(1);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        // initLoader reuses an existing loader 0 when the view is recreated, so its earlier result
        // is delivered again without a new load.
        getLoaderManager().initLoader(0,null,loaderCallbacks);
    }

    @Override
    void reload(){
        // Skipped when the fragment is not attached to an activity, because the refresh receiver
        // stays registered until onDestroy.
        if(isAdded()){
            getLoaderManager().restartLoader(0,null,loaderCallbacks);
        }
    }

    @Override
    public void onRefresh(){
        Analytics.sendEvent(getContext(),R.string.analytics_category_action,R.string.analytics_action_refresh,R.string.analytics_label_pull);
        // startRefreshing tells the host that a refresh started and keeps the spinner showing
        // until onLoadFinished calls stopRefreshing.
        startRefreshing();
    }
}
