package c.music.app.player.core.cast.manager;

/**
 * Used when Google Play services are unavailable: initialize() gives no manager, so the main screen
 * shows no Cast button and registers no Cast listener.
 */
public class NoOpCastManager extends CastManager {

    public NoOpCastManager() {
        super(null);
    }

    @Override
    public CastManager initialize() {
        return null;
    }
}
