// Stand-in for the Google Cast SDK, which is not available here: plain, no Cast device is ever found.
// With no device there is never a remote client to talk to: a queue load fails at once.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteMediaClient {

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onQueueStatusUpdated() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    private final List<Callback> callbacks = new ArrayList<>();

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
                                                       long playPosition, JSONObject customData) {
        final MediaChannelResult failed = () -> new Status(CommonStatusCodes.ERROR, "No Cast device");
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return failed;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit unit) {
                return failed;
            }

            @Override
            public void cancel() {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
                callback.onResult(failed);
            }

            @Override
            public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
                callback.onResult(failed);
            }
        };
    }
}
