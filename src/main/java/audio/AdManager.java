/*
 * Loads ads for one host activity and shows them in that activity's R.id.linearlayout_ad
 * container, unless the "key_ip" preference is true. loadAd picks the first format from a
 * preference: a banner through loadBanner or a native ad through loadNativeAd. If that load fails,
 * the other format is tried, with its own fallback flag off, so each chain makes one retry at
 * most. Each instance keeps its current banner, native ad and interstitial in fields. A replaced
 * banner or native ad is destroyed, and InterstitialCallback clears the interstitial once it is
 * shown.
 */
package audio;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelnotra.player.mp3player.white.MyApplication;
import com.pelnotra.player.mp3player.white.R;
import com.pelnotra.player.mp3player.white.vidplyr.VideoActivity;

import app.mediautil.IntDefaults;
import app.mediautil.MediaUtils;

public class AdManager {

    /**
     * The banner created by the most recent loadBanner call; the next call destroys it before
     * building a new one.
     */
    public AdView bannerView;
    /**
     * The listener attached to the latest banner; loadBanner stores it here.
     */
    public com.google.android.gms.ads.AdListener adListener;
    /**
     * The native ad now on screen; when a newer one loads, this one is destroyed and replaced, so
     * the manager holds at most one live native ad.
     */
    public NativeAd nativeAd;
    public Activity activity;
    /**
     * Set when an interstitial finishes loading; cleared when loading fails, when the activity is
     * already destroyed, or by InterstitialCallback once the ad is shown.
     */
    public InterstitialAd interstitialAd;

    /**
     * The activity may be null; loadInterstitial, loadNativeAd and loadBanner then return without
     * doing anything.
     */
    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /*
     * Populates a NativeAdView, including its media view, with the assets of the given native ad.
     */
    public static void populateNativeAdView(AdManager ad, NativeAd nativeAd, NativeAdView adView) {
        // Any cast failure or missing view inside the block is printed and swallowed, which can
        // leave the ad view only partly filled.
        try {
            // Binding the media view is the only difference from populateRowNativeAdView; the
            // inflated layout must contain an ad_media MediaView.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            // Show the ad's headline.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Show the ad's body.
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            // Show the ad's call to action.
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();
            // The icon is optional; INVISIBLE rather than GONE keeps its space, so the text does
            // not shift between ads with and without icons.
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same binding as populateNativeAdView but without a media view; it is used for the compact
     * ad_row_big_unified layout.
     */
    public static void populateRowNativeAdView(AdManager ad, NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            // Show the ad's headline.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // Show the ad's body.
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            // Show the ad's call to action.
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads are shown unless the boolean preference "key_ip" is true; a missing preference counts as
     * false, so ads show by default.
     */
    public static boolean shouldShowAds(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_ip", false);
    }

    /**
     * Returns early when there is no activity, when the app session asks to skip interstitials, or
     * when ads are turned off; otherwise the result arrives later in the callbacks below.
     */
    public void loadInterstitial() {
        try {
            if (activity == null) {
                return;
            }
            if (MyApplication.session.skipInterstitial) {
                return;
            }
            if (!shouldShowAds(activity)) {
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();

            int defaultValue = IntDefaults.defaultValue;
            InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            try {
                                // An ad that arrives after the activity is gone is dropped, so no
                                // interstitial stays tied to a dead activity.
                                if (activity.isDestroyed()) {
                                    interstitialAd = null;
                                    return;
                                }
                                interstitialAd = ad;
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            loadAdError.getMessage();
                            // Clearing the field on failure means no stale interstitial from an
                            // earlier load stays ready.
                            interstitialAd = null;
                        }
                    });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isFullSize chooses the big or row layout; showSmartBannerOnFail makes a failure call
     * loadBanner(fullscreen, false); callback is used only to reveal a VideoActivity ad frame.
     */
    public void loadNativeAd(final boolean isFullSize, final boolean showSmartBannerOnFail, final boolean fullscreen, final NativeAdCallback callback) {
        if (activity == null) {
            return;
        }
        try {
            AdLoader.Builder builder;
            final LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.linearlayout_ad);
            // Without the container there is nowhere to show the ad, so no request is made.
            if (adContainer == null) {
                return;
            }

            if (!shouldShowAds(activity)) {
                return;
            }

            int defaultValue = IntDefaults.defaultValue;
            builder = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd na) {
                            try {
                                // An ad that arrives after the activity is destroyed is freed at
                                // once and never shown.
                                if (activity.isDestroyed()) {
                                    na.destroy();
                                    return;
                                }
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                nativeAd = na;

                                final NativeAdView view;
                                if (isFullSize) {
                                    view = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_big_unified, null);
                                    populateNativeAdView(AdManager.this, nativeAd, view);
                                } else {
                                    view = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_row_big_unified, null);
                                    populateRowNativeAdView(AdManager.this, nativeAd, view);
                                }

                                // Clearing the container first means it holds only the new ad,
                                // whether a banner or an older native ad was there before.
                                adContainer.removeAllViews();
                                adContainer.addView(view);

                                // A non-null callback is cast to VideoActivity.AdCallback; its
                                // outer activity's ad frame is made visible unless that activity
                                // has hidden ads. Any other callback type throws here, and the
                                // exception is caught below.
                                if (callback != null) {
                                    VideoActivity videoActivity = ((VideoActivity.AdCallback) callback).outer;
                                    if (!videoActivity.adsHidden) {
                                        videoActivity.adFrame.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // The banner is called with showNativeAdOnFail false, so a failed
                            // banner does not return to native ads and the two loaders cannot
                            // loop.
                            if (showSmartBannerOnFail && activity != null && !activity.isFinishing()) {
                                loadBanner(fullscreen, false);
                            }
                        }
                    });
            // Asks the SDK to put the AdChoices marker in the top-left corner of the ad.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bannerPriorityKey preference decides which format goes first. Both paths pass fullscreen
     * as true and allow exactly one fallback to the other format.
     */
    public void loadAd() {
        try {
            boolean useBanner = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MediaUtils.bannerPriorityKey, false);
            if (useBanner) {
                loadBanner(true, true);
            } else {
                loadNativeAd(false, true, true, null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty marker type; loadNativeAd expects an instance to be a VideoActivity.AdCallback.
     */
    public interface NativeAdCallback {

    }

    public void loadBanner(final boolean fullscreen, final boolean showNativeAdOnFail) {
        if (activity == null) {
            return;
        }
        try {
            // The old banner is destroyed before the ads-off check, so turning ads off still frees
            // it.
            if (bannerView != null) {
                bannerView.destroy();
            }

            // The same "key_ip" test that shouldShowAds makes, written inline.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_ip", false)) {
                return;
            }

            bannerView = new AdView(activity);
            // SMART_BANNER is used only for a fullscreen call in landscape. For example, loadAd
            // passes fullscreen as true, so a portrait screen still gets the standard BANNER size.
            if (fullscreen && MediaUtils.isLandscape(activity)) {
                bannerView.setAdSize(AdSize.SMART_BANNER);
            } else {
                bannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            }
            int defaultValue = IntDefaults.defaultValue;
            bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            final LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.linearlayout_ad);
            // The AdView is already built at this point; without a container it is neither
            // attached nor loaded.
            if (adContainer == null) {
                return;
            }
            adContainer.removeAllViews();
            adContainer.addView(bannerView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
            final ViewGroup banner = bannerView;
            // The banner starts GONE and takes no space until onAdLoaded makes it visible.
            banner.setVisibility(View.GONE);
            // The listener is attached after loadAd has been called and is also kept in the
            // adListener field.
            bannerView.setAdListener(adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        // If the activity is gone when the banner loads, the banner is destroyed.
                        if (activity.isDestroyed()) {
                            bannerView.destroy();
                        }
                        if (banner != null) {
                            banner.setVisibility(View.VISIBLE);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // The native fallback runs with showSmartBannerOnFail false, which ends the
                    // chain after one retry.
                    if (showNativeAdOnFail && activity != null && !activity.isFinishing()) {
                        loadNativeAd(false, false, true, null);
                    }
                }
            });

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
