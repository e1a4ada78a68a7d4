/*
 * Background task that initializes PlaylistUtils for the service and updates it with the service's
 * current queue off the main thread, then calls onPlaylistsLoaded on the main thread after both
 * steps finish.
 */
package app.playback.ui;

import android.os.AsyncTask;

import app.playlist.PlaylistUtils;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

public class ServiceInitTask extends AsyncTask<Void, Void, Void> {
    public final MediaPlaybackService service;

    public ServiceInitTask(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public Void doInBackground(Void... voids) {
        PlaylistUtils.initialize(service);
        PlaylistUtils.update(service, service.getCurrentQueue());
        return null;
    }

    @Override
    public void onPostExecute(Void val) {
        super.onPostExecute(val);
        service.onPlaylistsLoaded();
    }
}
