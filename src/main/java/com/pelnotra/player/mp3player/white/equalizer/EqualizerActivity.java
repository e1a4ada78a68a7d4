/*
 * Builds the equalizer screen in code, binds to the playback service and, once connected, takes
 * the service's EffectsManager to build a slider for each control it supports. Every control
 * writes its value to the default preferences first and then calls applyEffects, which reads all
 * settings back from those preferences; the preferences are the one store the screen shares with
 * the service. Sliders appear only after the connection, because buildPanels needs the effects.
 * The on/off switch works before that, but applyEffects does nothing while effects is null.
 */
package com.pelnotra.player.mp3player.white.equalizer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

import app.mediautil.MusicUtils;
import equalizer.EffectsManager;
import equalizer.EqualizerInfo;
import equalizer.EqualizerUpdater;

/**
 * The app's own equalizer screen: the on/off switch ("eqkey"), one slider per band of the playing
 * session's equalizer, bass boost and virtualizer. Every change is kept in the default preferences
 * and applied at once to the playback service's EffectsManager.
 */
public class EqualizerActivity extends AppCompatActivity {

    // Preference keys of the levels; "eqkey" is the one EqualizerUpdater reads.
    public static final String KEY_BAND = "eq_band_";
    public static final String KEY_BASS = "eq_bass";
    public static final String KEY_VIRTUALIZER = "eq_virt";

    public SharedPreferences prefs;
    public boolean eqEnabled;
    public CompoundButton eqSwitch;
    public View eqPanel;
    public View effectsPanel;
    /**
     * Set from the service on connection. It is null before that and after a disconnect, and both
     * buildPanels and applyEffects skip their work while it is null.
     */
    public EffectsManager effects;
    /**
     * Binding handle from onCreate, released in onDestroy.
     */
    public MusicUtils.ServiceToken token;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof MediaPlaybackService.ServiceBinder) {
                MediaPlaybackService service = ((MediaPlaybackService.ServiceBinder) binder).serviceRef.get();
                if (service != null) {
                    // Reads the effects field while holding the service's monitor.
                    synchronized (service) {
                        effects = service.effects;
                    }
                }
            }
            // Runs even when the binder is not the service's, which leaves both panels empty.
            buildPanels();
            // new Handler() is tied to the current thread's looper, so the updater runs after this
            // callback returns and the panels exist.
            new Handler().post(new EqualizerUpdater(EqualizerActivity.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            effects = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the padding around the screen.
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("Equalizer");
        title.setTextSize(20);
        // Width 0 with weight 1 lets the title fill the row, which pushes the switch to the right
        // end.
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        SwitchCompat onOff = new SwitchCompat(this);
        eqSwitch = onOff;
        header.addView(onOff);
        root.addView(header);

        LinearLayout bands = new LinearLayout(this);
        bands.setOrientation(LinearLayout.VERTICAL);
        bands.setVisibility(View.GONE);
        eqPanel = bands;
        root.addView(bands);

        LinearLayout effectsBox = new LinearLayout(this);
        effectsBox.setOrientation(LinearLayout.VERTICAL);
        effectsBox.setVisibility(View.GONE);
        effectsPanel = effectsBox;
        root.addView(effectsBox);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);

        // The switch starts from the stored value. The listener is attached afterwards, so this
        // setChecked neither writes the preference back nor applies effects.
        eqEnabled = prefs.getBoolean("eqkey", false);
        eqSwitch.setChecked(eqEnabled);
        eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eqEnabled = isChecked;
                // Stored before applying, because applyEffects reads "eqkey" from prefs and
                // apply() updates the in-memory value at once.
                prefs.edit().putBoolean("eqkey", isChecked).apply();
                applyEffects(effects, prefs);
            }
        });

        token = MusicUtils.bindToService(this, connection);
    }

    @Override
    public void onDestroy() {
        if (token != null) {
            MusicUtils.unbindFromService(token);
            // Cleared so a second onDestroy does not unbind again.
            token = null;
        }
        super.onDestroy();
    }

    public final int dp(int dp) {
        // With density 2.0, 16 dp becomes 32 px; any fraction is truncated.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Fills the panels from the session's effects: a slider per equalizer band (millibels within
     * the band level range), and bass boost and virtualizer strength (0..1000) where supported.
     */
    public final void buildPanels() {
        LinearLayout bands = (LinearLayout) eqPanel;
        LinearLayout effectsBox = (LinearLayout) effectsPanel;
        // Removing the old views first lets a later connection rebuild the panels without
        // duplicating sliders.
        bands.removeAllViews();
        effectsBox.removeAllViews();
        EffectsManager fx = effects;
        if (fx == null) {
            return;
        }
        EqualizerInfo info = fx.equalizerInfo;
        if (fx.equalizer != null && info != null && info.bandLevelRange != null) {
            // The slider runs from 0 to max − min and stores value + min. With a −1500..1500
            // range, a stored 0 shows as progress 1500, and progress 2000 stores 500.
            final int min = info.bandLevelRange[0];
            int max = info.bandLevelRange[1];
            for (int i = 0; i < info.numberOfBands; i++) {
                String label;
                try {
                    // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; 3600 Hz is
                    // labelled "3 kHz" by integer division.
                    int hz = fx.equalizer.getCenterFreq((short) i) / 1000;
                    label = hz >= 1000 ? (hz / 1000) + " kHz" : hz + " Hz";
                } catch (Exception e) {
                    // If the frequency cannot be read, the band's 1-based number becomes its
                    // label.
                    label = String.valueOf(i + 1);
                }
                addSlider(bands, label, max - min, prefs.getInt(KEY_BAND + i, 0) - min, KEY_BAND + i, min);
            }
        }
        if (fx.bassBoost != null) {
            // Strength sliders run 0..1000 with offset 0, so the slider value is stored unchanged.
            addSlider(effectsBox, "Bass boost", 1000, prefs.getInt(KEY_BASS, 0), KEY_BASS, 0);
        }
        if (fx.virtualizer != null) {
            addSlider(effectsBox, "Virtualizer", 1000, prefs.getInt(KEY_VIRTUALIZER, 0), KEY_VIRTUALIZER, 0);
        }
    }

    public final void addSlider(LinearLayout parent, String label, int range, int progress, final String key, final int offset) {
        TextView text = new TextView(this);
        text.setText(label);
        text.setPadding(0, dp(12), 0, 0);
        parent.addView(text);
        SeekBar bar = new SeekBar(this);
        bar.setMax(range);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Programmatic setProgress calls report fromUser false and are not stored.
                if (fromUser) {
                    // The stored level is the slider value shifted back by offset: the band
                    // minimum, or 0 for strengths.
                    prefs.edit().putInt(key, value + offset).apply();
                    applyEffects(effects, prefs);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        parent.addView(bar);
    }

    /**
     * Applies the stored settings to one session's effects: band levels, bass boost and
     * virtualizer strength, each effect on only while "eqkey" is on (bass boost and virtualizer
     * also need a strength above 0). The playback service calls it too, once it has made its
     * EffectsManager, so the settings reach every session.
     */
    public static void applyEffects(EffectsManager effects, SharedPreferences prefs) {
        if (effects == null || prefs == null) {
            return;
        }
        // One switch governs all three effects.
        boolean on = prefs.getBoolean("eqkey", false);
        // Each effect has its own try block, so an exception from one still lets the others be
        // applied.
        try {
            if (effects.equalizer != null) {
                // The band count comes from the cached info when present, otherwise from the
                // equalizer itself. A band with no stored level is set to 0.
                int bands = effects.equalizerInfo != null ? effects.equalizerInfo.numberOfBands : effects.equalizer.getNumberOfBands();
                for (int i = 0; i < bands; i++) {
                    effects.equalizer.setBandLevel((short) i, (short) prefs.getInt(KEY_BAND + i, 0));
                }
                effects.equalizer.setEnabled(on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (effects.bassBoost != null) {
                int strength = prefs.getInt(KEY_BASS, 0);
                // Strength is set only when the effect reports support for it. Enabling still
                // follows the switch and the stored strength.
                if (effects.bassBoost.getStrengthSupported()) {
                    effects.bassBoost.setStrength((short) strength);
                }
                // Bass boost is switched on or off through EffectsManager.setBassBoostEnabled,
                // while the virtualizer is switched on the effect directly.
                effects.setBassBoostEnabled(on && strength > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (effects.virtualizer != null) {
                int strength = prefs.getInt(KEY_VIRTUALIZER, 0);
                if (effects.virtualizer.getStrengthSupported()) {
                    effects.virtualizer.setStrength((short) strength);
                }
                effects.virtualizer.setEnabled(on && strength > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
