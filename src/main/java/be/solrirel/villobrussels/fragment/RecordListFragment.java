package be.solrirel.villobrussels.fragment;

import android.os.Bundle;
import android.support.v4.a.aa;
import android.support.v4.a.j;
import android.view.View;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.loader.AllRecordsLoader;
import be.solrirel.villobrussels.ui.MessageHelper;

import java.util.ArrayList;

/**
 * Lists every station with sort mode 1, loaded through loader id 0.
 */
public class RecordListFragment extends BaseRecordListFragment{
    private final aa.a_2<ArrayList<Record>> loaderCallbacks=new aa.a_2<ArrayList<Record>>(){
        @Override
        public android.support.v4.b.c_2<ArrayList<Record>> a(int id,Bundle args){
            return new AllRecordsLoader(l());
        }

        @Override
        public void a(android.support.v4.b.c_2<ArrayList<Record>> loader,ArrayList<Record> data){
            // Records are replaced only when the helper returns true. The empty view and the
            // refresh indicator are updated either way, so a failed load still stops the spinner.
            if(MessageHelper.updateViewForEmpty(u(),loader,data != null,!adapter.isEmpty())){
                adapter.updateRecords(data,getLocation());
            }

            updateEmptyView();
            stopRefreshing();
        }

        @Override
        public void a(android.support.v4.b.c_2<ArrayList<Record>> loader){
        }
    };

    public static j newInstance(){

        return new RecordListFragment();
    }

    @Override
    public void a(Bundle savedInstanceState){
        super.a(savedInstanceState);

        adapter=new StationAdapter();
        adapter.setSortMode(1);
    }

    @Override
    public void a(View view,Bundle savedInstanceState){
        super.a(view,savedInstanceState);

        // Uses the same id 0 as reload, so both paths go through one loader and one set of
        // callbacks.
        t().a(0,null,loaderCallbacks);
    }

    @Override
    void reload(){
        if(q()){
            t().b(0,null,loaderCallbacks);
        }
    }

    /**
     * Logs the pull and marks the refresh as started. The data itself is not requested here.
     */
    @Override
    public void c_(){
        Analytics.sendEvent(k(),R.string.analytics_category_action,R.string.analytics_action_refresh,R.string.analytics_label_pull);
        startRefreshing();
    }
}
