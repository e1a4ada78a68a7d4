/*
 * Reads mono 16-bit PCM from the microphone at the recorder's sample rate, encodes it with
 * SimpleLame and writes the MP3 bytes to recorder.fileName. The thread shares the recording and
 * paused flags with AudioRecorder. It sets recording to true once the file is open and the encoder
 * is ready, loops until another thread clears that flag, and sets it back to false on every exit
 * after that. Cleanup runs in nested finally blocks: the stream closes, then the AudioRecord stops
 * and is released, then SimpleLame closes, and last the flag is reset.
 */
package audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pelnotra.player.mp3player.white.extras.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordingThread extends Thread {
    public final AudioRecorder recorder;

    public RecordingThread(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {

        // Urgent-audio priority helps the loop keep up with the incoming audio.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        final int minBuffer = AudioRecord.getMinBufferSize(recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A negative size means the device cannot capture at these settings; the thread ends
        // before touching the recording flag.
        if (minBuffer < 0) {
            return;
        }

        // The AudioRecord gets twice the minimum buffer, for extra room between reads.
        @SuppressLint("MissingPermission") final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);

        // The buffer is sized for five seconds of samples at twice the rate. For example, 44100 Hz
        // gives 441000 shorts. Each read asks for only minBuffer samples.
        final short[] buffer = new short[recorder.sampleRate * 2 * 1 * 5];
        // For the 441000-short example, 7200 + 882000 × 1.25 gives 1109700 bytes.
        final byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];

        FileOutputStream outputStream;
        try {
            // If the output file cannot be opened, the thread returns before the encoder is set up
            // or the flag is set.
            outputStream = new FileOutputStream(new File(recorder.fileName));
        } catch (FileNotFoundException e) {
            return;
        }

        // The encoder is set up only after the output file is open; from here on, the outer
        // finally always calls SimpleLame.close.
        SimpleLame.init(recorder.sampleRate, 1, recorder.sampleRate, 32, 7);

        // The flag is set before capture starts, so a failed startRecording below still goes
        // through the finally that resets it.
        recorder.recording = true;

        try {
            try {
                try {
                    audioRecord.startRecording();
                } catch (final IllegalStateException e) {
                    // On a failed start, the recorder is released and the file closed here,
                    // because the finally with stop and release belongs to a try block that has
                    // not been entered yet.
                    audioRecord.release();
                    try {
                        outputStream.close();
                    } catch (final IOException closeError) {
                        // Close failure is ignored
                    }
                    return;
                }

                try {
                    // Any read, encode or write error ends the recording
                    while (recorder.recording) {
                        // While paused, nothing is read or encoded, and this inner loop does not
                        // check recording, so stopping also needs paused cleared.
                        while (recorder.paused) {
                            // Busy-wait while paused
                        }
                        final int read = audioRecord.read(buffer, 0, minBuffer);

                        // A negative read is an error code and ends the loop; a read of zero is
                        // skipped.
                        if (read < 0) {
                            break;
                        } else if (read != 0) {
                            final int encoded = SimpleLame.encode(buffer, buffer, read, mp3buffer);
                            // A negative result ends the loop; zero means the encoder has no
                            // output yet, so nothing is written.
                            if (encoded < 0) {
                                break;
                            } else if (encoded != 0) {
                                try {
                                    outputStream.write(mp3buffer, 0, encoded);
                                } catch (final IOException e) {
                                    break;
                                }
                            }
                        }
                    }

                    // The flush runs however the loop ended, so frames the encoder is still
                    // holding reach the file before it closes.
                    final int flushResult = SimpleLame.flush(mp3buffer);

                    if (flushResult != 0) {
                        try {
                            outputStream.write(mp3buffer, 0, flushResult);

                        } catch (final IOException e) {
                            // Write failure on flush is ignored
                        }
                    }

                    try {
                        outputStream.close();
                    } catch (final IOException e) {
                        // Close failure is ignored
                    }
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                }
            } finally {
                SimpleLame.close();
            }
        } finally {
            recorder.recording = false;
        }
    }
}
