// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
// The calls take the GoogleApiClient built with Wearable.API, as the real ones do; its Context tells the link which
// side (phone or watch) is speaking.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface MessageApi {
    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

    PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener);

    interface SendMessageResult extends Result {
    }

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
