/*
 * A toolbar screen with up navigation and a menu whose home and save items both close it, styled
 * from the saved color preferences. onCreate makes the status bar translucent, pads the content by
 * the system bar insets and tints the bars. It then stores the chosen primary and secondary colors
 * in MyApplication's static fields, which other screens such as Act_vandi read. An ad loads on
 * create and again on each configuration change that reaches the activity.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;

import util.graphics.color.ColorUtils;

public class ActivityCrop extends AdActivity {
    public com.readystatesoftware.systembartint.SystemBarTintManager cropView;
    public SharedPreferences preferences;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adHolder.loadAd();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preferences are read first so the colors are ready further down.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.crop));
        setContentView(R.layout.activity_crop);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent local = getIntent();
        Uri uri = local.getParcelableExtra("https://uri");


        try {
            // Content is padded by the top, right and bottom bar insets so it is not drawn under
            // the translucent bars. Any failure is only logged, and cropView stays null if the
            // tint manager was never created.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            cropView = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            cropView.setStatusBarTintEnabled(true);
            cropView.setNavigationBarTintEnabled(true);
            com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = cropView.getConfig();
            findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both colors fall back to colorPrimary when unset.
        int primary_color = preferences.getInt(getString(R.string.key_primarycolor), ContextCompat.getColor(this, R.color.colorPrimary));
        int secondary_color = preferences.getInt(getString(R.string.key_secondarycolor), ContextCompat.getColor(this, R.color.colorPrimary));

        MyApplication.bgcolor = (primary_color);
        MyApplication.accentColor = (secondary_color);
        //Changing color of toolbar
        ColorDrawable newColor = new ColorDrawable(primary_color);
        getSupportActionBar().setBackgroundDrawable(newColor);
        getSupportActionBar().setElevation(0);
        // Null when the tint setup above failed. The status tint is the primary color passed
        // through ColorUtils.darken with 0.2.
        if(cropView!=null) {
            cropView.setTintColor(ColorUtils.darken(primary_color, 0.2));
        }

        adHolder.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Save closes the screen just as home does, and super still handles the item
            // afterwards.
            case R.id.action_save:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
