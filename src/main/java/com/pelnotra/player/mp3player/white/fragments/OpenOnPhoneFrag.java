/*
 * Shows a one-button screen whose tap asks the hosting MainActivity to send the "/open_on_phone"
 * message through its SendMsg method.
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

public class OpenOnPhoneFrag extends Fragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached because the fragment framework adds the returned view to
        // the container itself.
        View dashboardView = inflater.inflate(R.layout.openapp_frag, container, false);
        ImageButton openOnPhone = (ImageButton) dashboardView.findViewById(R.id.btn_openOnphone);
        // The host is cast to MainActivity on each click, so this fragment works only when that
        // activity hosts it.
        openOnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SendMsg("/open_on_phone");
            }
        });
        return dashboardView;
    }
}
