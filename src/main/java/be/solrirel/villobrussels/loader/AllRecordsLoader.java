/*
 * Fetches up to 500 stations in one request on a background thread and returns them sorted by
 * name. Being offline, a failed HTTP status or an IO exception each record an error through
 * setError and leave the result null. A successful response with no body also returns null but
 * records no error. The base class runs fetchData from loadInBackground and turns the recorded
 * error into the icon and messages the UI shows.
 */
package be.solrirel.villobrussels.loader;

import android.content.Context;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.ui.NetworkUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllRecordsLoader extends BaseRecordsLoader<ArrayList<Record>> {

    public AllRecordsLoader(Context context) {
        super(context);
    }

    protected ArrayList<Record> fetchAllRecords() {
        ArrayList<Record> results = null;
        String errorMessage = null;

        if (NetworkUtils.isOnline(getContext())) {
            try {
                Response<ResponseOpenData> response = repository.getStations(500).execute();

                if (response.isSuccessful()) {
                    ResponseOpenData responseOpenData = response.body();
                    if (responseOpenData != null) {
                        results = responseOpenData.getRecords();
                        // Sorts in place using String.compareTo, so the order is case-sensitive:
                        // "Zuid" comes before "abbaye" because 'Z' sorts before 'a'.
                        Collections.sort(results, new Comparator<Record>() {
                            public int compareByName(Record lhs, Record rhs) {
                                return lhs.getFields().getName().compareTo(rhs.getFields().getName());
                            }

                            @Override
                            public int compare(Record lhs, Record rhs) {
                                return compareByName(lhs, rhs);
                            }
                        });
                    }

                } else {
                    // Built from response.code() and response.message() whenever response.isSuccessful() is false.
                    errorMessage = getContext().getString(R.string.error_network, response.code(), response.message());
                }
            } catch (IOException e) {
                // The exception message goes straight to setError. errorMessage stays null on this
                // path, so the check below does not record a second error.
                setError(e.getMessage());
            }
        } else {
            errorMessage = getContext().getString(R.string.error_no_connexion);
        }

        if (errorMessage != null) {
            setError(errorMessage);
        }
        return results;
    }

    @Override
    protected ArrayList<Record> fetchData() {
        return fetchAllRecords();
    }
}
