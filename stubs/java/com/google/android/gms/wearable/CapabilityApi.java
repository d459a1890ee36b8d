// Stand-in for Play services' CapabilityApi (no watch here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface CapabilityApi {

    int FILTER_REACHABLE = 1;

    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
                                                     int nodeFilter);

    PendingResult<Status> addCapabilityListener(GoogleApiClient client,
                                                CapabilityListener listener, String capability);

    PendingResult<Status> removeCapabilityListener(GoogleApiClient client,
                                                   CapabilityListener listener, String capability);

    interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }
}
