/*
 * Connects the phone's playback service to a watch over the Wearable message API. onCreate
 * connects a GoogleApiClient, registers with EventBus and binds MediaPlaybackService only when
 * MusicUtils.service is not already set. onMessageReceived records the sender as watchNode and
 * acts on the path: it opens the app, changes music volume, seeks, reports position or toggles
 * play. Later EventBus strings from the service push track and play-state updates. Every outgoing
 * message goes through the byte-array send overload to the current watchNode.
 */
package com.pelnotra.player.mp3player.white;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.mediautil.MusicUtils;
import app.mediautil.SendMessageCallback;

/**
 * Phone side of the watch remote (the watch is white.MainActivity): carries out the watch's
 * commands on the playback service and sends the watch title, album, art and play state.
 * Updates go to the watch node that last sent a message; a new watch first gets the whole state.
 */
public class vearser extends WearableListenerService {
    /**
     * Null until the first watch message; onMessageEvent sends nothing while it is null, and send
     * always targets it.
     */
    private String watchNode;
    /**
     * Non-null only when this service made the binding itself, so onDestroy unbinds only a binding
     * it owns.
     */
    private MusicUtils.ServiceConnectionWrapper connection;
    private GoogleApiClient apiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        apiClient.connect();
        EventBus.getDefault().register(this);
        // When another component already holds the service in MusicUtils.service, no second
        // binding is made and connection stays null.
        if (MusicUtils.service == null) {
            connection = new MusicUtils.ServiceConnectionWrapper(null);
            bindService(new Intent(this, MediaPlaybackService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        apiClient.disconnect();
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        // Compared before being overwritten, so the first message counts as new (equals(null) is
        // false), and so does any message from a different watch, which then becomes the target.
        boolean newWatch = !messageEvent.getSourceNodeId().equals(watchNode);
        watchNode = messageEvent.getSourceNodeId();
        if ("/open_on_phone".equals(path)) {
            startActivity(new Intent(this, com.pelnotra.player.mp3player.white.activity.MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("msg_vol_up".equals(path) || "msg_vol_down".equals(path)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    "msg_vol_up".equals(path) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        } else if (path.startsWith(MainActivity.PATH_SEEK)) {
            // The seek amount rides in the path itself: PATH_SEEK followed by "250" becomes
            // seek(250).
            seek(Integer.parseInt(path.substring(MainActivity.PATH_SEEK.length())));
        } else if (MainActivity.PATH_REQUEST_POSITION.equals(path)) {
            sendProgress();
        } else if (MainActivity.PATH_PLAY_PAUSE.equals(path)) {
            togglePlay();
        }
        // Runs after the command is handled, so a new watch that sent play/pause gets the state
        // after the toggle.
        if (newWatch) {
            sendTrack();
            sendPlayState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String what) {
        if (watchNode == null) {
            return;
        }
        // A track change sends both track and play state; a play-state change sends only the
        // state.
        if (MediaPlaybackService.META_CHANGED.equals(what)) {
            sendTrack();
            sendPlayState();
        } else if (MediaPlaybackService.PLAYSTATE_CHANGED.equals(what)) {
            sendPlayState();
        }
    }

    /** progress is 0..1000 of the track. */
    private void seek(int progress) {
        if (MusicUtils.service == null) {
            return;
        }
        try {
            long duration = MusicUtils.service.getTrackDuration();
            // A duration of 0 or less gives no usable scale, so nothing is sought. Example:
            // progress 250 of a 200000 ms track seeks to 250 * 200000 / 1000 = 50000 ms, computed
            // in long.
            if (duration > 0) {
                MusicUtils.service.seek(progress * duration / 1000);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendProgress() {
        if (MusicUtils.service == null) {
            return;
        }
        try {
            long duration = MusicUtils.service.getTrackDuration();
            long position = MusicUtils.service.getPlaybackPosition();
            if (duration > 0 && position >= 0) {
                // This is the inverse of seek: position 50000 of 200000 ms sends "250", with
                // integer division truncating.
                send(MainActivity.PATH_POSITION, String.valueOf(position * 1000 / duration));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void togglePlay() {
        if (MusicUtils.service == null) {
            return;
        }
        try {
            if (MusicUtils.service.isPlaying()) {
                MusicUtils.service.pause();
            } else {
                MusicUtils.service.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendTrack() {
        if (MusicUtils.service == null) {
            return;
        }
        try {
            String title = MusicUtils.service.getTrackName();
            String album = MusicUtils.service.getAlbumName();
            // Null names go out as empty strings, because send(String) calls getBytes on its
            // argument.
            send(MainActivity.PATH_TITLE, title == null ? "" : title);
            send(MainActivity.PATH_ALBUM, album == null ? "" : album);
        } catch (RemoteException e) {
            e.printStackTrace();
            // If the remote call fails, the method stops here, so no art is sent after a failed
            // title.
            return;
        }
        Bitmap art = MusicUtils.art(this, MusicUtils.getCurrentAudioId(), MusicUtils.getCurrentAlbumId(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Without art the byte array stays empty, and a zero-byte message is still sent on
        // PATH_ART.
        if (art != null) {
            art.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        send(MainActivity.PATH_ART, out.toByteArray());
    }

    private void sendPlayState() {
        if (MusicUtils.service == null) {
            return;
        }
        try {
            // The play state travels as the text "true" or "false".
            send(MainActivity.PATH_PLAYSTATE, String.valueOf(MusicUtils.service.isPlaying()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void send(String path, String text) {
        send(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(String path, byte[] data) {
        // The result of each send is handed to a new SendMessageCallback bound to this service.
        Wearable.MessageApi.sendMessage(apiClient, watchNode, path, data)
                .setResultCallback(new SendMessageCallback(this));
    }
}
