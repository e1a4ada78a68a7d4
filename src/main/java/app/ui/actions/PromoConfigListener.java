package app.ui.actions;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.mediautil.MediaUtils;
import c.e.d.u.g_2;
import c.e.d.u.q.m;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.activity.MainActivity;

import org.json.JSONObject;

public class PromoConfigListener implements OnCompleteListener<Boolean> {
    public final MainActivity activity;
    public final g_2 remoteConfig;

    public PromoConfigListener(MainActivity mainActivity, g_2 remoteConfig) {
        this.activity = mainActivity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {

        // Preferences are written only when task.n() is true.
        if (task.n()) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void[] params) {
                    // Runs off the UI thread. apply() still runs after any exception, so keys put
                    // before the failure are kept.
                    SharedPreferences.Editor edit = activity.preferences.edit();
                    try {


                        long minRate = remoteConfig.c(MediaUtils.minRateKey);
                        edit.putLong(MediaUtils.minRateKey, minRate);

                        String keyname = "min_rate_day";
                        edit.putLong(keyname, remoteConfig.c(keyname));

                        boolean minInterval = remoteConfig.b(MediaUtils.bannerPriorityKey);
                        edit.putBoolean(MediaUtils.bannerPriorityKey, minInterval);

                        String appName = "promojson";
                        m configHandler = remoteConfig.h;
                        // The value in e is used first, and when it is found there configHandler.a
                        // is also called. Otherwise f is tried, then an empty string.
                        String property2 = m.d(configHandler.e, appName);
                        if (property2 != null) {
                            configHandler.a(appName, m.b(configHandler.e));
                        } else {
                            property2 = m.d(configHandler.f, appName);
                            if (property2 == null) {
                                m.e(appName, "String");
                                property2 = "";
                            }
                        }
                        // An empty or malformed string throws here. The promo keys are then not
                        // saved, while the rate and banner values still are.
                        JSONObject obj = new JSONObject(property2);
                        String promoPkg = obj.getString("promo_pkg");
                        String intentPkg = obj.getString("intent_pkg");

                        JSONObject langs = obj.getJSONObject("langs");
                        // Needs an entry for the current key_locale. A missing entry throws before
                        // any of the three promo strings is put.
                        JSONObject langObj = langs.getJSONObject(activity.getString(R.string.key_locale));
                        String intentMsg = langObj.getString("intent_t");

                        edit.putString("intent_t", intentMsg);
                        edit.putString("promo_pkg", promoPkg);
                        edit.putString("intent_pkg", intentPkg);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    edit.apply();
                    return null;
                }
            }.execute();

        }
    }
}
