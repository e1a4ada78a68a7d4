/*
 * Fragment base that registers with the default EventBus while attached and unregisters on detach,
 * and exposes its host activity through LifecycleHost.
 */
package app.albums.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

public class EventFragment extends Fragment implements LifecycleHost {

    public boolean registered;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
