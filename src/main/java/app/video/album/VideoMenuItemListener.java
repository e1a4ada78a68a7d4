/*
 * Handles the per-video popup menu for one row position of a VideoDetailFragment's adapter, looked
 * up in the current list at click time. Details opens an info dialog for the video's uri. The
 * convert item starts an external app through the "video.mp3.convert" action with the video's
 * path. When that app is missing or too old, a dialog offers its store listing through
 * PlayStoreClickListener. Every other item sends the single path to
 * VideoPlaybackHelper.handleAction with no callback, since no action mode needs ending. Every
 * click is reported as handled.
 */
package app.video.album;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.mediautil.MediaUtils;
import app.mediautil.MusicUtils;
import app.permission.dialog.VideoPlaybackHelper;

import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.sak.vid.VideoItem;

import java.util.ArrayList;

public class VideoMenuItemListener implements PopupMenu.OnMenuItemClickListener{
    public final VideoDetailFragment fragment;
    public final int position;

    public VideoMenuItemListener(VideoDetailFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        VideoItem video  = fragment.videoAdapter.getVideo(position);

        // A position no longer backed by a video ends the click without any action.
        if (video == null) {
            return true;
        }

            if (item.getItemId() == R.id.action_details) {
                // Show the media details.
                MusicUtils.showSongInfoDialog(fragment.getLifecycleActivity(), video.uri, true);
                return true;
            } else if ((item.getItemId() == R.id.action_video_to_mp3)) {
                AppCompatActivity activity = ((AppCompatActivity)fragment.getLifecycleActivity());
                String path = video.path;
                try {


                    Resources resources = activity.getResources();
                    int overlayColor = MediaUtils.overlayColor;



                    boolean isInstalled;
                    String packageName = "audiocutter.videocutter.audiovideocutter";
                    // getPackageInfo throws when the package is absent, which counts as not
                    // installed. An installed copy counts only at or above the version code in the
                    // check.
                    try {
                        PackageInfo pacinfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                        if(pacinfo.versionCode >= 91014101) {
                            isInstalled = true;
                        } else {
                            isInstalled = false;
                        }
                    } catch (Exception e) {
                        isInstalled = false;
                    }

                    if (isInstalled) {
                        // The extras carry the video path under key_vidpath and a fixed operation
                        // code under oprtn, for the app that receives the action.
                        Bundle bundle = new Bundle();
                        bundle.putString("key_vidpath", path);
                        bundle.putInt("oprtn", 680);

                        Intent intent = new Intent();
                        intent.setAction("video.mp3.convert");
                        intent.putExtras(bundle);
                        // If no activity resolves the implicit action, startActivity throws, and
                        // the outer catch prints it.
                        activity.startActivity(intent);
                    } else {

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        alert.setTitle(resources.getString(R.string.down_vidmp3));
                        // Cancel only dismisses the dialog, while OK opens the store listing for
                        // the converter.
                        alert.setNegativeButton(android.R.string.cancel, new DismissClickListener());
                        alert.setPositiveButton(resources.getString(android.R.string.ok), new PlayStoreClickListener(activity));
                        final AlertDialog alert2 = alert.create();
                        alert2.show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }

        // Any other item acts on a one-element list holding this video's path.
        ArrayList<String> tracks = new ArrayList<>();
        tracks.add(video.path);

        VideoPlaybackHelper.handleAction(fragment.getContext(), tracks, item.getItemId(), null);
        return true;
    }
}
