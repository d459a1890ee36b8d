// Stand-in for Play services' WearableListenerService (no watch here): a plain Service whose
// onMessageReceived a run may call itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, unlike the library's service.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
