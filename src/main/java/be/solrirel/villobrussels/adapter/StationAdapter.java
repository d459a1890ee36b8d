/*
 * Holds the station list for a RecyclerView and keeps it sorted, by distance to a location when
 * sortMode is 0 and one is known, otherwise by name. updateRecords replaces the whole list, while
 * addRecord and removeRecord change one entry and notify just that position. Rows show name,
 * optional distance, last update time and tinted bike and stand counts. The same sort rule picks
 * the fast scroller label: a formatted distance or the name's first letter.
 */
package be.solrirel.villobrussels.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;
import be.solrirel.villobrussels.library.util.DateUtils;
import be.solrirel.villobrussels.library.util.MapUtils;
import be.solrirel.villobrussels.listener.ItemClickListener;
import be.solrirel.villobrussels.widget.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Also implements SectionTitleProvider, so the fast scroller can ask for a label at any position.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> implements RecyclerViewFastScroller.SectionTitleProvider {
    /**
     * Starts empty, but updateRecords can set it to null, which getItemCount treats as zero rows.
     */
    private ArrayList<Record> records;
    private ItemClickListener listener;
    private Location location;
    // 0: sort by distance, 1: sort by name
    private int sortMode = 1;

    public StationAdapter() {
        records = new ArrayList<Record>();
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);

        return new StationViewHolder(view);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void onBindViewHolder(final StationViewHolder holder, final int position) {

        // The primary colour is resolved from the row's theme on every bind.
        final Context context = holder.overflowButton.getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int primaryColor = typedValue.data;

        Villo villo = this.records.get(position).getFields();

        if (villo.getBonus()) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bonus_24dp, 0);
            holder.nameView.getCompoundDrawables()[2].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Distance and name share the station's name colour selector.
        holder.distanceView.setTextColor(villo.getNameSelector(context));
        holder.nameView.setTextColor(villo.getNameSelector(context));
        holder.nameView.setText(villo.getName());

        // Without a location the distance line is hidden instead of left blank.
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
        holder.availableBikesView.setTextColor(availableBikeColor);
        holder.availableBikesView.setText(String.valueOf(villo.getAvailable_bikes()));
        // Index 0 is the left compound drawable; mutate() keeps this row's tint off other
        // drawables from the same resource.
        holder.availableBikesView.getCompoundDrawables()[0].mutate().setColorFilter(availableBikeColor, PorterDuff.Mode.SRC_IN);

        int availableStandsColor = ContextCompat.getColor(context, villo.getAvailableParkingColor());
        holder.availableStandsView.setTextColor(availableStandsColor);
        holder.availableStandsView.setText(String.valueOf(villo.getAvailable_bike_stands()));
        holder.availableStandsView.getCompoundDrawables()[0].mutate().setColorFilter(availableStandsColor, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends, re-sorts the whole list, then notifies an insert at the record's sorted index.
     * Example: with names "Bourse" and "Louise" present, adding "Gare" lands at index 1. Name
     * order uses String.compareTo, so it is case-sensitive and "Zoo" sorts before "abc".
     */
    public void addRecord(Record record) {
        if (records == null) {
            records = new ArrayList<Record>();
        }
        records.add(record);
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record lhs, Record rhs) {
                if (sortMode == 0 && location != null) {
                    return Double.compare(lhs.getFields().getLocation().distanceTo(location), rhs.getFields().getLocation().distanceTo(location));
                } else {
                    return lhs.getFields().getName().compareTo(rhs.getFields().getName());
                }
            }
        });

        // The insert position is looked up after sorting, because the append position is no longer
        // valid.
        notifyItemInserted(indexOfRecord(record));
    }

    /**
     * Sorts the caller's list in place: by distance when sortMode is 0 and a location is given,
     * otherwise by name.
     */
    public void updateRecords(ArrayList<Record> records, final Location location) {
        // The caller's list is sorted in place and kept as is, with no copy made.
        if (records != null) {
            Collections.sort(records, new Comparator<Record>() {
                @Override
                public int compare(Record lhs, Record rhs) {
                    if (sortMode == 0 && location != null) {
                        return Double.compare(lhs.getFields().getLocation().distanceTo(location), rhs.getFields().getLocation().distanceTo(location));
                    } else {
                        return lhs.getFields().getName().compareTo((rhs.getFields().getName()));
                    }
                }
            });
        }

        this.records = records;
        this.location = location;
        // Every row is bound again, so each shows its distance from this location.
        notifyDataSetChanged();
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView distanceView;
        public final TextView lastUpdateView;
        public final TextView availableBikesView;
        public final TextView availableStandsView;
        public final ImageView overflowButton;

        public StationViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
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
                    listener.onItemLongClick(overflowButton, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    /**
     * An unknown record removes nothing.
     */
    public void removeRecord(Record record) {
        // The index is looked up before removal so the same position can be reported to the
        // RecyclerView.
        int index = indexOfRecord(record);
        if (index == -1) return;
        records.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * indexOf matches with Record.equals.
     */
    public int indexOfRecord(Record record) {
        // -1 when the record is absent.
        return records.indexOf(record);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The list is not re-sorted here; the new mode applies from the next updateRecords or
     * addRecord and to section titles right away.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * The label follows the same rule as the sort: a formatted distance when sortMode is 0 and a
     * location is set, else the name's first character; "Gare Centrale" gives "G".
     */
    @Override
    public String getSectionTitle(int position) {
        String title = "";
        if (sortMode == 0 && location != null) {
            double distance = records.get(position).getFields().getLocation().distanceTo(location);
            title = MapUtils.formatDistance(distance);
        } else {
            char initial = records.get(position).getFields().getName().charAt(0);
            title = Character.toString(initial);
        }
        return title;
    }


}
