/*
 * Shows a list of transport types and opens directions through ExternalIntents for the URL and
 * name given to newInstance. Item 0 logs a bike-route event and passes mode "b", and item 1 logs a
 * walking-route event and passes "w". Any other index does nothing.
 */
package be.solrirel.villobrussels.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;

/**
 * Class for a dialog for selecting the type of transportation when
 * launching the GoogleMaps
 */
public class TransportDialog extends DialogFragment {
    public static final String TAG = TransportDialog.class.getCanonicalName();

    public TransportDialog() {
        // Required empty public constructor
    }

    public static TransportDialog newInstance(String url, String name) {
        TransportDialog fragment = new TransportDialog();
        Bundle args = new Bundle();
        // Both strings live in the fragment arguments, so they are still there when the dialog is
        // recreated and are read again on each click.
        args.putString("URL_ARG", url);
        args.putString("NAME_ARG", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The order of the labels in R.array.transport_type_option must match the cases below:
        // index 0 for bike and index 1 for walking.
        builder.setItems(R.array.transport_type_option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" is the position of the tapped item in the array, and there is no
                        // default case, so extra items would be ignored.
                        switch (which) {
                            case 0:
                                Analytics.sendEvent(getActivity(),
                                        R.string.analytics_category_action,
                                        R.string.analytics_action_launch_gmaps,
                                        R.string.analytics_label_bike_route);
                                // The URL, the name and the mode letter go to
                                // ExternalIntents.openDirections, which is handed the activity to
                                // launch from.
                                ExternalIntents.openDirections(getActivity(),
                                        getArguments().getString("URL_ARG"),
                                        getArguments().getString("NAME_ARG"),
                                        "b");
                                break;
                            case 1:
                                Analytics.sendEvent(getActivity(),
                                        R.string.analytics_category_action,
                                        R.string.analytics_action_launch_gmaps,
                                        R.string.analytics_label_walking_route);
                                ExternalIntents.openDirections(getActivity(),
                                        getArguments().getString("URL_ARG"),
                                        getArguments().getString("NAME_ARG"),
                                        "w");
                                break;
                        }
                    }
                });
        return builder.create();
    }

}
