package app.albums.ui;

import androidx.fragment.app.FragmentActivity;

/** A page or dialog that hands its listeners the activity it is attached to. */
public interface LifecycleHost {
    FragmentActivity getLifecycleActivity();
}
