package com.pelnotra.player.mp3player.white;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.pelnotra.player.mp3player.white.fragments.OpenOnPhoneFrag;
import com.pelnotra.player.mp3player.white.fragments.PlayerFrag;
import com.pelnotra.player.mp3player.white.fragments.ShuffleFrag;
import com.pelnotra.player.mp3player.white.fragments.VolumeFragment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The watch remote: four screens stacked one under the other (player, volume, shuffle, open on
 * phone). Commands go to the phone's vearser as message paths; the phone answers with the paths
 * below, which update the player screen.
 */
public class MainActivity extends Activity implements MessageApi.MessageListener {
    // Watch to phone, besides "/open_on_phone", "msg_vol_up" and "msg_vol_down" from the screens.
    public static final String PATH_REQUEST_POSITION = "/request_position";
    /** Followed by the progress 0..1000, e.g. "/seek/500". */
    public static final String PATH_SEEK = "/seek/";
    public static final String PATH_PLAY_PAUSE = "/play_pause";
    // Phone to watch: the data is UTF-8 text, except the art (compressed image bytes, empty for none).
    public static final String PATH_TITLE = "/title";
    public static final String PATH_ALBUM = "/album";
    public static final String PATH_ART = "/art";
    /** "true" while playing. */
    public static final String PATH_PLAYSTATE = "/playstate";
    /** The progress 0..1000. */
    public static final String PATH_POSITION = "/position";

    private static final int PAGE_PLAYER = 1;

    private GoogleApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mApiClient.connect();
        ScrollView pager = new ScrollView(this);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        int pageHeight = getResources().getDisplayMetrics().heightPixels;
        for (int id = PAGE_PLAYER; id <= 4; id++) {
            FrameLayout page = new FrameLayout(this);
            page.setId(id);
            pages.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight));
        }
        pager.addView(pages);
        setContentView(pager);
        // After a restart the fragment manager puts the screens back into the same page ids.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(PAGE_PLAYER, new PlayerFrag())
                    .add(2, new VolumeFragment())
                    .add(3, new ShuffleFrag())
                    .add(4, new OpenOnPhoneFrag())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Wearable.MessageApi.addListener(mApiClient, this);
    }

    @Override
    protected void onPause() {
        Wearable.MessageApi.removeListener(mApiClient, this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mApiClient.disconnect();
        super.onDestroy();
    }

    public void SendMsg(String path) {
        new NodeSendTask(this, (byte) 0).execute((Object[]) new String[]{path});
    }

    public void requestPosition() {
        SendMsg(PATH_REQUEST_POSITION);
    }

    public void sendSeekRequest(int progress) {
        SendMsg(PATH_SEEK + progress);
    }

    /** btn_play's android:onClick in player_frag. */
    public void playPause(View view) {
        SendMsg(PATH_PLAY_PAUSE);
    }

    /** Blocks for the answer, so it is called off the UI thread (NodeSendTask). */
    static String[] getNodeIds(MainActivity activity) {
        List<Node> nodes = Wearable.NodeApi.getConnectedNodes(activity.mApiClient).await().getNodes();
        String[] ids = new String[nodes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = nodes.get(i).getId();
        }
        return ids;
    }

    static void sendMessageToNode(MainActivity activity, String nodeId, String message) {
        Wearable.MessageApi.sendMessage(activity.mApiClient, nodeId, message, new byte[0]);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        PlayerFrag player = (PlayerFrag) getFragmentManager().findFragmentById(PAGE_PLAYER);
        if (player == null || player.getView() == null) {
            return;
        }
        String path = messageEvent.getPath();
        byte[] data = messageEvent.getData();
        String text = new String(data, StandardCharsets.UTF_8);
        if (PATH_TITLE.equals(path)) {
            player.setTitle(text);
        } else if (PATH_ALBUM.equals(path)) {
            player.setAlbum(text);
        } else if (PATH_ART.equals(path)) {
            player.setBackgroundImage(data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
        } else if (PATH_PLAYSTATE.equals(path)) {
            player.setPlaybuttonDrawable(Boolean.parseBoolean(text));
        } else if (PATH_POSITION.equals(path)) {
            player.setSeekbarProgress(Integer.parseInt(text));
        }
    }
}
