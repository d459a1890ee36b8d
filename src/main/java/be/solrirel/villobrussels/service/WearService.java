/*
 * Runs wearable requests on an IntentService worker thread. Static helpers wrap each request in an
 * intent carrying one of three actions, and onHandleIntent dispatches it to send the favorites
 * query, send the theme, or open a station detail screen. Each send method builds its own
 * GoogleApiClient, blocks up to ten seconds to connect, waits on each Wearable call with await(),
 * then disconnects, so no client is shared between calls. Favorites and errors travel as urgent
 * data items, and the theme travels as a message to each connected node.
 */
package be.solrirel.villobrussels.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.activity.StationDetailActivity;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.ResponseOpenData;
import be.solrirel.villobrussels.library.util.ApiFactory;
import be.solrirel.villobrussels.library.util.FavoritesStore;
import be.solrirel.villobrussels.library.util.Logger;

import retrofit2.Response;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WearService extends IntentService {

    /**
     * These intent actions are set by the static helpers and matched in onHandleIntent, so a new
     * action needs both sides.
     */
    private static final String ACTION_REQUEST_FAVORITES = "ACTION_REQUEST_FAVORITES";
    private static final String ACTION_REQUEST_THEME = "ACTION_REQUEST_THEME";
    private static final String ACTION_LAUNCH_DETAIL = "ACTION_LAUNCH_DETAIL";

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_RECORD = "EXTRA_RECORD";

    /**
     * The tag is also passed to the IntentService constructor, which uses it to name the worker
     * thread.
     */
    private static final String logTag = "WearService";

    public WearService() {
        super(logTag);
    }

    private void sendThemeToWearable(){
        // Falls back to the pref_theme_default string when KEY_THEME has never been stored.
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_THEME",getResources().getString(R.string.pref_theme_default));
        broadcastMessage(theme, "/update_theme");
    }

    /**
     * Starts this service to send the current theme to the connected wearables.
     */
    public static void requestTheme(Context context) {
        Intent intent = new Intent(context, WearService.class);
        intent.setAction(ACTION_REQUEST_THEME);
        context.startService(intent);
    }

    public static void requestFavorites(Context context, String message) {
        Intent intent = new Intent(context, WearService.class);
        intent.setAction(ACTION_REQUEST_FAVORITES);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startService(intent);
    }

    private void sendErrorToWearable(String message) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        ConnectionResult result = googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
        if (message != null && result.isSuccess() && googleApiClient.isConnected()) {
            Logger.logInfo("sendErrorWearable: " + message);
            // setUrgent asks the Data API to deliver the item at once instead of batching it.
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/error").setUrgent();
            dataMapRequest.getDataMap().putString("EXTRA_ERROR_MESSAGE", message);
            // The timestamp makes each item differ from the previous one at /error, so sending the
            // same error text twice still counts as a data change.
            dataMapRequest.getDataMap().putLong("EXTRA_TIMESTAMP", new Date().getTime());
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
            DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(googleApiClient, putDataRequest).await();
            if (!dataItemResult.getStatus().isSuccess()) {
                Log.e(logTag, String.format("Error sending data using DataApi (error code = %d)", dataItemResult.getStatus().getStatusCode()));
            }
        } else {
            Log.e(logTag, String.format("Failed to connect to GoogleApiClient (error code = %d)", result.getErrorCode()));
        }
        // This runs on both branches, so the client is released even when connecting failed.
        googleApiClient.disconnect();
    }

    private void broadcastMessage(String message, String path) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        Logger.logError("TEST SEND MESSAGE " + message + " " + path);
        ConnectionResult result = googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
        // When the connection fails, the message is dropped and no error is sent back; with no
        // connected nodes the loop does nothing.
        if (result.isSuccess() && googleApiClient.isConnected()) {
            NodeApi.GetConnectedNodesResult connectedNodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
            // Send the message to every connected node
            for (Node node : connectedNodes.getNodes()) {
                // Each send is awaited in turn and its result is not checked, so the loop moves
                // straight on to the next node.
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, message.getBytes()).await();
            }
        }
        googleApiClient.disconnect();
    }

    private void sendFavorites() {
        String favorites = FavoritesStore.getFavoritesQuery(this);
        // A null or empty query means there are no favorites, so the wearable gets an /error item
        // with the no_favorite text instead of a /favorites item.
        if (TextUtils.isEmpty(favorites)) {
            sendErrorToWearable(getString(R.string.no_favorite));
        } else {
            sendDataItem(favorites, "/favorites");
        }
    }

    /**
     * Fetches the record with the given id and, if it is found, starts this service to open
     * its detail screen.
     */
    public static void launchDetail(Context context, String id) {
        // The network request runs synchronously on the caller's thread; when no record comes
        // back, nothing is started.
        Record record = fetchRecord(context, id);
        if (record != null) {
            Intent intent = new Intent(context, WearService.class);
            intent.setAction(ACTION_LAUNCH_DETAIL);
            // The Record travels as a Parcelable extra and is read back with getParcelableExtra in
            // onHandleIntent.
            intent.putExtra(EXTRA_RECORD, record);
            context.startService(intent);
        }
    }

    private void sendDataItem(String parameter, String path) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        ConnectionResult result = googleApiClient.blockingConnect(10, TimeUnit.SECONDS);
        if (result.isSuccess() && googleApiClient.isConnected()) {
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path).setUrgent();
            dataMapRequest.getDataMap().putLong("EXTRA_TIMESTAMP", new Date().getTime());
            // The parameter is stored under this same key whatever path is given.
            dataMapRequest.getDataMap().putString("EXTRA_FAVORITE_RECORDS_PARAM", parameter);
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
            DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(googleApiClient, putDataRequest).await();
            Logger.logDebug(dataItemResult.getStatus().getStatusMessage() + " " + path + " " + parameter);
            if (!dataItemResult.getStatus().isSuccess()) {
                Log.e(logTag, String.format("Error sending data using DataApi (error code = %d)", dataItemResult.getStatus().getStatusCode()));
                // A failed put also pushes an /error item through a second, separate client
                // connection, so the wearable learns of the failure.
                sendErrorToWearable(String.format(Locale.US, "Error sending data using DataApi (error code = %d)", dataItemResult.getStatus().getStatusCode()));
            }
        } else {
            Log.e(logTag, String.format("Failed to connect to GoogleApiClient (error code = %d)", result.getErrorCode()));
            sendErrorToWearable(String.format(Locale.US, "Failed to connect to GoogleApiClient (error code = %d)", result.getErrorCode()));
        }
        googleApiClient.disconnect();
    }


    private static Record fetchRecord(Context context, String id) {
        Record record = null;
        try {
            // execute() blocks until the response arrives; the search filters on the record id, so
            // the id abc becomes the query recordid:abc.
            Response<ResponseOpenData> response = ApiFactory.createApi(context).searchStations("recordid:" + id).execute();

            if (response.isSuccessful()) {
                ResponseOpenData responseOpenData = response.body();
                if (responseOpenData != null) {
                    // Only the first record is used; an empty list makes get(0) throw, and the
                    // catch below turns that into a null result, just like a network or parsing
                    // failure.
                    record = responseOpenData.getRecords().get(0);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent leaves action null, so none of the branches run.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        Logger.logError("TEST " + action);

        if (ACTION_REQUEST_FAVORITES.equals(action)) {
            sendFavorites();
        } else if (ACTION_LAUNCH_DETAIL.equals(action)) {
            // Starts the detail activity from the service context with the record that
            // launchDetail parcelled.
            StationDetailActivity.start(this, (Record) intent.getParcelableExtra(EXTRA_RECORD), 0);
        } else if (ACTION_REQUEST_THEME.equals(action)) {
            sendThemeToWearable();
        }
    }
}
