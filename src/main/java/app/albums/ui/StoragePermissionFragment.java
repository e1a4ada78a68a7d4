/*
 * Builds its layout in code as a vertically centred column with a message and a button, and sends
 * every permission request through the hosting MainActivity. The request is made when the page is
 * first created and again on each button press. The @Subscribe handler receives String events on
 * the main thread and repaints the button when the theme colour changes.
 */
package app.albums.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The page shown while storage permission is missing (page 13). It asks for the permission once
 * when first shown and offers a button to ask again; MainActivity's grant handler then binds the
 * service and replaces this page with the library.
 */
public class StoragePermissionFragment extends EventFragment {

    public Button grantButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Density turns dp values into pixels, so 24 dp of side padding becomes 48 px at density
        // 2.0.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getLifecycleActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding((int) (24 * dp), 0, (int) (24 * dp), 0);

        TextView message = new TextView(getLifecycleActivity());
        message.setText(R.string.sd_permi);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        root.addView(message);

        // Kept in a field so that onMessageEvent can recolour it later; it stays null until
        // onCreateView has run.
        grantButton = new Button(getLifecycleActivity());
        grantButton.setText(R.string.grant_access);
        grantButton.setTextColor(0xFFFFFFFF);
        grantButton.setBackgroundColor(MyApplication.primaryColor);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermission();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (16 * dp);
        root.addView(grantButton, lp);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bundle is null only on first creation, so re-creating the page (for example after
        // rotation) does not prompt again; the button stays for that.
        if (savedInstanceState == null) {
            askPermission();
        }
    }

    public void askPermission() {
        // With no activity, or a host other than MainActivity, the instanceof test fails and
        // nothing is asked.
        if (getLifecycleActivity() instanceof MainActivity) {
            ((MainActivity) getLifecycleActivity()).requestStoragePermissions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Putting the constant first lets a null event pass harmlessly, and the null check covers
        // events that arrive before the view exists.
        if ("thmclr".equals(event) && grantButton != null) {
            grantButton.setBackgroundColor(MyApplication.primaryColor);
        }
    }
}
