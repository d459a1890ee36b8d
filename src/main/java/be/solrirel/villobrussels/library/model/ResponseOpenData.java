/*
 * The search answer is parsed into this object, and callers read the station records from its
 * records list.
 */
package be.solrirel.villobrussels.library.model;

import java.util.ArrayList;

/**
 * The search answer of the open data service. Only the records list is read; the other keys
 * (nhits, parameters) are skipped.
 */
public class ResponseOpenData {
    private ArrayList<Record> records;

    public ArrayList<Record> getRecords() {
        return records;
    }
}
