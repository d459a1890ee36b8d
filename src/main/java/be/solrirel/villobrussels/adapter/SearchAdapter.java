/*
 * Backs a searchable station list: updateRecords replaces the full set, and the nested Filter
 * narrows it to stations whose name or address contains the typed text. Each row shows name,
 * lowercased address, optional distance to a given location, last update time, and bike and stand
 * counts, each count tinted with its own colour. When a query is active, every occurrence of it in
 * the name and address is coloured with the theme accent colour. List changes are animated by
 * diffing the new list against the one shown.
 */
package be.solrirel.villobrussels.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.util.DateUtils;
import be.solrirel.villobrussels.library.util.MapUtils;
import be.solrirel.villobrussels.listener.ItemClickListener;
import be.solrirel.villobrussels.ui.RecordDiffCallback;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> implements Filterable {

    /**
     * Full set from the last updateRecords; the filter always searches this, never the already
     * filtered list.
     */
    private ArrayList<Record> allRecords = null;
    /**
     * What the RecyclerView shows; row positions index into this list.
     */
    private ArrayList<Record> filteredRecords = null;
    private SearchFilter filter = new SearchFilter();
    private ItemClickListener listener;
    private Location location;
    /**
     * Static because highlightMatches is static; every new adapter overwrites it with its own
     * context's accent colour.
     */
    private static int accentColor;
    private final int primaryColor;

    public SearchAdapter(Context context) {

        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    /**
     * Expects an already lowercased query. It strips accents and lowercases a copy of result only
     * to find matches, then colours those ranges in the original text. Example: query "gare",
     * result "Gare du Midi" gives source "gare du midi"; a match at 0 colours 0 to 4, and the next
     * search from 4 finds nothing.
     */
    private static CharSequence highlightMatches(String query, String result) {
        String source = Normalizer.normalize(result, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.US);
        int start = source.indexOf(query);
        if (start < 0) {
            // Returns the result as is in case if the query is not found in it.
            return result;
        }

        Spannable highlighted = new SpannableString(result);
        while (start >= 0) {
            // Offsets come from the normalized copy, so both ends are clamped to result's length
            // before the span is set.
            int spanStart = Math.min(start, result.length());
            int spanEnd = Math.min(start + query.length(), result.length());
            highlighted.setSpan(new ForegroundColorSpan(accentColor), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the last match, so overlapping matches are never
            // coloured twice.
            start = source.indexOf(query, spanEnd);
        }
        return highlighted;
    }

    @Override
    public int getItemCount() {
        // Zero before the first updateRecords, while the list is still null.
        return filteredRecords == null ? 0 : filteredRecords.size();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        return holder;
    }

    /**
     * Each listener forwards the row's current adapter position, so setListener has to be called
     * before the user can click.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        private final TextView streetView;
        public final TextView distanceView;
        public final TextView lastUpdateView;
        public final TextView availableBikesView;
        public final TextView availableStandsView;
        public final ImageView overflowButton;

        public SearchViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            streetView = (TextView) view.findViewById(R.id.street);
            distanceView = (TextView) view.findViewById(R.id.distance);
            lastUpdateView = (TextView) view.findViewById(R.id.villo_last_update);
            availableBikesView = (TextView) view.findViewById(R.id.villo_available);
            availableStandsView = (TextView) view.findViewById(R.id.parking_available);
            overflowButton = (ImageView) view.findViewById(R.id.more_overflow);
            overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemMenuClick(v, getAdapterPosition());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The overflow button, not the row, is passed as the view, so a menu opened
                    // from a long press anchors where a tap on the button would.
                    listener.onItemLongClick(overflowButton, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        final Context context = holder.overflowButton.getContext();

        Villo villo = this.filteredRecords.get(position).getFields();

        // Name, street and distance share the station's name colour selector.
        holder.distanceView.setTextColor(villo.getNameSelector(context));
        holder.nameView.setTextColor(villo.getNameSelector(context));
        holder.streetView.setTextColor(villo.getNameSelector(context));

        if (villo.getBonus()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bonus_24dp, 0);
            // mutate() gives this row's drawable its own state, so the tint does not spread to
            // other drawables loaded from the same resource.
            holder.nameView.getCompoundDrawables()[2].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        // lastQuery is stored lowercased, which highlightMatches requires.
        String query = ((SearchFilter)getFilter()).getLastQuery();
        if(query != null && !query.isEmpty()) {
            holder.nameView.setText(highlightMatches(query, villo.getName()));
            // The address is lowercased before highlighting, so it also shows lowercased when a
            // query is active.
            holder.streetView.setText(highlightMatches(query, villo.getAddress().toLowerCase(Locale.US)));
        }
        else {
            holder.nameView.setText(villo.getName());
            holder.streetView.setText(villo.getAddress().toLowerCase(Locale.US));
        }

        // Distance shows only once a location has been passed to updateRecords.
        if (location != null) {
            double distance = villo.getLocation().distanceTo(location);
            String unit = MapUtils.formatDistance(distance);
            holder.distanceView.setText(String.format(Locale.US, context.getString(R.string.label_distance), unit));
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }

        if (villo.getLast_update() != null) {
            holder.lastUpdateView.setTextColor(villo.getLastUpdateTextSelector(context));
            holder.lastUpdateView.setText(String.format(context.getString(R.string.label_last_update), DateUtils.getTimeAgo(context, villo.getLast_update())));
            holder.lastUpdateView.setVisibility(View.VISIBLE);
        } else {
            holder.lastUpdateView.setVisibility(View.GONE);
        }

        int availableBikeColor = ContextCompat.getColor(context, villo.getAvailableBikeColor());
        holder.availableBikesView.setText(String.valueOf(villo.getAvailable_bikes()));
        holder.availableBikesView.setTextColor(availableBikeColor);
        // Index 0 is the left compound drawable, which the row layout is expected to supply, since
        // the code calls mutate() on it unchecked.
        holder.availableBikesView.getCompoundDrawables()[0].mutate().setColorFilter(availableBikeColor, PorterDuff.Mode.SRC_IN);

        int availableParkingColor = ContextCompat.getColor(context, villo.getAvailableParkingColor());
        holder.availableStandsView.setText(String.valueOf(villo.getAvailable_bike_stands()));
        holder.availableStandsView.setTextColor(availableParkingColor);
        holder.availableStandsView.getCompoundDrawables()[0].mutate().setColorFilter(availableParkingColor, PorterDuff.Mode.SRC_IN);

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The diff is computed against the list still shown and dispatched before the fields change.
     * Both lists then point at the new set, so any earlier filter result is dropped until the
     * filter runs again.
     */
    public void updateRecords(ArrayList<Record> records, Location location) {
        DiffUtil.calculateDiff(new RecordDiffCallback(records, filteredRecords)).dispatchUpdatesTo(this);
        allRecords = records;
        filteredRecords = records;
        this.location = location;
    }

    /**
     * Returns the live list, so its positions match the adapter positions listeners receive.
     */
    public ArrayList<Record> getFilteredRecords() {
        return filteredRecords;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    private class SearchFilter extends Filter {
        private String lastQuery;

        String getLastQuery() {
            return lastQuery;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread; lastQuery, which onBindViewHolder reads, is set
            // with the results on the main thread. Matching is a plain case-insensitive substring
            // test with no accent stripping: "Gare" matches "gar".
            final String query = constraint.toString().toLowerCase(Locale.US);

            FilterResults results = new FilterResults();

            // Reads allRecords as set by updateRecords, so that must run before any filtering.
            final List<Record> list = allRecords;

            final ArrayList<Record> retList = new ArrayList<Record>();

            for (Record record : list) {
                String name = record.getFields().getName();
                String address = record.getFields().getAddress();
                // A station is kept if its name or its address contains the query; order follows
                // allRecords.
                if (name.toLowerCase(Locale.US).contains(query) || address.toLowerCase(Locale.US).contains(query))
                    retList.add(record);
            }

            results.values = retList;
            results.count = retList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Record> filteredList = (ArrayList<Record>) results.values;
            // The diff animates inserts and removals, but rows the callback sees as unchanged
            // would keep stale highlighting.
            DiffUtil.calculateDiff(new RecordDiffCallback(filteredList, filteredRecords)).dispatchUpdatesTo(SearchAdapter.this);
            filteredRecords = filteredList;
            lastQuery = constraint.toString().toLowerCase(Locale.US);
            // notifyDataSetChanged rebinds every row after lastQuery changes, so each highlight
            // matches the new query.
            notifyDataSetChanged();
        }
    }

}
