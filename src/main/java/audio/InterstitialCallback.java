/*
 * Full-screen callback for an interstitial. When the ad is shown, it clears the manager's
 * interstitialAd, leaving no ready ad until a later load sets one. Dismissal and show failures are
 * ignored.
 */
package audio;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {

    public final AdManager manager;

    public InterstitialCallback(AdManager manager) {

        this.manager = manager;

    }

    @Override
    public void onAdDismissedFullScreenContent() {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        manager.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {

    }
}
