package audio;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Holds the recording state shared with RecordingThread. The "audrec" native library loads, where
 * present, when the class is first used.
 */
public class AudioRecorder {
    public boolean recording = false;
    public boolean paused = false;
    public String fileName;
    public int sampleRate;

    static {
        // The library is not shipped; without it the app goes on (SimpleLame then encodes nothing).
        try {
            System.loadLibrary("audrec");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * @param dirPath    The directory that is created if it does not exist yet.
     * @param outFile    The file into which encoded MP3 stream will be written.
     * @param sampleRate The sample rate of the recording.
     */
    public AudioRecorder(final String dirPath, final String outFile, final int sampleRate) {
        // Zero and negative rates are rejected before any directory is created.
        if (sampleRate <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }
        fileName = outFile;
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        this.sampleRate = sampleRate;
    }

}
