/*
 * Base activity whose attachBaseContext passes the given context straight to AppCompatActivity
 * unchanged.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class LanguageActivity extends AppCompatActivity {
    @Override
    public void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
    }
}
