// Stand-in for the Google Mobile Ads SDK, which is not available here: loads no ad.
package com.google.android.gms.ads;

/**
 * The error every load reports here: there is no ad network to load from.
 */
public final class LoadAdError extends AdError {

    public LoadAdError() {
        super("No ad network is available: the Google Mobile Ads SDK is a stand-in here and loads"
                + " no ad.");
    }
}
