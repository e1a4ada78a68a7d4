/*
 * Saves the label of the checked item in a single-choice dialog to shared preferences when a
 * button is clicked. The choices array must line up index for index with the list shown in the
 * dialog.
 */
package app.playlist;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class PrefsChoiceListener implements DialogInterface.OnClickListener {
    public final CharSequence[] choices;
    public final SharedPreferences preferences;

    public PrefsChoiceListener(SharedPreferences preferences, CharSequence[] choices) {
        this.preferences = preferences;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AlertDialog alert = (AlertDialog) dialog;
        int alb_pos = alert.getListView().getCheckedItemPosition();
        // This stores the label text, not its index, under key_def_prefs. apply() writes to disk
        // in the background.
        preferences.edit().putString("key_def_prefs", choices[alb_pos].toString()).apply();
    }
}
