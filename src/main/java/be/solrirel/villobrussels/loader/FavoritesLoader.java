/*
 * Refreshes the stored favourite stations. It reads them from FavoritesStore, asks the API for up
 * to 50 stations matching a query built from them, and saves the records that come back. With no
 * favourites it returns null and records the no-favourite message. When offline it returns the
 * stored list unchanged but also records the no-connection error, so a caller receives both data
 * and an error.
 */
package be.solrirel.villobrussels.loader;

import android.content.Context;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.ui.NetworkUtils;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritesLoader extends BaseRecordsLoader<ArrayList<Record>> {

    public FavoritesLoader(Context context) {
        super(context);
    }

    protected ArrayList<Record> fetchFavorites() {
        ArrayList<Record> results = FavoritesStore.loadFavorites(getContext());
        String errorMessage = null;

        if (results == null || results.isEmpty()) {
            errorMessage = getContext().getString(R.string.no_favorite);
            // An empty stored list is also returned as null.
            results = null;

        } else if (!NetworkUtils.isOnline(getContext())) {
            // skip search if offline, return the stored favorites
            errorMessage = getContext().getString(R.string.error_no_connexion);

        } else {
            try {
                Response<ResponseOpenData> response = repository.searchStationsByQuery(50, FavoritesStore.buildQuery(results)).execute();
                if (response.isSuccessful()) {
                    ResponseOpenData responseOpenData = response.body();
                    if (responseOpenData != null) {
                        results = responseOpenData.getRecords();
                        // Saves the fetched records. On a failed status or an IO error, results
                        // still holds the stored list, and that list is returned.
                        FavoritesStore.saveFavorites(getContext(), results);
                    }
                } else {
                    errorMessage = getContext().getString(R.string.error_network, response.code(), response.message());
                }

            } catch (IOException e) {
                setError(e.getMessage());
            }
        }

        if (errorMessage != null) {
            setError(errorMessage);
        }
        return results;
    }

    @Override
    protected ArrayList<Record> fetchData() {
        return fetchFavorites();
    }
}
