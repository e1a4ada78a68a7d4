/*
 * Lets the user change playback speed and pitch from a bottom sheet, themed white or black
 * according to a preference. Both seek bars use one mapping between progress and value: it is
 * applied forward when the user drags and inverted in syncSeekBars to place the bars from the
 * current values. Tapping an icon or a value label resets that setting to 1 and resyncs.
 * updateLabels shows each value and uses the accent color whenever it differs from 1.
 */
package app.ui.playbackspeed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import app.mediautil.MusicUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

/**
 * Bottom sheet with two seek bars. The first sets the playback rate through MusicUtils. The second
 * sends its value through service.setPitch and shows the value read back from
 * MusicUtils.getPitch.
 */
public class PlaybackSpeedDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_INDEX = 0;
    public TextView speedValueText;
    public TextView pitchValueText;
    public SeekBar speedSeek;
    public SeekBar pitchSeek;
    /**
     * Label color captured before any accent is applied; updateLabels restores it when a value
     * returns to 1.
     */
    public int defaultTextColor;

    public final SeekBar.OnSeekBarChangeListener speedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from syncSeekBars arrive with fromUser false and are ignored, so
            // resyncing never sets the rate again.
            if (!fromUser) return;

            // Progress maps to 3^(progress / 100 - 1), so a progress of 100 is the normal rate
            float speed = (float) Math.pow(3.0, progress / 100.0 - 1.0);
            // For example, progress 0 gives 1/3, progress 100 gives 1 and progress 200 gives 3.
            MusicUtils.setPlaybackRate(speed);
            updateLabels();
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    public final SeekBar.OnSeekBarChangeListener pitchSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Same mapping as speed; for example, progress 150 gives 3^0.5, about 1.73.
                float pitch = (float) Math.pow(3.0, progress / 100.0 - 1.0);
                if (MusicUtils.service != null) {
                    try {
                        // Exceptions from the service are ignored, and the labels still refresh
                        // from getPitch.
                        MusicUtils.service.setPitch(pitch);
                    } catch (Exception e) {}
                }
                updateLabels();
            }
        }
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    public final View.OnClickListener speedIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If the speed is already normal, this returns without touching the bars or labels.
            if (MusicUtils.getSpeed() == 1f) {
                return;
            }
            MusicUtils.setPlaybackRate(1);
            syncSeekBars();
        }
    };

    public final View.OnClickListener pitchIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (MusicUtils.getPitch() == 1f) {
                return;
            }
            if (MusicUtils.service != null) {
                try {
                    MusicUtils.service.setPitch(1f);
                } catch (Exception e) {}
            }
            syncSeekBars();
        }
    };

    public final void syncSeekBars() {
        // Inverse of the listeners' mapping, truncated by the int cast. For example, speed 1.5
        // gives (0.369 + 1) × 100 = 136.9, so progress 136.
        int speedProgress = (int) ((Math.log(MusicUtils.getSpeed()) / Math.log(3.0) + 1.0) * 100.0);
        speedSeek.setProgress(speedProgress);
        int pitchProgress = (int) ((Math.log(MusicUtils.getPitch()) / Math.log(3.0) + 1.0) * 100.0);
        pitchSeek.setProgress(pitchProgress);
        updateLabels();
    }

    public final void updateLabels() {
        float speed = MusicUtils.getSpeed();
        speedValueText.setText(MusicUtils.formatSpeed(speed));
        // Exact comparison with 1.0f, so any other value, even a very close one, gets the accent
        // color.
        if (speed != 1.0f) {
            speedValueText.setTextColor(MyApplication.accentColor);
        } else {
            speedValueText.setTextColor(defaultTextColor);
        }

        float pitch = MusicUtils.getPitch();
        pitchValueText.setText(MusicUtils.formatSpeed(pitch));
        if (pitch != 1.0f) {
            pitchValueText.setTextColor(MyApplication.accentColor);
        } else {
            pitchValueText.setTextColor(defaultTextColor);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getLifecycleActivity(), R.style.WhiteTheme27);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to the white theme when the preference is absent.
        boolean needsBlack = sp.getBoolean("key_blk_thme", false);
        if (needsBlack) {
            contextThemeWrapper = new ContextThemeWrapper(getLifecycleActivity(), R.style.BlackTheme27);
        }
        // Inflating through the clone applies the chosen theme to this sheet's views only.
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        return localInflater.inflate(R.layout.dia_mu_playback_speed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        speedValueText = view.findViewById(R.id.playback_speed_value);
        pitchValueText = view.findViewById(R.id.playback_pitch_value);
        // Captured before syncSeekBars can recolor the label.
        defaultTextColor = speedValueText.getCurrentTextColor();

        speedSeek = view.findViewById(R.id.playback_speed_seek);
        pitchSeek = view.findViewById(R.id.playback_pitch_seek);

        TextView speedIcon = view.findViewById(R.id.playback_speed_icon);
        TextView pitchIcon = view.findViewById(R.id.playback_pitch_icon);

        // Runs after the views are assigned, which syncSeekBars and updateLabels need, and before
        // the listeners are attached.
        syncSeekBars();

        speedSeek.setOnSeekBarChangeListener(speedSeekListener);
        pitchSeek.setOnSeekBarChangeListener(pitchSeekListener);

        speedIcon.setOnClickListener(speedIconClickListener);
        pitchIcon.setOnClickListener(pitchIconClickListener);

        // The value labels also work as reset buttons.
        speedValueText.setOnClickListener(speedIconClickListener);
        pitchValueText.setOnClickListener(pitchIconClickListener);
    }

    /**
     * Returns the host activity, or null while the fragment is not attached. It is used as the
     * theme wrapper's base context.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
