/*
 * Shows volume up and volume down buttons. Each tap sends a fixed message string, "msg_vol_up" or
 * "msg_vol_down", through the hosting MainActivity's SendMsg, and no volume level is kept here.
 */
package com.pelnotra.player.mp3player.white.fragments;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelnotra.player.mp3player.white.MainActivity;
import com.pelnotra.player.mp3player.white.R;

public class VolumeFragment extends Fragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached because the fragment framework adds the returned view to
        // the container.
        View volumeView = inflater.inflate(R.layout.volume_frag, container, false);
        ImageButton btn_vol_up = (ImageButton) volumeView.findViewById(R.id.btn_vol_up);
        ImageButton btn_vol_down = (ImageButton) volumeView.findViewById(R.id.btn_vol_down);
        // Every tap sends its own message with no local rate limiting, and the host is cast to
        // MainActivity on each click.
        btn_vol_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SendMsg("msg_vol_up");
            }
        });
        btn_vol_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SendMsg("msg_vol_down");
            }
        });
        return volumeView;
    }
}
