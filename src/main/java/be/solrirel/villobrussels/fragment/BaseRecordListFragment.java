/*
 * Base for the station list screens: builds a RecyclerView in a staggered grid with a fast
 * scroller and pull-to-refresh, and sends item taps to the detail screen and long presses or menu
 * taps to the overflow menu. A subclass must assign adapter before onCreateView runs and must
 * implement reload. It calls startRefreshing and stopRefreshing around a load and updateEmptyView
 * after one. A local ACTION_REFRESH_ALL_LIST broadcast calls reload and turns on the spinner. When
 * the hosting activity implements ListHost, it is told when refreshes start and finish and it
 * provides the location.
 */
package be.solrirel.villobrussels.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.adapter.StationAdapter;
import be.solrirel.villobrussels.listener.ItemClickListener;
import be.solrirel.villobrussels.ui.OverflowMenuHelper;
import be.solrirel.villobrussels.widget.RecyclerViewFastScroller;

public abstract class BaseRecordListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Package-private so subclasses can set it; onCreateView uses it directly, so it must be
     * non-null by then.
     */
    StationAdapter adapter;
    SharedPreferences preferences;
    SwipeRefreshLayout swipeRefresh;
    int primaryColor;
    int primaryDarkColor;
    int accentColor;
    /**
     * Stays null when the activity does not implement ListHost; every use of it checks for null
     * first.
     */
    ListHost host=null;
    private TextView emptyView;
    /**
     * Turns the spinner on directly rather than through startRefreshing, so the host's
     * onRefreshStarted is not called for broadcast refreshes.
     */
    private final BroadcastReceiver refreshReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            reload();
            if(!swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_recycler,container,false);

        final RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        emptyView=(TextView)view.findViewById(R.id.empty);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Positions index adapter.getRecords(), so they must match the list the adapter currently
        // shows.
        adapter.setListener(new ItemClickListener(){
            @Override
            public void onItemClick(View view,int position){
                StationDetailActivity.start(getActivity(),adapter.getRecords().get(position),view);
            }

            @Override
            public void onItemLongClick(View view,int position){
                OverflowMenuHelper.showOverflowMenu(getContext(),adapter.getRecords().get(position),view);
            }

            @Override
            public void onItemMenuClick(View view,int position){
                OverflowMenuHelper.showOverflowMenu(getContext(),adapter.getRecords().get(position),view);
            }
        });

        final RecyclerViewFastScroller fastScroller=(RecyclerViewFastScroller)view.findViewById(R.id.fastscroller);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.num_column),StaggeredGridLayoutManager.VERTICAL){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,RecyclerView.State state){
                super.onLayoutChildren(recycler,state);
                // Show the fast scroller only when the list has many items that do not all fit on screen
                int[] firstVisibleItems=findFirstVisibleItemPositions(new int[6]);
                // Each array holds one entry per span, so num_column must not exceed 6. Only the
                // first span's entry is read; visibility is recomputed only when the top of the
                // list is in view and is left unchanged once scrolled down.
                if(firstVisibleItems[0] == 0){
                    int lastVisibleItem=findLastVisibleItemPositions(new int[6])[0];
                    int visibleCount=lastVisibleItem - firstVisibleItems[0] + 1;
                    // For example, with adapter.getItemCount() at 25 and last visible position 11,
                    // visibleCount is 12 and the scroller shows. At 20 or below it always stays
                    // hidden.
                    fastScroller.setVisibility((adapter.getItemCount() > 20) && (adapter.getItemCount() > visibleCount) ? View.VISIBLE : View.GONE);
                }else if(firstVisibleItems[0] == -1){
                    // A first position of -1 means no item is laid out, as with an empty list.
                    fastScroller.setVisibility(View.GONE);
                }
            }
        });

        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.recycler_view_fast_scroller_fast_scroller,R.id.fastscroller_bubble,R.id.fastscroller_handle);

        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);
        // The spinner cycles through primary, accent, primary dark and accent again; these colors
        // are resolved in onCreate, which runs before onCreateView.
        swipeRefresh.setColorSchemeColors(primaryColor,accentColor,primaryDarkColor,accentColor);

        return view;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Any other context leaves host null, and the host callbacks and location then do nothing
        // or return null.
        if(context instanceof ListHost){
            host=((ListHost)context);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy(), so the receiver lives for one fragment
        // instance. The two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,new IntentFilter("ACTION_REFRESH_ALL_LIST"));
        preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());

        // One TypedValue is reused; each color is read from data right after its own resolve call,
        // before the next call overwrites it.
        TypedValue typedValue=new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
        primaryColor=typedValue.data;
        getContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark,typedValue,true);
        primaryDarkColor=typedValue.data;
        getContext().getTheme().resolveAttribute(R.attr.colorAccent,typedValue,true);
        accentColor=typedValue.data;
    }

    /**
     * The empty text shows only when adapter.getItemCount() is 0.
     */
    void updateEmptyView(){
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Notifies the host and clears the spinner only when it is showing, so calling this twice is
     * harmless.
     */
    void stopRefreshing(){
        if(host != null){
            host.onRefreshFinished();
        }
        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Mirrors stopRefreshing: notifies the host, then turns on the spinner only if it is off.
     */
    void startRefreshing(){
        if(host != null){
            host.onRefreshStarted();
        }
        if(!swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Returns null when there is no host; subclasses pass the result on to the adapter.
     */
    Location getLocation(){
        return (host != null) ? host.provideLocation() : null;
    }

    /**
     * Called for each refresh broadcast; implementations load the list again.
     */
    abstract void reload();

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Matches the registration in onCreate; both use getActivity() as the context.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Interface that an activity implements to hear about refreshes and to supply the location
     * that lists use.
     */
    public interface ListHost{
        void onRefreshStarted();

        void onRefreshFinished();

        Location provideLocation();
    }
}
