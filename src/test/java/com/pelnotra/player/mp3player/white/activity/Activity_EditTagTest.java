package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.pelnotra.player.mp3player.white.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.mediautil.MediaUtils;
import audio.TrackInfo;
import app.testing.QueryProvider;

/**
 * Tests the tag editor against FakeMedia, a media provider that answers any query with a single
 * row and records the last update. setUp writes a tagless silent MP3 into a new temp directory,
 * points FakeMedia at it and makes AsyncTask work run on the calling thread. One test saves seven
 * fields through the save menu item, then reads them back from the file with jaudiotagger and from
 * the recorded update. The others embed a picture with MediaUtils.writeTagToFile and store an
 * album-art override in the default preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_EditTagTest {

    /** The media store: one song (id 5, album 9) at {@link #path}; remembers the last update. */
    public static class FakeMedia extends QueryProvider {
        /**
         * The fields are static because Robolectric builds the provider instance itself, so the
         * tests reach this state through the class.
         */
        static String path;
        /**
         * Each update overwrites these values, so only the last one is kept.
         */
        static ContentValues updated;
        static String[] updateArgs;


        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projection of {_id, _data, album_id} gives the row {5L, path, 9L}; any column
                // other than _data and album_id reads 5.
                row[i] = "_data".equals(projection[i]) ? path : "album_id".equals(projection[i]) ? 9L : 5L;
            }
            c.addRow(row);
            return c;
        }


        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            updated = values;
            updateArgs = a;
            // Reports one row changed.
            return 1;
        }
    }

    File mp3;

    /** A tagless MP3: 20 silent MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz (417 bytes each). */
    static File silentMp3(File dir) throws Exception {
        File f = new File(dir, "song.mp3");
        // 144 × 128000 / 44100 = 417.96, truncated to 417 for an unpadded frame; every byte after
        // the header is zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        // The high nibble 9 selects 128 kbit/s and the low bits 0 select 44.1 kHz, with no padding
        // bit, which matches the 417-byte length.
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 20 frames come to 8340 bytes, or 20 × 1152 samples ≈ 0.52 s.
            for (int i = 0; i < 20; i++) out.write(frame);
        }
        return f;
    }

    @Before
    public void setUp() throws Exception {
        // A new temp directory for each test, so tags saved by one test never reach another.
        mp3 = silentMp3(Files.createTempDirectory("tag").toFile());
        FakeMedia.path = mp3.getAbsolutePath();
        // Registered under the "media" authority that MediaStore URIs use.
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        // doInBackground runs on the calling thread; onPostExecute is still posted to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void saveWritesTheTagsToTheFileAndTheMediaStoreRow() throws Exception {
        // Extras read by the activity: the file to edit and its media id.
        Intent intent = new Intent().putExtra("song_PATH", mp3.getAbsolutePath()).putExtra("song_id", 5L);
        Activity_EditTag a = Robolectric.buildActivity(Activity_EditTag.class, intent).setup().get();
        a.titleField.getEditText().setText("Night");
        a.artistField.getEditText().setText("Ana");
        a.albumField.getEditText().setText("Blue");
        a.trackField.getEditText().setText("3");
        a.yearField.getEditText().setText("1998");
        a.composerField.getEditText().setText("Bo");
        a.lyricField.getEditText().setText("la la la");

        // The save action starts the write; the idle that follows runs its posted result.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ShadowLooper.shadowMainLooper().idle();

        Tag tag = AudioFileIO.read(mp3).getTag();
        assertEquals("Night", tag.getFirst(FieldKey.TITLE));
        assertEquals("Ana", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Blue", tag.getFirst(FieldKey.ALBUM));
        assertEquals("3", tag.getFirst(FieldKey.TRACK));
        assertEquals("1998", tag.getFirst(FieldKey.YEAR));
        assertEquals("Bo", tag.getFirst(FieldKey.COMPOSER));
        assertEquals("la la la", tag.getFirst(FieldKey.LYRICS));

        assertEquals("Night", FakeMedia.updated.getAsString(MediaStore.Audio.AudioColumns.TITLE));
        assertEquals("Blue", FakeMedia.updated.getAsString(MediaStore.Audio.AudioColumns.ALBUM));
        // The year is stored as an integer column, so the text "1998" becomes 1998.
        assertEquals(Integer.valueOf(1998), FakeMedia.updated.getAsInteger(MediaStore.Audio.AudioColumns.YEAR));
        // The only selection argument is the file path, so the row is matched by path and not by
        // id.
        assertArrayEquals(new String[]{mp3.getAbsolutePath()}, FakeMedia.updateArgs);
    }

    @Test
    public void theCroppedPictureIsEmbeddedInTheFile() throws Exception {
        File png = new File(mp3.getParentFile(), "cover.png");
        // Sixteen bytes that start like a PNG file but hold no image; the test only checks that
        // they come back unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        Files.write(png.toPath(), image);
        // Built without setup: it only serves as a Context.
        Activity_EditTag a = Robolectric.buildActivity(Activity_EditTag.class).get();

        // as EditTagTask builds it: only the picture and the path of the song
        MediaUtils.writeTagToFile(a, new TrackInfo(null, null, null, png, mp3.getAbsolutePath(), 5, 0, 0, null, null));

        assertArrayEquals(image, AudioFileIO.read(mp3).getTag().getFirstArtwork().getBinaryData());
    }

    @Test
    public void theNewPictureBecomesTheAlbumsArtOverride() {
        Activity_EditTag a = Robolectric.buildActivity(Activity_EditTag.class).get();
        // The album id becomes the suffix of the preference key.
        a.albumId = 9;

        Activity_EditTag.setAlbumArt(a, RuntimeEnvironment.getApplication(), "/sdcard/.art_works/1.png");

        assertEquals("file:///sdcard/.art_works/1.png", PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("URI/9", null));
    }
}
