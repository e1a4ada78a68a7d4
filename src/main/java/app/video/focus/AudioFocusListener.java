package app.video.focus;

import android.media.AudioManager;

import com.pelnotra.player.mp3player.white.servce.videoflt;

/**
 * Reacts to audio focus changes for the video service. It pauses on loss, lowers the volume on a
 * ducking loss, and restores volume and playback when focus is regained.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final videoflt service;
    public boolean resumeOnFocus = false;
    /**
     * -1 means no volume is saved. Any other value is applied on the next focus gain and then
     * reset to -1.
     */
    public int savedVolume = -1;

    public AudioFocusListener(videoflt service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // should go here if resuming from audio focus temporary loss, lower -> raise volume

                // if the saved volume as been set
                if (savedVolume != -1 && service.videoView != null) {
                	service.videoView.mediaPlayer.setVolume(savedVolume, savedVolume);
                    savedVolume = -1;
                }

                // Resumes only after a transient loss that found playback running. The flag is
                // cleared so a later gain does not resume again.
                if (resumeOnFocus) {
                    if (service.wasPlaying)
                        service.play();
                    resumeOnFocus = false;
				}

                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // should stop if losing focus for a while
                service.setHasAudioFocus(false);
                service.pause();

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // be ready to resume
                resumeOnFocus = true;
                // Captured before the pause below, so the gain branch knows whether to resume.
                service.wasPlaying = service.isPlaying();

				if (service.wasPlaying)
                    service.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // should lower volume if possible
                if (service.videoView != null && service.isPlaying()) {
                    savedVolume = 1;

                    // lower the volume
                        float gRatio = 36 / 100f;
                        service.videoView.mediaPlayer.setVolume(gRatio, gRatio);
                }

                break;
            default: break;
        }
    }
}
