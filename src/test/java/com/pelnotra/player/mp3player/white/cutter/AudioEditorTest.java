/*
 * Runs AudioEditor end to end on small MP3 and WAV files. cut writes the bytes to app storage and
 * opens the editor on them. It waits for loading, drags each marker a quarter of the width inward
 * and saves the selection into the public Music directory. Each test compares the saved file with
 * the byte slice that those marker positions select, and the MP3 test also checks the media store
 * insert.
 */
package com.pelnotra.player.mp3player.white.cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {

    /**
     * Sends a down at x 0, then a move and an up at x dx, so the marker sees one drag of dx
     * pixels.
     */
    static void drag(MarkerGripView marker, int dx) {
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /** Opens the file in the editor, drags the markers to a quarter from each end, saves as music. */
    static int[] cut(String name, byte[] data, int frames) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File src = new File(app.getFilesDir(), name);
        try (FileOutputStream os = new FileOutputStream(src)) {
            os.write(data);
        }
        Intent intent = new Intent(app, AudioEditor.class).putExtra("url", src.getPath())
                .putExtra("title", "song").putExtra("artist", "someone");
        AudioEditor editor = Robolectric.buildActivity(AudioEditor.class, intent).setup().visible().get();
        // Joins the loading thread, then drains the main looper so work it posted to the main
        // thread has run before maxPos is read.
        editor.loadThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        int w = editor.maxPos;
        // A width of at least 9 makes w / 4 at least 2 pixels, so both markers really move.
        assertTrue(w > 8);
        drag(editor.startMarker, w / 4);
        drag(editor.endMarker, -(w / 4));
        editor.saveSelection("part", AudioEditor.TYPE_MUSIC);
        // Maps the marker pixels back to frame indexes in proportion; with w = 400 and 100 frames,
        // start is 100 * 100 / 400 = 25 and end is 300 * 100 / 400 = 75, so truncation happens
        // only once.
        return new int[]{(w / 4) * frames / w, (w - w / 4) * frames / w};
    }

    static byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).toPath());
    }

    @Test
    public void cuttingAnMp3KeepsTheFramesBetweenTheMarkersAndAddsItToTheStore() throws Exception {
        // An ID3 tag of 20 bytes, then 100 frames of MPEG 1 layer III at 128 kbit/s, 44.1 kHz
        // (417 bytes each), frame i filled with i + 1.
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // The last size byte is 20, so the tag body is 20 bytes and audio starts at 10 + 20 = 30.
        mp3.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        mp3.write(new byte[20]);
        for (int i = 0; i < 100; i++) {
            byte[] frame = new byte[417];
            Arrays.fill(frame, (byte) (i + 1));
            // The header overwrites the first four bytes of the fill, so bytes 4 to 416 of each
            // frame carry i + 1 and a cut that starts in the wrong frame changes the content.
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = 0;
            mp3.write(frame);
        }
        byte[] data = mp3.toByteArray();
        int[] range = cut("song.mp3", data, 100);

        assertTrue(range[1] > range[0]);
        // Expects exactly frames range[0] to range[1] - 1, taken after the 30-byte tag, so the
        // saved part must carry no ID3 tag.
        assertArrayEquals(Arrays.copyOfRange(data, 30 + range[0] * 417, 30 + range[1] * 417), saved("part.mp3"));
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertTrue(row.getAsString(MediaStore.MediaColumns.DATA).endsWith("part.mp3"));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
    }

    @Test
    public void cuttingAWavWritesAHeaderForTheBlocksBetweenTheMarkers() throws Exception {
        // 16-bit mono PCM at 8 kHz: 20 blocks of 1152 samples.
        byte[] fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).array();
        // 20 * 1152 samples * 2 bytes gives 46080 bytes, and each block is 2304 bytes, the factor
        // used to slice below.
        byte[] pcm = new byte[20 * 1152 * 2];
        for (int i = 0; i < pcm.length; i++) {
            // The value changes every 7 bytes and 7 does not divide 2304, so slices that start at
            // different blocks hold different bytes.
            pcm[i] = (byte) (i / 7);
        }
        int[] range = cut("song.wav", wav(fmt, pcm), 20);

        byte[] part = Arrays.copyOfRange(pcm, range[0] * 2304, range[1] * 2304);
        assertTrue(range[1] > range[0]);
        assertArrayEquals(wav(fmt, part), saved("part.wav"));
    }

    static byte[] wav(byte[] fmt, byte[] data) {
        // Builds a 44-byte header: "RIFF", a size of 36 plus the data length (the file size less
        // those first 8 bytes), then "WAVE", a 16-byte fmt chunk and the data chunk, all
        // little-endian.
        return ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + data.length).put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '})
                .putInt(16).put(fmt).put(new byte[]{'d', 'a', 't', 'a'}).putInt(data.length).put(data).array();
    }
}
