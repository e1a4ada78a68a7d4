package app.media.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaIdHelperTest {

    @Test
    public void categoriesAreAPathAndTheMusicIdFollowsABar() {
        assertEquals("__BY_ARTIST__/Queen|42", MediaIdHelper.createMediaId("42", "__BY_ARTIST__", "Queen"));
        assertEquals("__BY_ARTIST__", MediaIdHelper.createMediaId(null, "__BY_ARTIST__"));
    }
}
