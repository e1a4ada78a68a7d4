package com.pelnotra.player.mp3player.white.extras;

/**
 * STAND-IN for the app's JNI wrapper of the native LAME MP3 encoder (libaudrec.so), which is not
 * in the tree, and no Java MP3 encoder is on the class path to hand on to. It encodes nothing:
 * encode and flush report 0 bytes, so a recording made through audio.RecordingThread writes an
 * empty file and no MP3.
 */
public class SimpleLame {

    public static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality) {
    }

    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        return 0;
    }

    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
