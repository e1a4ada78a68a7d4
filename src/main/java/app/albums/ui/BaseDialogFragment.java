package app.albums.ui;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/** Base of the dialogs that follow the player's events (more from artist/album): EventFragment's registration for a DialogFragment. */
public class BaseDialogFragment extends BaseDialogFragment2 {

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
}
