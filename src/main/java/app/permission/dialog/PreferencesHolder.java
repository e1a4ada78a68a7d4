/*
 * Stores the application context instead of the passed one, so a holder kept long does not pin an
 * activity; preferences come from that context.
 */
package app.permission.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the application context and its default shared preferences.
 */
public class PreferencesHolder {
	public final Context appContext;
	public final SharedPreferences prefs;

	public PreferencesHolder(Context context) {
		appContext = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

}
