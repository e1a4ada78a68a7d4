/*
 * Passes each call straight to the one android.media.MediaPlayer it owns in the public player
 * field; setListener wraps the four MediaPlayer callbacks so each reports this wrapper instead of
 * the MediaPlayer, and getTrackInfo turns every TrackInfo into a MediaTrack whose description is
 * the track's language.
 */
package player.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in (stubs/) for the player type of a video player library that can't be had: a small
 * working player that hands every call on to android.media.MediaPlayer.
 */
public class MediaPlayerWrapper {
    public final MediaPlayer player = new MediaPlayer();

    public interface Listener {
        void onPrepared(MediaPlayerWrapper mp);

        void onCompletion(MediaPlayerWrapper mp);

        boolean onError(MediaPlayerWrapper mp, int what, int extra);

        void onVideoSizeChanged(MediaPlayerWrapper mp, int width, int height);
    }

    public void setListener(final Listener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(MediaPlayerWrapper.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayerWrapper.this, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(MediaPlayerWrapper.this, width, height);
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long ms) {
        player.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Speed applies to a playing player; setting it on a paused one would start it. */
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public MediaTrack[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos = player.getTrackInfo();
        MediaTrack[] tracks = new MediaTrack[infos.length];
        for (int i = 0; i < infos.length; i++) {
            final MediaPlayer.TrackInfo info = infos[i];
            tracks[i] = new MediaTrack() {
                @Override
                public int getTrackType() {
                    return info.getTrackType();
                }

                @Override
                public String getDescription() {
                    return info.getLanguage();
                }
            };
        }
        return tracks;
    }

    public void selectTrack(int index) {
        player.selectTrack(index);
    }
}
