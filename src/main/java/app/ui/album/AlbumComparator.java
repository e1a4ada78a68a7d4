package app.ui.album;

import java.util.Comparator;

import app.playlist.entity.AlbumEntry;

public class AlbumComparator implements Comparator<AlbumEntry> {
  public AlbumComparator(PlaylistsFragment.LoadAlbumsTask task) {
  }

  @Override
  public int compare(AlbumEntry a, AlbumEntry b) {
    // Ascending by sortOrder: sortOrder 2 against 5 gives -3, so 2 comes first.
    return (a.sortOrder - b.sortOrder);
  }
}
