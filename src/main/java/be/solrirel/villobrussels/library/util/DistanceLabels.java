/*
 * Gives a two-way lookup between distance preference values and their display labels, built from
 * two parallel string arrays in the app resources.
 */
package be.solrirel.villobrussels.library.util;

import android.content.Context;
import android.support.annotation.NonNull;

import be.solrirel.villobrussels.library.R;

import java.util.HashMap;

public class DistanceLabels {

    private static DistanceLabels instance;
    private final HashMap<String, String> labelByValue = new HashMap<>();
    private final HashMap<String, String> valueByLabel = new HashMap<>();

    private DistanceLabels(@NonNull Context context) {
        String[] distanceValueArray = context.getResources().getStringArray(R.array.pref_distance_value);
        String[] distanceLabelArray = context.getResources().getStringArray(R.array.pref_distance_label);
        // Pairs the arrays by index, so the label array needs at least as many entries as the
        // value array, or this loop throws ArrayIndexOutOfBoundsException. A duplicate value or
        // label keeps the pair that comes later.
        for (int i = 0; i < distanceValueArray.length; i++) {
            labelByValue.put(distanceValueArray[i], distanceLabelArray[i]);
            valueByLabel.put(distanceLabelArray[i], distanceValueArray[i]);
        }
    }

    /**
     * Returns the stored instance when the field is set; otherwise it builds a new one from the
     * context's resources.
     */
    public static DistanceLabels getInstance(@NonNull Context context) {
        if (instance != null)
            return instance;
        return new DistanceLabels(context);
    }

    /**
     * Returns null for a label that is not in the array; getLabelForValue does the same for an
     * unknown value.
     */
    public String getValueForLabel(String label) {
        return valueByLabel.get(label);
    }

    public String getLabelForValue(String value) {
        return labelByValue.get(value);
    }
}
