/*
 * A Record is one item of the service's records list and the unit stored in the favorites file. It
 * pairs a recordid with the station fields in a Villo. It can be sent through a Parcel, which
 * writes the id and then the nested Villo. Equality and hash use the recordid alone.
 */
package be.solrirel.villobrussels.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the service's records list, also the unit stored in the favorites file. Two records
 * are equal when their recordid is.
 */
public class Record implements Parcelable {
    private String recordid;
    private Villo fields;

    public Record() {
    }

    /**
     * Reads in the same order that writeToParcel writes, id first and then the nested Villo;
     * changing one order without the other mixes up the values.
     */
    protected Record(Parcel in) {
        recordid = in.readString();
        fields = in.readParcelable(Villo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordid);
        dest.writeParcelable(fields, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public String getRecordid() {
        return recordid;
    }

    public Villo getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Record record = (Record) o;

        // The station fields are ignored, so a stale and a fresh copy of the same station compare
        // equal. Two records whose ids are both null are also equal.
        return recordid != null ? recordid.equals(record.recordid) : record.recordid == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal records always hash alike.
        return recordid != null ? recordid.hashCode() : 0;
    }
}
