package app.common.media.format;

import java.util.HashMap;

/**
 * Audio file formats by upper-case file extension.
 */
public final class FileFormatChecker {
    /** Code per extension: non-zero for audio the player plays, 0 for a known file that isn't. */
    public static final HashMap<String, Integer> FORMATS = new HashMap<>();

    static {
        String[] playable = {"MP3", "M4A", "AAC", "OGG", "OGA", "OPUS", "WAV", "FLAC", "WMA", "AMR",
                "AWB", "MID", "MIDI", "XMF", "RTTTL", "RTX", "OTA", "IMY", "MKA", "3GP"};
        for (int i = 0; i < playable.length; i++) {
            FORMATS.put(playable[i], i + 1);
        }
        for (String notPlayable : new String[]{"M3U", "M3U8", "PLS", "WPL", "LRC", "CUE"}) {
            FORMATS.put(notPlayable, 0);
        }
    }

    private FileFormatChecker() {
    }

    /**
     * Like an enum's valueOf: the format's code, 0 for a known format the player doesn't play.
     *
     * @throws IllegalArgumentException for an extension it doesn't know
     */
    public static int valueOf(String upperExt) {
        Integer code = FORMATS.get(upperExt);
        if (code == null) {
            throw new IllegalArgumentException("No format " + upperExt);
        }
        return code;
    }
}
