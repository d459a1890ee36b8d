/*
 * Looks up one station by record id and returns the first match, or null. The search string is
 * "recordid:" followed by the id, for example "recordid:abc123". No match or an empty body gives
 * null with no error recorded. Being offline, a failed status or an IO error each record one.
 */
package be.solrirel.villobrussels.loader;

import android.content.Context;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.ui.NetworkUtils;

import retrofit2.Response;

import java.io.IOException;

public class RecordLoader extends BaseRecordsLoader<Record> {

    private final String recordId;

    public RecordLoader(Context context, String recordId) {
        super(context);
        this.recordId = recordId;
    }

    protected Record fetchRecord() {
        Record result = null;
        String errorMessage = null;

        if (NetworkUtils.isOnline(getContext())) {
            try {
                Response<ResponseOpenData> response = repository.searchStations("recordid:" + recordId).execute();
                if (response.isSuccessful()) {
                    ResponseOpenData responseOpenData = response.body();
                    // The empty-list check comes before get(0), and only the first of any several
                    // matches is kept.
                    if (responseOpenData != null && !responseOpenData.getRecords().isEmpty()) {
                        result = responseOpenData.getRecords().get(0);
                    }
                } else {
                    errorMessage = getContext().getString(R.string.error_network, response.code(), response.message());
                }

            } catch (IOException e) {
                // The exception message is recorded directly, and result stays null.
                setError(e.getMessage());
            }
        } else {
            errorMessage = getContext().getString(R.string.error_no_connexion);
        }

        if (errorMessage != null) {
            setError(errorMessage);
        }
        return result;
    }

    @Override
    protected Record fetchData() {
        return fetchRecord();
    }
}
