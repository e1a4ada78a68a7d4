/*
 * Finds out which audio effects the device offers and creates an Equalizer, BassBoost and
 * Virtualizer on the given audio session. Each effect is created in its own try block. An
 * unsupported effect or a failed creation leaves that field null without stopping the others.
 * setBassBoostEnabled records the first successful enable in preferences, and release frees
 * whatever was created.
 */
package equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

public class EffectsManager {
    /**
     * These flags come from the device's effect list; presetReverbSupported is only detected, and
     * no reverb object is created.
     */
    public boolean bassBoostSupported;
    public boolean virtualizerSupported;
    public boolean presetReverbSupported;
    public boolean equalizerSupported;
    public final SharedPreferences preferences;
    public final String TAG = EffectsManager.class.getSimpleName();

    public EqualizerInfo equalizerInfo;
    public Equalizer equalizer;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;


    public EffectsManager(final int audioSessionId, final SharedPreferences preferences) {
        this.preferences = preferences;
        bassBoostSupported = false;
        virtualizerSupported = false;
        presetReverbSupported = false;
        equalizerSupported = false;

        try {
            // Each descriptor is matched by its type UUID. If the query throws, every flag stays
            // false and no effect is created.
            for (AudioEffect.Descriptor des : AudioEffect.queryEffects()) {
                String name = des.name;
                String type = des.type.toString();
                if (des.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
                    bassBoostSupported = true;
                } else if (des.type.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
                    virtualizerSupported = true;
                } else if (des.type.equals(AudioEffect.EFFECT_TYPE_PRESET_REVERB)) {
                    presetReverbSupported = true;
                } else if (des.type.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
                    equalizerSupported = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (equalizerSupported) {
                // Integer.MAX_VALUE asks for the highest priority when apps compete for control of
                // the effect, and the session id ties it to the player's output.
                equalizer = new Equalizer(Integer.MAX_VALUE, audioSessionId);
                // equalizerInfo is built only when the equalizer is created, so it stays null
                // otherwise.
                equalizerInfo = new EqualizerInfo(equalizer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (bassBoostSupported) {
                bassBoost = new BassBoost(Integer.MAX_VALUE, audioSessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (virtualizerSupported) {
                virtualizer = new Virtualizer(Integer.MAX_VALUE, audioSessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The call succeeds only if setEnabled returns 0 and enable is true. "BASS_ENABLE_SUCCESS" is
     * written only while it is not already true. For example, a first successful enable stores
     * true, and a later disable writes nothing, so the flag is never cleared here.
     */
    public void setBassBoostEnabled(boolean enable) {
        try {
            if (bassBoostSupported && bassBoost != null) {
                boolean success = ((bassBoost.setEnabled(enable)) == 0) && enable;
                if (preferences != null) {
                    if (success && !preferences.getBoolean("BASS_ENABLE_SUCCESS", false)) {
                        preferences.edit().putBoolean("BASS_ENABLE_SUCCESS", success).apply();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each released effect is set to null, so calling this again does nothing. If one release
     * throws, the effects after it in this order are not released.
     */
    public void release() {
        try {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
