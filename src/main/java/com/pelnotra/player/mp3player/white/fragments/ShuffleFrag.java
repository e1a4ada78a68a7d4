/*
 * Inflates the openapp_frag layout and wires its button to send "/open_on_phone" through
 * MainActivity.SendMsg. Tapping it therefore does the same as the button on the open-on-phone
 * screen.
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

public class ShuffleFrag extends Fragment {
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached because the fragment framework adds the returned view to
        // the container.
        View dashboardView = inflater.inflate(R.layout.openapp_frag, container, false);
        ImageButton openOnPhone = (ImageButton) dashboardView.findViewById(R.id.btn_openOnphone);
        // The host is cast to MainActivity on every click, so this fragment must only be attached
        // to that activity.
        openOnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SendMsg("/open_on_phone");
            }
        });

        return dashboardView;
    }
}
