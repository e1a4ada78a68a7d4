/*
 * Reacts to audio focus changes for a video view. It lowers the volume on a duckable loss and
 * pauses on a transient or permanent loss. On regaining focus it restores the volume and resumes
 * only playback it paused itself.
 */
package app.video.player;

import android.media.AudioManager;

import com.pelnotra.player.mp3player.white.vidplyr.widget.sdVideoView;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final sdVideoView view;

    public boolean pausedByFocus = false;
    /**
     * -1 means there is no ducked volume to restore; any other value is reapplied on gain and then
     * cleared.
     */
    public int savedVolume = -1;

    public AudioFocusListener(sdVideoView view) {
        this.view = view;
    }

    /**
     * Called by the audio service when the audio focus changes.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (savedVolume != -1 && view.mediaPlayer != null) {
                    view.mediaPlayer.setVolume(savedVolume, savedVolume);
                    savedVolume = -1;
                }

                if (pausedByFocus) {
                    if (view.wasPlaying) {
                        view.resume();
                    }
                    pausedByFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss does not set pausedByFocus, so a later gain will not resume
                // playback.
                view.updateState(false);
                view.pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (view.mediaPlayer != null && view.mediaPlayer.isPlaying()) {
                    // Records full volume 1 rather than the current level, so a gain always
                    // restores to 1.
                    savedVolume = 1;
                    view.mediaPlayer.setVolume(0.36f, 0.36f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausedByFocus = true;
                // Remembered so that a gain resumes only if playback was running when focus was
                // lost.
                view.wasPlaying = view.isPlayingNow();
                if (view.wasPlaying) {
                    view.pausePlayback();
                }
                break;
        }
    }
}
