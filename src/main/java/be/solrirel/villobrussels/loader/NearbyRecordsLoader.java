/*
 * Fetches up to 500 stations around a location and returns them. The filter string joins latitude,
 * longitude and the query. For example, 50.846557, 4.351697 and "1000" give
 * "50.846557,4.351697,1000". Locale.US keeps the decimal separator a dot. Being offline or having
 * no location records an error and returns null without a request.
 */
package be.solrirel.villobrussels.loader;

import android.content.Context;
import android.location.Location;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.library.util.DistanceLabels;
import be.solrirel.villobrussels.ui.NetworkUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class NearbyRecordsLoader extends BaseRecordsLoader<ArrayList<Record>> {

    /**
     * Passed unchanged into the request, and turned into a label by DistanceLabels for the
     * no-result message.
     */
    private final String query;
    private final Location location;

    public NearbyRecordsLoader(Context context, Location location, String query) {
        super(context);
        this.location = location;
        this.query = query;
    }

    protected ArrayList<Record> fetchNearby() {
        ArrayList<Record> results = null;
        String errorMessage = null;

        if (NetworkUtils.isOnline(getContext())) {
            if (location != null) {
                try {
                    // Six decimals are kept per coordinate; further digits are rounded away by the
                    // format.
                    Response<ResponseOpenData> response = repository.getStationsNearby(500,
                            String.format(Locale.US, "%.6f,%.6f,%s", location.getLatitude(), location.getLongitude(), query)).execute();
                    if (response.isSuccessful()) {
                        ResponseOpenData responseOpenData = response.body();
                        if (responseOpenData != null) {
                            results = responseOpenData.getRecords();
                            // An empty list is returned, not null, together with the no-proximity
                            // error.
                            if (results.isEmpty()) {
                                setError(getContext().getString(R.string.no_proximity, DistanceLabels.getInstance(getContext()).getLabelForValue(query)));
                            }
                        }

                    } else {
                        // Recorded directly through setError; errorMessage stays null, so the
                        // check below does not record it again.
                        setError(getContext().getString(R.string.error_network, response.code(), response.message()));
                    }

                } catch (IOException e) {
                    setError(e.getMessage());
                }
            } else {
                errorMessage = getContext().getString(R.string.no_location);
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
        return fetchNearby();
    }

}
