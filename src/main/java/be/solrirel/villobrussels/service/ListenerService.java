/*
 * Receives messages from a paired wearable and routes each by its path: favorites and theme
 * requests go to WearService, a detail request opens a station on the phone, and a navigation
 * request opens the payload URI in a maps app. Each handled path first records an analytics screen
 * or event, and unknown paths are ignored.
 */
package be.solrirel.villobrussels.service;

import android.content.Intent;
import android.net.Uri;

import be.solrirel.villobrussels.R;
import be.solrirel.villobrussels.library.util.Analytics;
import be.solrirel.villobrussels.library.util.ExternalIntents;
import be.solrirel.villobrussels.library.util.Logger;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        Logger.logError("wear " + messageEvent.getPath() + " " + messageEvent);

        if ("/update_demand_favorites".equals(messageEvent.getPath())) {
            Analytics.sendScreen(this,R.string.analytics_screen_name_favorite_wear);
            // The payload bytes are decoded with the platform default charset before being passed
            // on.
            WearService.requestFavorites(this, new String(messageEvent.getData()));
        } else if ("/detail".equals(messageEvent.getPath())) {
            Analytics.sendEvent(this,R.string.analytics_category_wear,R.string.analytics_action_open_on_phone);
            // launchDetail fetches the record over the network during this call, before it starts
            // the service.
            WearService.launchDetail(this, new String(messageEvent.getData()));
        } else if ("/navigation_walk".equals(messageEvent.getPath()) ||
                "/navigation_bike".equals(messageEvent.getPath())) {
            Analytics.sendEvent(this,R.string.analytics_category_wear,R.string.analytics_action_route_wear);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(messageEvent.getData())));
            // This flag is needed because the activity is started from a service context, which
            // has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ExternalIntents.openMapsIntent(this, intent);
        } else if ("/update_theme".equals(messageEvent.getPath())) {
            Analytics.sendEvent(this,R.string.analytics_category_wear,R.string.analytics_action_wear_theme);
            WearService.requestTheme(this);
        }
    }
}
