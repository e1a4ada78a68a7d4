package app.image;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelnotra.player.mp3player.white.MyApplication;

import app.mediautil.MediaUtils;

/**
 * The app's image loader: Universal Image Loader, set up on first use, plus album art that honours
 * the picture a user chose in the tag editor.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile ImageLoader instance;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    ImageLoader loader = new ImageLoader();
                    loader.init(new ImageLoaderConfiguration.Builder(MyApplication.appContext)
                            .defaultDisplayImageOptions(MediaUtils.defaultOptions)
                            .build());
                    instance = loader;
                }
            }
        }
        return instance;
    }

    public void displayAlbumArt(SharedPreferences prefs, long albumId, String uri, ImageView view) {
        displayAlbumArt(prefs, albumId, uri, view, null);
    }

    /**
     * Shows the picture stored under "URI/" + albumId (set by the tag editor) if there is one, else
     * uri. Null options mean the loader's defaults.
     */
    public void displayAlbumArt(SharedPreferences prefs, long albumId, String uri, ImageView view, DisplayImageOptions options) {
        displayImage(prefs.getString("URI/" + albumId, uri), view, options);
    }
}
