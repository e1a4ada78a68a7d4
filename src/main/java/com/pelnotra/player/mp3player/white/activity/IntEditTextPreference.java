package com.pelnotra.player.mp3player.white.activity;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text setting kept as an int, for the minimum song length in seconds (key_excld_sec), which
 * MusicUtils.getMinDurationMs reads with getInt. Text that is not a number is not stored.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            return persistInt(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
