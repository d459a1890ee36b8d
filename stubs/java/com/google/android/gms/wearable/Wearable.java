// Stand-in for Play services' Wearable (no watch here): no node is connected and none has a
// capability; data items are kept in memory and succeed.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Wearable {

    public static final Api API = new Api();

    private static final Status SUCCESS = new Status(0);
    // WearableStatusCodes.TARGET_NODE_NOT_CONNECTED
    private static final Status NOT_CONNECTED = new Status(4000, "TARGET_NODE_NOT_CONNECTED");

    /**
     * Items are kept until the process ends and nothing removes one, so repeated puts to one path
     * are all kept, where the library's data layer keeps one item per path.
     */
    private static final List<PutDataRequest> dataItems = new ArrayList<>();

    public static final DataApi DataApi = new DataApi() {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
                                                         PutDataRequest request) {
            synchronized (dataItems) {
                dataItems.add(request);
            }
            return PendingResults.<DataItemResult>immediatePendingResult(new DataItemResult() {
                @Override
                public Status getStatus() {
                    return SUCCESS;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                            String path, byte[] data) {
            // Every send fails as not connected, whatever the node id, path or data.
            return PendingResults.<SendMessageResult>immediatePendingResult(
                    new SendMessageResult() {
                        @Override
                        public Status getStatus() {
                            return NOT_CONNECTED;
                        }
                    });
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return PendingResults.<GetConnectedNodesResult>immediatePendingResult(
                    new GetConnectedNodesResult() {
                        @Override
                        public List<Node> getNodes() {
                            return Collections.emptyList();
                        }

                        @Override
                        public Status getStatus() {
                            return SUCCESS;
                        }
                    });
        }
    };

    public static final CapabilityApi CapabilityApi = new CapabilityApi() {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client,
                                                                final String capability,
                                                                int nodeFilter) {
            // nodeFilter is ignored; with no nodes, every filter gives the same empty set.
            final CapabilityInfo info = new CapabilityInfo() {
                @Override
                public String getName() {
                    return capability;
                }

                @Override
                public Set<Node> getNodes() {
                    return Collections.emptySet();
                }
            };
            return PendingResults.<GetCapabilityResult>immediatePendingResult(
                    new GetCapabilityResult() {
                        @Override
                        public CapabilityInfo getCapability() {
                            return info;
                        }

                        @Override
                        public Status getStatus() {
                            return SUCCESS;
                        }
                    });
        }

        // No capability ever changes, so listeners are never called.
        @Override
        public PendingResult<Status> addCapabilityListener(GoogleApiClient client,
                                                           CapabilityListener listener,
                                                           String capability) {
            return PendingResults.immediatePendingResult(SUCCESS);
        }

        @Override
        public PendingResult<Status> removeCapabilityListener(GoogleApiClient client,
                                                              CapabilityListener listener,
                                                              String capability) {
            return PendingResults.immediatePendingResult(SUCCESS);
        }
    };

    private Wearable() {
    }

    /** Stand-in only: the data items put so far, oldest first. */
    public static List<PutDataRequest> getPutDataItems() {
        synchronized (dataItems) {
            return new ArrayList<>(dataItems);
        }
    }
}
