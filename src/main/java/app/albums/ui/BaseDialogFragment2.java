package app.albums.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/** Base of the video player's dialogs (playback speed, subtitle delay, subtitle download, video queue) and of BaseDialogFragment: a DialogFragment that hands out the activity it is in. */
public class BaseDialogFragment2 extends DialogFragment implements LifecycleHost {
    @Override
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
