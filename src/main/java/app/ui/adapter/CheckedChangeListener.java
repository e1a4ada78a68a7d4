/*
 * Listens for checkbox changes on one LibraryOrderAdapter row. Each accepted change moves
 * order[position] by one and toggles position in the checked map.
 */
package app.ui.adapter;

import android.widget.CompoundButton;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final LibraryOrderAdapter parent;
    public final int position;

    public CheckedChangeListener(LibraryOrderAdapter libraryOrderAdapter, int i) {
        this.parent = libraryOrderAdapter;
        this.position = i;
    }

    @Override
    final public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        LibraryOrderAdapter libraryOrderAdapter;
        int i;
        int i2;
        // When at most one entry is checked, an uncheck sets the box back on and returns before
        // order or checked change.
        if (this.parent.checked.size() <= 1) {
            if (!b) {
                compoundButton.setChecked(true);
                return;
            }
        }
        libraryOrderAdapter = this.parent;
        i = this.position;
        // A value ending in 1 goes down by one and any other value goes up by one: 31 becomes 30,
        // and 30 becomes 31.
        if (libraryOrderAdapter.order[i] % 10 == 1) {
            i2 = -1;
        } else {
            i2 = 1;
        }
        libraryOrderAdapter.order[i] = libraryOrderAdapter.order[i] + i2;
        if (libraryOrderAdapter.checked.get(i, false)) {
            libraryOrderAdapter.checked.delete(i);
        } else {
            libraryOrderAdapter.checked.put(i, true);
        }
    }
}
