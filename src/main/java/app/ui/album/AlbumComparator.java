package app.ui.album;

import java.util.Comparator;

import app.music.player.core.base.playlist.model.AlbumEntry;

public class AlbumComparator implements Comparator<AlbumEntry> {
  public AlbumComparator(AlbumFragment.LoadAlbumsTask task) {
  }

  @Override
  public int compare(AlbumEntry a, AlbumEntry b) {
    // Ascending by order: order 2 against 5 gives -3, so 2 comes first.
    return (a.order - b.order);
  }
}
