/*
 * Tells DiffUtil how two record lists differ. Items match when their record ids are equal, and
 * count as unchanged when their fields compare equal. A null list counts as size 0. The
 * constructor takes the new list first, then the old one.
 */
package be.solrirel.villobrussels.ui;

import android.support.v7.util.DiffUtil;

import be.solrirel.villobrussels.library.model.Record;

import java.util.List;

public class RecordDiffCallback extends DiffUtil.Callback {
    private List<Record> newList;
    private List<Record> oldList;

    public RecordDiffCallback(List<Record> newList, List<Record> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Assumes both lists are non-null whenever DiffUtil calls this, which holds only when the
        // matching size is above 0.
        return oldList.get(oldItemPosition).getRecordid().equals(newList.get(newItemPosition).getRecordid());
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getFields().equals(newList.get(newItemPosition).getFields());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default payload is null, so changed rows are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
