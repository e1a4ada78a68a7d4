/*
 * Base activity that owns an AdManager and reacts to network availability. When offline at
 * creation it registers a ConnectivityReceiver. The receiver records the latest availability on
 * each connectivity broadcast and notifies the listeners registered with it. The activity is
 * registered only while resumed. The first "available" notification sets connected and calls
 * loadAd. The banner ad is paused, resumed and destroyed with the activity lifecycle, and the
 * native ad is destroyed too.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import audio.AdManager;
import audio.NetworkStateChecker;
import audio.RecordingCallback;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashSet;
import java.util.Set;

public class AdActivity extends LanguageActivity implements RecordingCallback {

    public AdManager adHolder;
    /**
     * Starts from the network check in onCreate and only ever changes from false to true.
     */
    public boolean connected = false;
    public NetworkStateChecker networkChecker;
    public ConnectivityReceiver connectionReceiver;


    @Override
    public void onRecordingStarted() {
    }

    /**
     * Network became available: acts only on the first such notification, so repeated broadcasts
     * do not call loadAd again.
     */
    @Override
    public void onRecordingStopped() {
        if (!connected) {
            connected = true;
            loadAd();
        }
    }

    /**
     * Empty hook here; subclasses may override it to request an ad.
     */
    public void loadAd() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        adHolder = new AdManager(this);
        networkChecker = new NetworkStateChecker(this);
        connected = networkChecker.isNetworkAvailable();
        // The receiver is registered only when offline at creation and stays registered until
        // onDestroy.
        if (connected == false) {

            connectionReceiver = new ConnectivityReceiver();
            registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner and native ads and drops the listener. Both Exception and Throwable
        // are caught so an ad failure cannot skip unregistering the receiver or super.onDestroy.
        AdManager holder = adHolder;
        if (holder != null) {
            try {
                BaseAdView adView = holder.bannerView;
                if (adView != null) {
                    adView.destroy();
                }
                NativeAd nativeAd = holder.nativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                if (holder.adListener != null) {
                    holder.adListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        AdManager holder = adHolder;
        if (holder != null) {
            try {
                BaseAdView adView = holder.bannerView;
                if (adView != null) {
                    adView.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (connectionReceiver != null) {
            // Removed while paused, so broadcasts then only update networkAvailable without
            // calling back.
            connectionReceiver.listeners.remove(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        AdManager holder = adHolder;
        if (holder != null) {
            try {
                BaseAdView adView = holder.bannerView;
                if (adView != null) {
                    adView.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (connectionReceiver != null) {
            connectionReceiver.listeners.add(this);
            // Replays the last recorded state, so a change that arrived while paused is handled on
            // resume.
            connectionReceiver.notifyListener(this);
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        public Set<RecordingCallback> listeners = new HashSet<>();
        /**
         * Null until the first broadcast that carries extras, so notifyListener does nothing
         * before then.
         */
        public Boolean networkAvailable = null;


        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no extras are ignored and leave the recorded state unchanged.
            if (intent != null && intent.getExtras() != null) {

                networkAvailable = networkChecker.isNetworkAvailable();
                for (RecordingCallback recordingCallback : listeners) {
                    notifyListener(recordingCallback);
                }
            }
        }

        public final void notifyListener(RecordingCallback listener) {
            if (networkAvailable != null && listener != null) {
                // true calls onRecordingStopped (network available); false calls
                // onRecordingStarted.
                if (networkAvailable) {
                    listener.onRecordingStopped();
                } else {
                    listener.onRecordingStarted();
                }
            }
        }
    }
}
