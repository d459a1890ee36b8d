/*
 * Keeps the favorite Record list as JSON in the app-private file "favorites", using Gson with
 * VilloTypeAdapter for Villo fields. Every change follows the same steps: load the whole list, add
 * or remove one record, and rewrite the file. loadFavorites and saveFavorites are synchronized on
 * the class, but a sequence of calls as a whole is not. The query helpers join record IDs into an
 * OR filter.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import be.solrirel.villobrussels.library.json.VilloTypeAdapter;
import be.solrirel.villobrussels.library.model.Record;
import be.solrirel.villobrussels.library.model.Villo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoritesStore {

    /**
     * Example: records with IDs a and b give "recordid:a OR recordid:b", and an empty list gives
     * "". The substring call cuts the 4-character trailing " OR ".
     */
    public static String buildQuery(List<Record> favoriteStations) {
        StringBuilder sb = new StringBuilder();
        for (Record favoriteStation : favoriteStations) {
            sb.append("recordid:").append(favoriteStation.getRecordid()).append(" OR ");
        }
        if (!sb.toString().equals("")) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 4));
        }
        return sb.toString();
    }

    /**
     * Returns null when the file is missing or unreadable, because openFileInput throws
     * FileNotFoundException, which is an IOException. It also returns null for an empty file,
     * since Gson yields null for empty input.
     */
    public synchronized static ArrayList<Record> loadFavorites(@NonNull Context context) {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput("favorites");
            if (fileInputStream == null) {
                return null;
            }

            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder receiveString = new StringBuilder();

            // readLine strips line breaks, so the lines are joined without separators; this is
            // harmless for JSON, where line breaks are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                receiveString.append(line);
            }

            fileInputStream.close();
            String ret = receiveString.toString();
            Type listType = new TypeToken<ArrayList<Record>>() {
            }.getType();
            // Uses the same adapter setup as saveFavorites, so records written there read back in
            // the same shape.
            Gson gson = new GsonBuilder().registerTypeAdapter(Villo.class, new VilloTypeAdapter(context)).create();
            return gson.fromJson(ret, listType);

        } catch (IOException ignored) {
            // missing or unreadable file: no favorites
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Membership is decided by isFavorite, which reloads the file and compares record IDs. Removal
     * uses records.remove, which relies on Record.equals. The listener is called synchronously
     * after the save.
     */
    public static void toggleFavorite(@NonNull Context context, @NonNull Record record, @NonNull FavoritesStore.FavoriteListener favoriteListener) {
        ArrayList<Record> records = FavoritesStore.loadFavorites(context);
        if (records == null) {
            records = new ArrayList<>();
        }
        if (isFavorite(context, record)) {
            records.remove(record);
            FavoritesStore.saveFavorites(context, records);
            favoriteListener.onFavoriteRemoved(record);
        } else {
            records.add(record);
            FavoritesStore.saveFavorites(context, records);
            favoriteListener.onFavoriteAdded(record);
        }
    }

    public static synchronized void saveFavorites(@NonNull Context context, ArrayList<Record> records) {
        // The old file is deleted before the new JSON is built and written.
        FavoritesStore.clearFavorites(context);
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fos = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Villo.class, new VilloTypeAdapter(context)).create();
            String json = gson.toJson(records);
            fos = context.openFileOutput("favorites", Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(json);
        } catch (IOException ignored) {
            // a failed write leaves the favorites cleared
        } finally {
            try {
                // The writer is closed before the stream so that its buffered characters are
                // flushed into the file.
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares by getRecordid, so a different Record object with the same ID counts as a favorite.
     */
    public static boolean isFavorite(@NonNull Context context, @NonNull Record record) {
        ArrayList<Record> records = FavoritesStore.loadFavorites(context);
        if (records == null) {
            return false;
        }
        for (Record r : records) {
            if (r.getRecordid().equals(record.getRecordid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The delete result is ignored; a missing file is a no-op.
     */
    public static void clearFavorites(@NonNull Context context) {
        File file = context.getFileStreamPath("favorites");
        file.delete();
    }

    public static void broadcastFavoriteChange(@NonNull Context context, final Record record) {
        ArrayList<Record> records = FavoritesStore.loadFavorites(context);
        Intent intent = new Intent("ACTION_REFRESH");

        if (records == null) {
            records = new ArrayList<>();
        }
        // The "EXTRA_ACTION_FAVORITE" extra is -1 when the record is removed and 0 when it is
        // added. The record itself goes in "item".
        if (isFavorite(context, record)) {
            intent.putExtra("item", record);
            intent.putExtra("EXTRA_ACTION_FAVORITE", -1);
            records.remove(record);
        } else {
            intent.putExtra("item", record);
            intent.putExtra("EXTRA_ACTION_FAVORITE", 0);
            records.add(record);
        }
        // The file is saved before the broadcast goes out, so receivers that reload favorites see
        // the new state.
        FavoritesStore.saveFavorites(context, records);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike buildQuery, this returns null when there is no favorites file and "" when the stored
     * list is empty.
     */
    public static String getFavoritesQuery(@NonNull Context context) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Record> favoriteStations = FavoritesStore.loadFavorites(context);
        if (favoriteStations != null) {
            for (Record favoriteStation : favoriteStations) {
                sb.append("recordid:").append(favoriteStation.getRecordid()).append(" OR ");
            }
            if (!sb.toString().equals("")) {
                sb = new StringBuilder(sb.substring(0, sb.length() - 4));
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns 0 both for a missing file and for an empty list.
     */
    public static int getFavoritesCount(@NonNull Context context) {
        ArrayList<Record> favoriteStations = FavoritesStore.loadFavorites(context);
        if (favoriteStations != null) {
            return favoriteStations.size();
        } else {
            return 0;
        }
    }

    public interface FavoriteListener {
        void onFavoriteRemoved(Record record);
        void onFavoriteAdded(Record record);
    }
}
