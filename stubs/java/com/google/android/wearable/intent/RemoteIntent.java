// Stand-in for the wearable support RemoteIntent (no watch here): opening an intent on another
// device always fails.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent,
                                           ResultReceiver resultReceiver, String nodeId) {
        resultReceiver.send(RESULT_FAILED, null);
    }
}
