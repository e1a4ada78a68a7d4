package app.media.util;

/**
 * Media ids of the media browser: the category path joined with '/', then '|' and the music id,
 * e.g. "__BY_ARTIST__/Queen|42".
 */
public final class MediaIdHelper {

    private MediaIdHelper() {
    }

    public static String createMediaId(String musicId, String... categories) {
        StringBuilder id = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (i > 0) id.append('/');
                id.append(categories[i]);
            }
        }
        if (musicId != null) {
            id.append('|').append(musicId);
        }
        return id.toString();
    }
}
