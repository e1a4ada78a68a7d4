/*
 * Handles play-from-search intents: it reads the media extras and shows the SearchManager.QUERY
 * text in a long toast, both when first created and for each new intent delivered to a running
 * instance.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.player.mp3player.white.R;

public class AutoSearchActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_search);
        handleSearchIntent();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so handleSearchIntent, which reads getIntent, sees the new
        // intent rather than the one that created the activity.
        setIntent(intent);
        handleSearchIntent();
    }

    public final void handleSearchIntent() {
        Intent intent = getIntent();
        // Only the MEDIA_PLAY_FROM_SEARCH action is handled; any other action does nothing.
        if(intent.getAction().compareTo("android.media.action.MEDIA_PLAY_FROM_SEARCH")==0){
        /* We're being invoked as a search */

            String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
            String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
            String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
            String genre = intent.getStringExtra(MediaStore.EXTRA_MEDIA_GENRE);
            String playlist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_PLAYLIST);
            String title = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
            String querry = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(this,querry,Toast.LENGTH_LONG).show();

        }
    }
}
