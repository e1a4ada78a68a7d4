package app.albums.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public class EventFragment extends Fragment {

    public boolean registered;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration spans the attached period and is matched by the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
