/*
 * Screen activity that calls updateResults both on creation and whenever a new intent reaches the
 * running instance, so both entry paths share one refresh point.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SearchResultsActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        updateResults();
    }

    @Override
    public void onNewIntent(Intent intent) {
        updateResults();
    }

    public final void updateResults() {
    }

}
