/*
 * Checks VideoPathResolver's duration text and its empty input case. Durations under one hour show
 * mm:ss and longer ones hh:mm:ss, with milliseconds dropped. For example, 999 gives 00:00 and
 * 3725000 gives 01:02:05.
 */
package app.video.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPathResolverTest {

    @Test
    public void durationsShowMinutesAndSecondsAndHoursFromOneHour() {
        assertEquals("00:00", VideoPathResolver.formatDuration(999));
        assertEquals("01:23", VideoPathResolver.formatDuration(83000));
        assertEquals("59:59", VideoPathResolver.formatDuration(3599999));
        assertEquals("01:02:05", VideoPathResolver.formatDuration(3725000));
    }

    @Test
    public void noBucketsGiveNoList() {
        // An empty bucket array gives null, not an empty list.
        assertNull(VideoPathResolver.queryVideoPaths(RuntimeEnvironment.getApplication(), new String[0]));
    }
}
