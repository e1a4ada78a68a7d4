/*
 * Checks that FileFormatChecker.valueOf gives each playable audio extension a nonzero code and
 * rejects other extensions.
 */
package app.common.media.format;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class FileFormatCheckerTest {

    @Test
    public void playableAudioHasACode() {
        for (String ext : new String[]{"MP3", "M4A", "FLAC", "OGG", "OPUS", "WAV", "3GP"}) {
            // ext is the failure message, naming the extension that mapped to 0.
            assertNotEquals(ext, 0, FileFormatChecker.valueOf(ext));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownExtensionsThrow() {
        FileFormatChecker.valueOf("TXT");
    }
}
