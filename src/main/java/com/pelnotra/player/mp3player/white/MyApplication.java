package com.pelnotra.player.mp3player.white;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import app.cast.CastServer;

/**
 * The application: keeps the shared state the screens and services read through static fields.
 * The theme colours are loaded from the colour preferences at start, the same way the activities
 * read them, and the activities that change the theme write primaryColor and secondaryColor.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static Context appContext;

    // Primary (bars, backgrounds) and secondary (tint, highlight) colours of the theme.
    public static int primaryColor;
    public static int secondaryColor;
    public static int bgcolor;
    public static int tabColor;
    public static int themeColor;
    public static int themeColorValue;
    public static int accentColor;
    public static int highlightColor;
    public static int HIGHLIGHT_COLOR;
    public static int b;

    // Action of the broadcast the sleep timer's alarm sends; the playback service pauses on it.
    public static String sleepTimerAction = "com.pelnotra.player.mp3player.white.SLEEP";
    public static Calendar sleepTimerTime;

    public static final AppState appState = new AppState();
    public static final Session session = new Session();

    // Shared by the video screens: the cast file server, the list to play and the player to use.
    public CastServer castServer;
    public ArrayList<String> videoPaths;
    public boolean usePopupPlayer;

    public static class AppState {
        // Set when a track is started from the audiobook bookmarks; the service resumes it.
        public boolean fromBookmark;
    }

    public static class Session {
        public boolean skipInterstitial;
    }

    public static int getTintColor() {
        return secondaryColor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int defaultColor = ContextCompat.getColor(this, R.color.colorPrimary);
        primaryColor = prefs.getInt(getString(R.string.key_primarycolor), defaultColor);
        secondaryColor = prefs.getInt(getString(R.string.key_secondarycolor), defaultColor);
        bgcolor = tabColor = primaryColor;
        themeColor = themeColorValue = accentColor = highlightColor = HIGHLIGHT_COLOR = b = secondaryColor;
    }
}
