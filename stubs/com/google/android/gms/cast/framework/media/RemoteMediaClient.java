// Stand-in for the Google Cast SDK, which is not available here: plain, one stand-in device that plays nothing.
// It keeps what it is given (the media, the queue, play or pause, the position) and answers every
// request through its result callback with success.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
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
    private List<MediaQueueItem> queueItems = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private long position;

    /**
     * Callbacks are kept but never called, unlike the Cast SDK's client, which calls them as the
     * receiver's status changes.
     */
    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        queueItems = new ArrayList<>();
        this.mediaInfo = mediaInfo;
        playing = autoplay;
        position = playPosition;
        return succeeded();
    }

    /**
     * repeatMode and customData are ignored here, while the Cast SDK sends both to the receiver.
     */
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
                                                       long playPosition, JSONObject customData) {
        queueItems = new ArrayList<>(Arrays.asList(items));
        mediaInfo = items[startIndex].getMedia();
        playing = items[startIndex].getAutoplay();
        position = playPosition;
        return succeeded();
    }

    public PendingResult<MediaChannelResult> play() {
        playing = true;
        return succeeded();
    }

    public PendingResult<MediaChannelResult> pause() {
        playing = false;
        return succeeded();
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        this.position = position;
        return succeeded();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The items of the last queue load (stand-in only: the real client reports them in its status). */
    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Gives the last loaded or sought position unchanged, unlike the Cast SDK, which adds the time
     * elapsed since the last status during playback.
     */
    public long getApproximateStreamPosition() {
        return position;
    }

    private static PendingResult<MediaChannelResult> succeeded() {
        final MediaChannelResult result = () -> new Status(CommonStatusCodes.SUCCESS, null);
        return new PendingResult<MediaChannelResult>() {
            @Override
            public MediaChannelResult await() {
                return result;
            }

            @Override
            public MediaChannelResult await(long time, TimeUnit unit) {
                return result;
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
                callback.onResult(result);
            }

            @Override
            public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
                callback.onResult(result);
            }
        };
    }
}
