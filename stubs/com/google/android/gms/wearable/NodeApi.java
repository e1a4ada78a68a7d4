// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
// The call takes the GoogleApiClient built with Wearable.API, as the real one does (see MessageApi).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

public interface NodeApi {
    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }
}
