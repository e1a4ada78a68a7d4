// Stand-in for the Wear OS message layer (play-services-wearable): the watch is a device that is not here, so
// this is a plain in-process link that hands each message to the other side in the same process (InProcessLink).
// The real calls take a connected GoogleApiClient first; here they take the caller's Context, which tells the link
// which side (phone or watch) is speaking.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {
    PendingResult<SendMessageResult> sendMessage(Context context, String nodeId, String path, byte[] data);

    void addListener(Context context, MessageListener listener);

    void removeListener(Context context, MessageListener listener);

    interface SendMessageResult extends Result {
    }

    interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
