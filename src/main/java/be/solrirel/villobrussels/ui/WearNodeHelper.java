/*
 * Prompts connected watches that lack the app to open its store page. Connected nodes are filtered
 * down to those absent from the installed set. Each remaining node then gets one remote store
 * intent, with every attempt's result delivered to the supplied ResultReceiver.
 */
package be.solrirel.villobrussels.ui;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import be.solrirel.villobrussels.library.util.ExternalIntents;
import be.solrirel.villobrussels.library.util.Logger;

import com.google.android.gms.wearable.Node;
import com.google.android.wearable.intent.RemoteIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WearNodeHelper {

    public static void sendInstallPrompt(Context context, List<Node> connectedNodes,
                                         Set<Node> installedNodes, ResultReceiver
                                                 openOnPhoneResultReceiver) {
        //Get the nodes connected without the app installed
        List<Node> nodesWithoutApp = new ArrayList<>();
        for (Node node : connectedNodes) {
            // Membership uses the set's equals and hashCode on Node. For example, 3 connected
            // nodes with 1 installed leave 2 to prompt.
            if (!installedNodes.contains(node)) {
                nodesWithoutApp.add(node);
            }
        }

        // Nothing is logged or sent when no nodes are connected or every connected node already
        // has the app.
        if (!nodesWithoutApp.isEmpty()) {
            Logger.logDebug("Number of nodes without app: " + nodesWithoutApp.size());
            //Create the Intent to the Play Store
            Intent playStoreIntent =
                    new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                            .setData(ExternalIntents.getPlayStoreUri("be.solrirel.villobrussels"));
            for (Node node : nodesWithoutApp) {
                // One intent object is reused for every node; each call targets a single watch by
                // its node id.
                RemoteIntent
                        .startRemoteActivity(context, playStoreIntent, openOnPhoneResultReceiver,
                                               node.getId());
            }
        }
    }
}
