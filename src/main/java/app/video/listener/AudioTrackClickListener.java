/*
 * Click handler for an audio track list dialog. The index which picks a TrackInfo from tracks, and
 * its index goes to selectTrack. The choice is saved under prefKeyPrefix + "audio_track", then the
 * controller is refreshed and the dialog closed.
 */
package app.video.listener;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.video.track.TrackInfo;

import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

import java.util.ArrayList;

public class AudioTrackClickListener implements DialogInterface.OnClickListener{
    public final VideoActivity activity;
    public final ArrayList tracks;
    public AudioTrackClickListener(VideoActivity activity, ArrayList tracks){
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int index = ((TrackInfo)tracks.get(which)).index;
        activity.selectTrack(index,2);
        // Without prefs the track is still selected, just not remembered.
        if(activity.prefs != null){
            SharedPreferences.Editor spe = activity.prefs.edit();
            spe.putInt(activity.prefKeyPrefix + "audio_track",index);
            spe.apply();
        }

        activity.controller.refresh();
        dialog.dismiss();
    }
}
