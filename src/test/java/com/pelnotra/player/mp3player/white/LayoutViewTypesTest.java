/*
 * Inflates layouts with the app theme and checks the class of each listed view id. check fails
 * with a message naming the id's entry name, the expected class and the view that was found.
 */
package com.pelnotra.player.mp3player.white;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The views a screen's code looks up are there, of the class the code casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutViewTypesTest {

    /**
     * Material widgets such as TextInputLayout need a theme that defines their attributes before
     * they can inflate.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    private static void check(View root, int id, Class<?> type) {
        View v = root.findViewById(id);
        // isInstance is false for null, so an id missing from the layout also fails here and
        // reports "but is null".
        assertTrue(root.getResources().getResourceEntryName(id) + " should be a " + type.getSimpleName()
                + " but is " + v, type.isInstance(v));
    }

    @Test
    public void tagEditorViewsMatchActivityEditTagCasts() {
        // Inflating with a null parent returns the layout's own root view.
        View root = inflater.inflate(R.layout.activity_edit_tag, null);
        check(root, R.id.toolbar, Toolbar.class);
        check(root, R.id.img_art, ImageView.class);
        for (int id : new int[]{R.id.edt_album, R.id.edt_artist, R.id.edt_title, R.id.edt_track,
                R.id.edt_year, R.id.edt_lyric, R.id.edt_composer}) {
            check(root, id, TextInputLayout.class);
            // The code fills each field through getEditText().
            assertTrue(((TextInputLayout) root.findViewById(id)).getEditText() != null);
        }
        check(root, R.id.srch_lyric, ImageButton.class);
        check(root, R.id.btn_editart, FloatingActionButton.class);
        check(root, R.id.txt_warning, TextView.class);
    }

    @Test
    public void songRowAndAlbumListMatchAdapterCasts() {
        // The song row layout is checked against the views its adapter looks up.
        View row = inflater.inflate(R.layout.row_item_track, null);
        check(row, R.id.txt_title, TextView.class);
        check(row, R.id.txt_subtitle, TextView.class);
        check(row, R.id.txt_dur, TextView.class);
        for (int id : new int[]{R.id.img_thumb, R.id.img_thumb_bg, R.id.indi_play, R.id.img_menu}) {
            check(row, id, ImageView.class);
        }
        // The album list layout and the audio preview layout are checked the same way.
        View list = inflater.inflate(R.layout.fragm_album, null);
        check(list, R.id.rv, RecyclerView.class);
        check(list, R.id.progressBar2, ProgressBar.class);
        check(list, R.id.txt_warn, TextView.class);
        View preview = inflater.inflate(R.layout.frag_audio_preview, null);
        check(preview, R.id.seekbar, SeekBar.class);
        check(preview, R.id.playpause, ImageButton.class);
    }
}
