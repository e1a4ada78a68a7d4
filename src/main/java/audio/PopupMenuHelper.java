/*
 * Shows a list of strings as a popup menu just below an anchor view. Each row's view id is set to
 * its index, so the click handler reports the position through v.getId() to the optional listener.
 * The popup then closes. The listener can be set at any time before a row is tapped, because it is
 * read on each click.
 */
package audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.player.mp3player.white.R;

public class PopupMenuHelper {
    public final View anchorView;
    public final String[] items;
    public final Context context;
    public OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onItemClick(View view, int position);
    }

    public PopupMenuHelper(Context context, View anchorView, String[] items) {
        this.anchorView = anchorView;
        this.items = items;
        this.context = context;

    }


    public void show() {
        // A null or empty list shows nothing.
        if (items == null) {
            return;
        }

        if (items.length == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        final View popupLayout = inflater.inflate(R.layout.lay_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout container = (LinearLayout) popupLayout.findViewById(R.id.menu_container);

        for (int i = 0; i < items.length; i++) {
            TextView row = (TextView) inflater.inflate(R.layout.row_pop_item, null);
            row.setText(items[i]);
            // The row id is its index; for example, the third item has id 2, which is the position
            // sent to onItemClick.
            row.setId(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, v.getId());
                    }
                    // The popup closes after any row tap, whether or not a listener is set.
                    popupWindow.dismiss();

                }
            });
            container.addView(row);
        }
        // The popup is focusable and has a transparent background drawable, so a touch outside it
        // or the back key can dismiss it.
        popupWindow.setFocusable(true);
        ColorDrawable dr = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dr);
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // The position uses screen coordinates with no gravity. For example, an anchor at (100,
        // 400) that is 48 px tall places the popup at (120, 448), 20 px right of the anchor's left
        // edge and level with its bottom.
        popupWindow.showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY,
                location[0] + 20,
                location[1] + anchorView.getHeight());

    }
}
