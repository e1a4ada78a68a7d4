/*
 * Listens for a Firebase Remote Config task and, on success, copies remote values into the main
 * activity's prefs on a background AsyncTask. Two long keys and one boolean key are stored first.
 * Then the "promojson" string is parsed as JSON for promo_pkg, intent_pkg and an intent_t message,
 * which is picked from langs by the key_locale string resource.
 */
package app.ui.actions;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.mediautil.MediaUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import org.json.JSONObject;

public class PromoConfigListener implements OnCompleteListener<Boolean> {
    public final MainActivity activity;
    public final FirebaseRemoteConfig remoteConfig;

    public PromoConfigListener(MainActivity mainActivity, FirebaseRemoteConfig remoteConfig) {
        this.activity = mainActivity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {

        // Preferences are written only when task.isSuccessful() is true.
        if (task.isSuccessful()) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void[] params) {
                    SharedPreferences.Editor edit = activity.prefs.edit();
                    // One try covers every read. If a read fails partway, the puts made before it
                    // stay in the editor and are still applied below.
                    try {


                        long minRate = remoteConfig.getLong(MediaUtils.minRateKey);
                        edit.putLong(MediaUtils.minRateKey, minRate);

                        String keyname = "min_rate_day";
                        edit.putLong(keyname, remoteConfig.getLong(keyname));

                        boolean minInterval = remoteConfig.getBoolean(MediaUtils.bannerPriorityKey);
                        edit.putBoolean(MediaUtils.bannerPriorityKey, minInterval);

                        String appName = "promojson";
                        String property2 = remoteConfig.getString(appName);
                        // Parsing throws if promojson is not valid JSON or lacks promo_pkg,
                        // intent_pkg, langs or the locale entry. In that case none of the three
                        // strings are put.
                        JSONObject obj = new JSONObject(property2);
                        String promoPkg = obj.getString("promo_pkg");
                        String intentPkg = obj.getString("intent_pkg");

                        JSONObject langs = obj.getJSONObject("langs");
                        JSONObject langObj = langs.getJSONObject(activity.getString(R.string.key_locale));
                        String intentMsg = langObj.getString("intent_t");

                        edit.putString("intent_t", intentMsg);
                        edit.putString("promo_pkg", promoPkg);
                        edit.putString("intent_pkg", intentPkg);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // apply runs whether or not the try failed, and it writes the editor
                    // asynchronously.
                    edit.apply();
                    return null;
                }
            }.execute();

        }
    }
}
